/*
 * Serves user status pages to a ViewPager from a sparse array keyed by position. addFragment fills
 * the array first, and instantiateItem replaces each entry with the instance the FragmentManager
 * actually uses. The page count is fixed at construction. Titles come from positions 0 to 2, and
 * POSITION_NONE makes notifyDataSetChanged rebuild every page. Each position must be added before
 * getItem asks for it, since a missing key returns null.
 */
package com.dordenex.ui.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ui.fragment.UserStatusListFragment;
import com.dordenex.happy.laugh.ui.fragment.UserStatusPhotoFragment;
import com.dordenex.utils.AppContext;

public class ParallaxFragmentPagerAdapter extends
        FragmentPagerAdapter {

    /**
     * Values must be both Fragments and ScrollableContainers, because getItem and instantiateItem
     * cast them each way.
     */
    private SparseArrayCompat<ScrollableHelper.ScrollableContainer> mScrollTabHolders;
    private int mNumFragments;

    public ParallaxFragmentPagerAdapter(FragmentManager fm, int numFragments) {
        super(fm);
        mScrollTabHolders = new SparseArrayCompat<>();
        mNumFragments = numFragments;
    }

    /**
     * feature is the array key, so it doubles as the page position. Feature 2 gets the photo
     * fragment and any other value gets the list fragment, and adding the same feature again
     * replaces the earlier one.
     */
    public void addFragment(Bundle args, int feature){
        if (feature == 2)//图片
            mScrollTabHolders.put(feature, UserStatusPhotoFragment.newInstance(args, feature));
        else
            mScrollTabHolders.put(feature, UserStatusListFragment.newInstance(args, feature));
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) mScrollTabHolders.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Object object = super.instantiateItem(container, position);
        // super may return a fragment the FragmentManager already holds instead of calling
        // getItem; storing it keeps the array pointing at the live instance.
        mScrollTabHolders.put(position, (ScrollableHelper.ScrollableContainer) object);
        return object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position) {
            case 0:
                title = AppContext.getContext().getString(R.string.all_status);
                break;
            case 1:
                title = AppContext.getContext().getString(R.string.original_status);
                break;
            case 2:
                title = AppContext.getContext().getString(R.string.pic_status);
                break;
            default:
                // Positions beyond 2 get an empty title.
                title = "";
        }
        return title;
    }

    @Override
    public int getCount() {
        return mNumFragments;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces the pager to recreate pages on each data change.
        return POSITION_NONE;
    }
}
