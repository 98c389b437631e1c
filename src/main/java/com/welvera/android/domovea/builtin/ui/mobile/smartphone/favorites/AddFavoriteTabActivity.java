/*
 * Shows three pages for adding favorites in a ViewPager: all devices, by group, and by category.
 * Three toggle buttons act as the tab bar. Each button's click checks only itself through
 * selectButton and jumps to its page without animation, while TabAdapter builds the fragment for
 * each page index. Button and page indexes must stay matched: 0 all, 1 group, 2 category.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.AddAllFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.AddByCategoryFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.common.favorites.AddByGroupFavoritesFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class AddFavoriteTabActivity extends DomoveaSmartphoneActionBarActivity {
    private ViewPager viewPager;
    private ToggleButton allButton;
    private ToggleButton groupButton;
    private ToggleButton categoryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mobile_smartphone_favorites_addfavoritestabactivity);
        viewPager = (ViewPager) findViewById(R.id.favorites_viewpager);
        allButton = (ToggleButton) findViewById(R.id.all_button);
        groupButton = (ToggleButton) findViewById(R.id.group_button);
        categoryButton = (ToggleButton) findViewById(R.id.category_button);

        // FragmentStatePagerAdapter may destroy off-screen page fragments and later call getItem
        // again to recreate them.
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);

        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButton(allButton);
                viewPager.setCurrentItem(0, false);

            }
        });

        groupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButton(groupButton);
                viewPager.setCurrentItem(1, false);

            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectButton(categoryButton);
                viewPager.setCurrentItem(2, false);

            }
        });
        // Puts the buttons in the state that matches page 0, the first page shown.
        selectButton(allButton);
    }

    /**
     * Unchecks the other two buttons and checks the given one, so exactly one stays checked. The
     * final setChecked(true) is needed because a ToggleButton flips itself on click; without it,
     * clicking the already checked button would leave all three unchecked.
     */
    private void selectButton(ToggleButton selectedButton) {
        if(selectedButton != allButton) {
            allButton.setChecked(false);
        }
        if(selectedButton != groupButton) {
            groupButton.setChecked(false);
        }
        if(selectedButton != categoryButton) {
            categoryButton.setChecked(false);
        }
        selectedButton.setChecked(true);
    }

    /**
     * The left action bar button is labelled with the favorites string and goes back through
     * onBackPressed.
     */
    @Override
    public ButtonData getActionBarLeftButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };
        return new ButtonData(clickListener, getString(R.string.favorites_key), true);
    }

    /**
     * This screen has no right button.
     */
    @Override
    public AbstractButtonData getActionBarRightButton() {
        return null;
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.favorites_key);
    }


    /**
     * Builds a fresh fragment for each of the three pages. Any index outside 0 to 2 gives null,
     * and a getCount of 3 keeps such an index from being requested.
     */
    public static class TabAdapter extends FragmentStatePagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            return index == 0 ? new AddAllFavoritesFragment() :
                    index == 1 ? new AddByGroupFavoritesFragment() :
                        index == 2 ? new AddByCategoryFavoritesFragment() : null;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

}
