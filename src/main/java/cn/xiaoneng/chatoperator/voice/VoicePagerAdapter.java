/*
 * Fragment pager adapter serving fragments from the list given at construction. A page's position
 * is its list index and the page count is the list size, so the list fixes the pages' order.
 */
package cn.xiaoneng.chatoperator.voice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The voice panel's pages (voice message, speech recognition).
 */
public class VoicePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public VoicePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
