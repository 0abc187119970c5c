/*
 * Plugs into layout inflation for a skinned screen without creating any view, so inflation runs as
 * if no factory were set; clear is the matching teardown and releases nothing.
 */
package cn.seldato.skin.manager.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The inflater factory of a skinned screen. It creates no views itself (returning null lets the
 * inflater create each view as usual) and so keeps no skinned views for clear to drop.
 */
public class SkinFactory implements LayoutInflater.Factory {

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return null;
	}

	public void clear() {
	}
}
