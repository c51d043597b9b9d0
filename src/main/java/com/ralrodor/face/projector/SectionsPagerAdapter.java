/*
 * A pager adapter whose pages come from fragments added in page order with addFragment. The page
 * count and titles are fixed at construction and do not depend on how many fragments were added.
 * titles must hold at least count entries, and every page must be added before the pager asks for
 * it, otherwise getItem returns null.
 */
package com.ralrodor.face.projector;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class SectionsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    private final String[] titles;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private int count;

    public SectionsPagerAdapter(androidx.fragment.app.FragmentManager fm, int count, String[] titles) {
        super(fm);
        this.count = count;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        if (position < fragments.size())
            return fragments.get(position);
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }
}
