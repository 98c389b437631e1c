/*
 * A dialog that pages through a list of entities with a ViewPager, starting at a given entity.
 * Both the list and the starting entity come from the arguments under "DataObject" and
 * "DataObjectList". A subclass supplies the fragment for each page. The underline indicator and
 * the previous and next buttons are kept in step with the current page. Taps on the background,
 * the side zones or the margin dismiss the dialog. Dismissal first runs an optional close
 * callback.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Entity;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.UnderlinePagerIndicator;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.util.List;

public abstract class DetailPopupFragment<T extends Entity> extends DialogDomoveaFragment {

    /**
     * The entity the pager opens on; its position in objectList is found with indexOf, so it
     * should be equal to one of the list's entries.
     */
    private T object;
    /**
     * Pager pages map one to one onto this list; Pager.getCount returns its size.
     */
    protected List<T> objectList;

    /**
     * Run on every dismissal, if set.
     */
    private Runnable closeDetailRunnable;

    protected ViewPager viewPager;
    protected UnderlinePagerIndicator viewPagerIndicator;

    protected View previousButton;
    protected View nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("TRACING", "Inflate start");
        View view = inflater.inflate(R.layout.builtin_devicesdetail_popup_fragment, null);
        Log.d("TRACING", "Inflate start");
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        Log.d("TRACING", "View created start");
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPagerIndicator = (UnderlinePagerIndicator) view.findViewById(R.id.viewpager_indicator_popup);

        previousButton = view.findViewById(R.id.previous_button);
        nextButton = view.findViewById(R.id.next_button);

        // One touch listener instance is shared by both navigation buttons.
        DomoTouchListener touchListener = new DomoTouchListener(0.75f);
        previousButton.setOnTouchListener(touchListener);
        nextButton.setOnTouchListener(touchListener);


        // Every area around the content closes the dialog on tap.
        view.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.outzone_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.outzone_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.margin_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Log.d("TRACING", "View created stop");
    }

    @Override
    protected void onManagerReady() {
        Log.d("TRACING", "Manager ready start");
        Bundle b = getArguments();
        // Both keys are required; a missing bundle or key stops the setup with an
        // IllegalStateException.
        if ( b == null || !b.containsKey("DataObject") || !b.containsKey("DataObjectList") ) {
            throw new IllegalStateException("DeviceDetailFragment need an Intent with a DataObject");
        }

        object = (T) b.getParcelable("DataObject");
        objectList = b.getParcelableArrayList("DataObjectList");

        // The child fragment manager is used because the page fragments live inside this dialog
        // fragment.
        viewPager.setAdapter(new Pager(getChildFragmentManager()));

        int initPosition = objectList.indexOf(object);
        viewPager.setCurrentItem(initPosition);
        viewPagerIndicator.setViewPager(viewPager, initPosition);

        // With zero or one entity the indicator is hidden.
        if ( objectList.size() < 2 ) {
            viewPagerIndicator.setVisibility(View.INVISIBLE);
        }

        // Previous is hidden on the first page, and next is hidden on the last. For example, with
        // 3 entities starting at index 2, previous is shown and next is hidden. With a single
        // entity, index 0 takes the first branch and both are hidden.
        if(initPosition == 0) {
            previousButton.setVisibility(View.INVISIBLE);
            if ( objectList.size() > 1 ) {
                nextButton.setVisibility(View.VISIBLE);
            }
            else {
                nextButton.setVisibility(View.INVISIBLE);
            }
        }
        else if(initPosition == objectList.size() - 1) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
        else {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        // Each page change updates the indicator and reapplies the same button rules used for the
        // starting position.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                viewPagerIndicator.setCurrentItem(i);
                if(i == 0) {
                    previousButton.setVisibility(View.INVISIBLE);
                    if ( objectList.size() > 1 ) {
                        nextButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        nextButton.setVisibility(View.INVISIBLE);
                    }
                }
                else if(i == objectList.size() - 1) {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                }
                else {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page back; next steps one page forward. Each button is hidden on the
                // page where its step would leave the list.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        Log.d("TRACING", "Manager ready stop");
    }

    /**
     * Has effect only if set before the dialog is dismissed.
     */
    public void setCloseDetailRunnable(Runnable closeDetailRunnable) {
        this.closeDetailRunnable = closeDetailRunnable;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback runs before the superclass handles the dismissal.
        if ( closeDetailRunnable != null ) {
            closeDetailRunnable.run();
        }
        super.onDismiss(dialog);
    }

    /**
     * The index into objectList of the page now shown; valid only after onViewCreated has set
     * viewPager.
     */
    public int getCurrentIndex() {
        return viewPager.getCurrentItem();

    }

    /**
     * Builds pages on demand through getPageFragment. Pages that scroll away can be destroyed, and
     * their state is kept by the state adapter.
     */
    protected class Pager extends FragmentStatePagerAdapter {

        private Pager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Log.d("TRACING","Generate position "+i);
            return getPageFragment(i);
        }

        @Override
        public int getCount() {
            return objectList.size();
        }
    }

    /**
     * Returns the page for the entity at this index of objectList.
     */
    protected abstract Fragment getPageFragment(int position);
}
