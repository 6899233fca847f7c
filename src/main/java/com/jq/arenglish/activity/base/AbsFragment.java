/*
 * Fragment base whose onVisible calls the subclass's lazyLoad while onInvisible does nothing;
 * subclasses also implement onFragmentReceive.
 */
package com.jq.arenglish.activity.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class AbsFragment extends Fragment {
	protected void onInvisible() {
	}

	protected void onVisible() {
		lazyLoad();
	}
	protected abstract void lazyLoad();
	public abstract void onFragmentReceive(Context context, Intent intent);


}
