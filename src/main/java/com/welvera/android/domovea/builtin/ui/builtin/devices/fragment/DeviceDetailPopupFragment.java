/*
 * Shows a swipeable pager of detail pages, one per non-group device. newInstance filters the list
 * and stores both the chosen object and the filtered list in the fragment arguments.
 * getPageFragment builds each page from one entry of the inherited objectList. Once the manager is
 * ready, a page listener keeps the indicator and previous/next buttons in step with the selected
 * page and tells pages when they scroll out or in; onResume repeats the scroll-in call for the
 * current page.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.ArrayList;
import java.util.List;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

/**
 * The fragment displaying multiple tabs of devices
 */
public class DeviceDetailPopupFragment extends DetailPopupFragment<DataObject> {

    /**
     * Get a new instance of fragment
     */
    public static DeviceDetailPopupFragment newInstance(List<DataObject> objectList,
                                                        DataObject object) {
        DeviceDetailPopupFragment fragment = new DeviceDetailPopupFragment();
        // Dropping groups means page indexes count only non-group objects: five objects with one
        // group give four pages, indexes 0 to 3.
        ArrayList<DataObject> filteredList = new ArrayList<>();
        // Objects of type 1 are left out of the popup pages
        for (DataObject temp : objectList) {
            if (temp.dataObjectType != DataObjectTypeEnum.GROUP) {
                filteredList.add(temp);
            }
        }
        Bundle args = new Bundle();
        // The chosen object is stored under its own key, apart from the filtered list, so it stays
        // in the arguments even when it is a group.
        args.putParcelable("DataObject", object);
        args.putParcelableArrayList("DataObjectList", filteredList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Fragment getPageFragment(int i) {
        // Each page gets a one-element list, so every DeviceDetailFragment shows exactly the
        // object at index i.
        ArrayList<DataObject> list = new ArrayList<>(1);
        DataObject object = objectList.get(i);
        list.add(object);
        return DeviceDetailFragment.newInstance(list);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        // Set page listener
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPagerIndicator.setCurrentItem(position);
                // The first page hides previous, the last page hides next, and any page between
                // shows both; with four pages, position 3 hides next.
                if (position == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                } else if (position == objectList.size() - 1) {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
                // instantiateItem returns the fragment the adapter already holds for that index,
                // or creates one. The bounds checks keep n within 0 to getCount()-1, so only
                // neighbours that exist get onScrollOut.
                int n = position - 1;
                if (n >= 0) {
                    AbstractDeviceFragment fragment = (AbstractDeviceFragment) adapter.instantiateItem(viewPager, n);
                    fragment.onScrollOut();
                }
                n = position + 1;
                if (n < adapter.getCount()) {
                    AbstractDeviceFragment fragment = (AbstractDeviceFragment) adapter.instantiateItem(viewPager, n);
                    fragment.onScrollOut();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll-in waits until the pager has settled, so a swipe first sends scroll-out
                // to the neighbours and only later sends scroll-in to the final page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
                    AbstractDeviceFragment fragment = (AbstractDeviceFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    fragment.onScrollIn();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        // getAdapter returns null until an adapter is attached, and a resume before then skips the
        // scroll-in call.
        if (adapter != null) {
            AbstractDeviceFragment fragment = (AbstractDeviceFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            fragment.onScrollIn();
        }
    }
}
