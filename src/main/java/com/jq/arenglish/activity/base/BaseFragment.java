package com.jq.arenglish.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base fragment of the pager pages: onVisible (and so lazyLoad) runs when the page becomes visible,
 * but only once its view and activity exist; a page that is already visible when its view is made
 * (the pager's first page) gets the call then.
 */
public abstract class BaseFragment extends AbsFragment {
	private boolean isPrepared = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints that come before onActivityCreated are dropped, because the page is not ready yet.
		// onActivityCreated makes up the call for a page that is visible by then.
		if (!isPrepared) {
			return;
		}
		if (isVisibleToUser) {
			onVisible();
		} else {
			onInvisible();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isPrepared = true;
		if (getUserVisibleHint()) {
			onVisible();
		}
	}

	@Override
	public void onFragmentReceive(Context context, Intent intent) {
	}
}
