/*
 * Displays one page in a MyLearnLayout. getInstance stores the PageEntity in the fragment
 * arguments, and onCreate reads it back. onCreateView builds the layout once per instance and then
 * reuses the inherited rootView. When the base class reports the fragment hidden, the layout's
 * focus effect is cleared.
 */
package ellevel.diandudemo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jq.arenglish.R;

import ellevel.diandudemo.bean.PageEntity;
import ellevel.diandudemo.view.MyLearnLayout;

public class PagerFragment extends BaseFragment{
   private PageEntity entity;
   private MyLearnLayout learnLayout;
    public static Fragment getInstance(PageEntity entity)
    {
        PagerFragment fragment = new PagerFragment();
        Bundle args = new Bundle();
        // Arguments survive when the pager or the system destroys and recreates the fragment, so
        // the page is passed here rather than through a constructor.
        args.putSerializable("date",entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        entity = (PageEntity) getArguments().getSerializable("date");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView==null) {
            rootView = inflater.inflate(R.layout.fragment_page, container, false);
            learnLayout = (MyLearnLayout)rootView.findViewById(R.id.layout_date);
            // The hosting activity must implement OnViewClickListener, or this cast throws
            // ClassCastException.
            learnLayout.setOnViewClickListener((MyLearnLayout.OnViewClickListener) getActivity());
            if (entity!=null) {
                learnLayout.setLayoutDate(entity);
                Log.i("pagerFragment测试", "调用onCreateView");
            }

        }
        return rootView;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (!isVisible){
            learnLayout.hideFocusEffectView();
        }

    }
}
