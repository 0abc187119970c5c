/*
 * Fragment base that keeps its host activity as a SkinHost when it is one and inflates its views
 * with the activity's inflater.
 */
package cn.seldato.skin.manager.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import cn.seldato.skin.manager.listener.SkinHost;

import com.dalriria.umeng.library.UmengFragment;

public class BaseSkinFragment extends UmengFragment implements SkinHost {

	private SkinHost skinHost;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// A host that is not a SkinHost leaves skinHost null instead of failing the attach.
			skinHost = (SkinHost) context;
		} catch (ClassCastException e) {
			skinHost = null;
		}
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		// Returning the activity's inflater lets fragment views pass through any factory the
		// activity installed.
		return getActivity().getLayoutInflater();
	}
}
