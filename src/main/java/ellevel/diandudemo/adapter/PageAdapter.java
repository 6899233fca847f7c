/*
 * Supplies one PagerFragment per PageEntity to a ViewPager. As a FragmentStatePagerAdapter, it
 * creates fragments on demand and may destroy off-screen ones, keeping only their saved state.
 */
package ellevel.diandudemo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import ellevel.diandudemo.bean.PageEntity;
import ellevel.diandudemo.fragment.PagerFragment;

public class PageAdapter extends FragmentStatePagerAdapter {

    private List<PageEntity> mDate;
    public PageAdapter(FragmentManager fm,List<PageEntity> mDate) {
        super(fm);
        this.mDate = mDate;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a new fragment on each call, with its page carried in the fragment arguments.
        return PagerFragment.getInstance(mDate.get(position));
    }


    @Override
    public int getCount() {

        return mDate==null?0:mDate.size();
    }
}
