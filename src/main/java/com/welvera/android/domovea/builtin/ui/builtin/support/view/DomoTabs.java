/*
 * Tab bar where each addFragment call adds a button and a fragment. All fragments live in the same
 * content container, and only the selected one is shown. Fragments are added hidden. A button
 * click hides the current fragment, shows its own and moves the selected state from the old button
 * to the new one. The first tab added is selected at once, so a tab is shown as soon as one
 * exists. The fragment manager comes from the hosting activity in initView, so the view must be
 * created with a FragmentActivity context before tabs are added.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * Domo tabs bar. To add a tab, use addFragment method.
 */
public class DomoTabs extends LinearLayout {

    private static final String TAG = DomoTabs.class.getName();

    private LinearLayout tabs;

    private View tabContent;

    private Button selectedButton;
    /**
     * Fragment now shown, or null before the first tab is added; its button is kept in
     * selectedButton.
     */
    private Fragment currentFragment;

    private FragmentManager fragmentManager;

    private DomoImageButton checkboxButton;
    private TextView textView;

    public DomoTabs(Context context) {
        super(context);
        initView(context, null);
    }

    public DomoTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.builtin_support_view_domotabs, this);

        tabs = (LinearLayout) findViewById(R.id.tabs_list);
        tabContent = findViewById(R.id.tab_content);

        // Getting fragment manager
        FragmentActivity fragmentActivity = (FragmentActivity) getContext();
        if (fragmentActivity == null) {
            Log.e(TAG, "DomoTabs must be called from a FragmentActivity");
        } else {
            fragmentManager = fragmentActivity.getSupportFragmentManager();
        }
    }

    /**
     * Create a new tab (like new page) in this domotabs component.
     * All the new page must be fragment.
     *
     * @param fragment
     * @param title
     */
    public void addFragment(final Fragment fragment, CharSequence title) {
        // The button is built in code: white 20sp text, a fixed height and minimum width, and
        // equal side margins, all taken from dimension resources.
        final Button button = new Button(getContext());
        button.setText(title);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setBackgroundResource(R.drawable.builtin_domotabs_background);
        button.setMinWidth(getResources().getDimensionPixelSize(R.dimen.builtin_domotabs_tab_width));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.builtin_domotabs_tab_height));
        layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.builtin_domotabs_tab_margin), 0, getResources().getDimensionPixelSize(R.dimen.builtin_domotabs_tab_margin), 0);
        button.setLayoutParams(layoutParams);

        tabs.addView(button);

        // Adding the fragment but directly hiding it
        fragmentManager.beginTransaction().add(R.id.tab_content, fragment).hide(fragment).commit();

        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fragmentManager == null) {
                    Log.e(TAG, "DomoTabs : SupportFragmentManager not found");
                }

                // Clicking the tab already shown does nothing, so no transaction is committed.
                if (fragment != currentFragment) {
                    // If there are previous fragment
                    if (currentFragment != null) {
                        // Hide and show run in one transaction, so the old and new fragment switch
                        // together.
                        fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
                    } else {
                        fragmentManager.beginTransaction().show(fragment).commit();
                    }

                    if (selectedButton != null) {
                        selectedButton.setSelected(false);
                    }

                    currentFragment = fragment;
                    selectedButton = button;
                    selectedButton.setSelected(true);
                }
            }
        });
        // Only the first tab selects itself; later tabs stay hidden until clicked.
        if (selectedButton == null) {
            button.performClick();
        }
    }

    public Fragment getSelectedFragment() {
        return currentFragment;
    }
}
