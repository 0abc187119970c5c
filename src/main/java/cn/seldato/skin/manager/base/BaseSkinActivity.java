/*
 * Base activity that installs a SkinFactory on its layout inflater when created, registers itself
 * with the SkinManager singleton on each resume, and unregisters and clears the factory when
 * destroyed.
 */
package cn.seldato.skin.manager.base;

import android.os.Bundle;

import cn.seldato.skin.manager.listener.SkinHost;
import cn.seldato.skin.manager.listener.SkinObserver;
import cn.seldato.skin.manager.core.SkinFactory;
import cn.seldato.skin.manager.core.SkinManager;

import com.dalriria.umeng.library.UmengActivity;

public class BaseSkinActivity extends UmengActivity implements SkinHost, SkinObserver {

	private SkinFactory skinFactory;
	private boolean skinEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		skinFactory = new SkinFactory();
		// Set right after super.onCreate so that views inflated later, such as by setContentView,
		// go through the factory.
		getLayoutInflater().setFactory(skinFactory);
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
		// Cleared after unregistering, so no further skin changes reach this activity.
		skinFactory.clear();
	}
}
