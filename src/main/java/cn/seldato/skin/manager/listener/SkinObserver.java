package cn.seldato.skin.manager.listener;

/**
 * Registered with SkinManager while its screen is alive.
 */
public interface SkinObserver {
}
