/*
 * Fragment activity variant of the skin base: it forces its inflater to accept a new factory
 * through reflection, installs a SkinFactory, registers with the SkinManager singleton on each
 * resume and unregisters on destroy.
 */
package cn.seldato.skin.manager.base;

import android.os.Bundle;
import android.view.LayoutInflater;

import cn.seldato.skin.manager.listener.SkinHost;
import cn.seldato.skin.manager.listener.SkinObserver;
import cn.seldato.skin.manager.core.SkinFactory;
import cn.seldato.skin.manager.core.SkinManager;

import com.dalriria.umeng.library.UmengFragmentActivity;

import java.lang.reflect.Field;

public class BaseSkinFragmentActivity extends UmengFragmentActivity implements
		SkinHost, SkinObserver {

	private SkinFactory skinFactory;
	private boolean skinEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Reset the inflater's flag so a factory can be installed again
			Field field = LayoutInflater.class.getDeclaredField("mFactorySet");
			field.setAccessible(true);
			// mFactorySet is private to LayoutInflater, so reflection is the only way to clear it
			// and let setFactory below succeed even if a factory was set on this inflater before.
			field.setBoolean(getLayoutInflater(),false);

			// The factory is created only inside the try, so if reflection fails, skinFactory
			// stays null and no factory is installed.
			skinFactory = new SkinFactory();
			getLayoutInflater().setFactory(skinFactory);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		SkinManager.getInstance().addObserver(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		SkinManager.getInstance().removeObserver(this);
	}
}
