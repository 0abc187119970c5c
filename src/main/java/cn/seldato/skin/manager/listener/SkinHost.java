package cn.seldato.skin.manager.listener;

/**
 * A screen whose views take part in skinning.
 */
public interface SkinHost {
}
