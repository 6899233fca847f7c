/*
 * Forwards each visibility-hint change to onFragmentVisibleChange, which does nothing unless
 * overridden, and only once rootView is non-null.
 */
package ellevel.diandudemo.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 页面可见性变化时通知子类;视图建好之前的变化不通知。
 */
public class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives while rootView is still null is dropped, not queued, so a subclass
        // gets no callback for it later.
        if (rootView != null) {
            onFragmentVisibleChange(isVisibleToUser);
        }
    }

    protected void onFragmentVisibleChange(boolean isVisible) {

    }
}
