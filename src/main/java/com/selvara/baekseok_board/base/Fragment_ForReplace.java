package com.selvara.baekseok_board.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment that is replaced in and out of its host's container. Its root view is inflated and
 * wired once; later onCreateView calls hand the same view back, detached from its old parent.
 */
public abstract class Fragment_ForReplace<T extends FragmentActivity> extends Fragment {

	private final int layoutId;
	private View rootView;
	/**
	 * True until a subclass handles it in onActivityCreated; setDefaultValues sets it again.
	 */
	protected boolean isReset = true;

	public Fragment_ForReplace(int layoutId) {
		this.layoutId = layoutId;
	}

	protected abstract void initViews(LayoutInflater inflater, View v);

	@SuppressWarnings("unchecked")
	public T getRealActivity() {
		return (T) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// Not attached here; the fragment manager adds the view to the container.
			rootView = inflater.inflate(layoutId, container, false);
			initViews(inflater, rootView);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the host's current fragment correct after back navigation as well.
		if (getActivity() instanceof SlidingMenuBaseActivity) ((SlidingMenuBaseActivity) getActivity()).currStepFragment = this;
	}
}
