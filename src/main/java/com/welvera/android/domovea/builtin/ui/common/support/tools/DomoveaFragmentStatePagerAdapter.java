package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentStatePagerAdapter that lets its owner reach the page fragments it holds: the list is
 * indexed by position and holds null where the page is not instantiated.
 */
public abstract class DomoveaFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<Fragment>();

    public DomoveaFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragments.set(position, fragment);
        postFragmentIntanciate(fragment, position);
        return fragment;
    }

    /** Called each time a page fragment is instantiated (created or restored). */
    public void postFragmentIntanciate(Fragment fragment, int position) {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        super.destroyItem(container, position, object);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }
}
