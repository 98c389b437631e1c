/*
 * Builds an action bar inside the window's custom title area. The activity drives the order:
 * onCreate requests the custom title feature, onPostCreate puts the activity's layout into that
 * title and fills it, and later calls redraw or enable the buttons. The title comes from the
 * activity's getters, and so do the left and right button data. The runtime type of each button's
 * data (text, image, EmptyData or null) decides how its slot is shown.
 */
package com.welvera.android.domovea.builtin.ui.common.support.activity.actionbar;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;

/**
 * Action bar implementation based on a custom window title.
 */
public class ActionBarHelperBase extends ActionBarHelper
{
    protected ActionBarHelperBase(ActionBarActivity activity)
    {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must run before the activity sets its content view, or Android throws
        // AndroidRuntimeException; ActionBarActivity catches that and then skips all later action
        // bar set-up.
        mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

    /**
     * Installs the action bar layout as custom title and sets up its content.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        // The action bar views exist only after this call installs the layout, so setupActionBar
        // must come after it.
        mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, mActivity.getActionBarLayoutId());
        setupActionBar();
    }

    /**
     * Base action bar-aware implementation for
     * {@link Activity#onTitleChanged(CharSequence, int)}. Note: If you override this method call
     * through to the superclass implementation.
     */
    @Override
    public void onTitleChanged(CharSequence title, int color)
    {
        // Before the layout is installed the title view may be missing, and then the new title is
        // dropped.
        TextView tv = (TextView) mActivity.findViewById(R.id.title);
        if (tv != null)
        {
            tv.setText(title);
        }
    }

    /**
     * Returns a {@link ViewGroup} for the action bar.
     * 
     * @return A {@link ViewGroup} for the action bar, or null if one does not exist.
     */
    private ViewGroup getCustomActionBar()
    {
        // Returns null when the action bar layout was never installed in the window.
        return (ViewGroup) mActivity.findViewById(R.id.actionbar_compat);
    }

    private void setupActionBar()
    {
        ViewGroup actionBar = getCustomActionBar();

        if (actionBar != null)
        {
                // Left View
                drawLeftButton(actionBar);

                // Center View
                TextView centeredTextView = (TextView) actionBar.findViewById(R.id.title);
                centeredTextView.setText(mActivity.getActionBarTitle());
                // The globe background is shown only on non-tablets with a remote connection. For
                // example, a remote phone gets the globe, while a local phone or any tablet keeps
                // the plain title.
                boolean isTabletDevice = actionBar.getResources().getBoolean(R.bool.isTablet);
                if (!mActivity.isCurrentConnectionLocal() && !isTabletDevice)
                {
                    centeredTextView.setBackgroundResource(R.drawable.globe_right);
                }

                // Right view
                drawRightButton(actionBar);
        }
    }

    /**
     * Enable or disable the right button of the action bar.
     * 
     * @param isEnabled true to enable the button, false to disable it
     */
    @Override
    public void setEnableActionBarRightButton(boolean isEnabled)
    {
        // The image and text views are switched together. drawRightButton only changes visibility,
        // so the enabled state holds whichever view a later redraw shows.
        ViewGroup actionBar = getCustomActionBar();

        ImageButton rightButton = (ImageButton) actionBar.findViewById(R.id.right_button);
        Button rightTextButton = (Button) actionBar.findViewById(R.id.right_text_button);

        rightButton.setEnabled(isEnabled);
        rightTextButton.setEnabled(isEnabled);
    }

    /**
     * Enable or disable the left button of the action bar.
     * 
     * @param isEnabled true to enable the button, false to disable it
     */
    @Override
    public void setEnableActionBarLeftButton(boolean isEnabled)
    {
        Button leftTextButton = (Button) getCustomActionBar().findViewById(R.id.left_button);

        leftTextButton.setEnabled(isEnabled);
    }

    @Override
    public void refreshActionBarRightButton()
    {
        // Reads getActionBarRightButton again, so the activity must change what that getter
        // returns before calling this.
        drawRightButton(getCustomActionBar());
    }

    @Override
    public void refreshActionBarLeftButton()
    {
        drawLeftButton(getCustomActionBar());
    }

    /**
     * Draw program specific left button.
     * 
     * @param actionBar The action bar view.
     */
    private void drawLeftButton(ViewGroup actionBar)
    {
        // The left_button view is cast to Button or ImageButton to match the data type, so the
        // layout's view must be of the matching kind. Null data fails every instanceof test and
        // ends in the last branch.
        AbstractButtonData leftButtonData = mActivity.getActionBarLeftButton();
        View leftHeaderButton = actionBar.findViewById(R.id.left_button);
        if (leftButtonData != null && leftButtonData instanceof ButtonData)
        {
            Button leftButton = (Button) leftHeaderButton;
            ButtonData buttonData = (ButtonData) leftButtonData;

            leftButton.setVisibility(View.VISIBLE);
            leftButton.setContentDescription(buttonData.getText());
            leftButton.setText(buttonData.getText());
            leftButton.setOnClickListener(buttonData.getClickListener());
            // Converts 12 dp to pixels with the screen density; at density 2.0 that is 24 px. Only
            // the left and right padding change; top and bottom keep their current values.
            final int padding12inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
            leftButton.setPadding(padding12inDp, leftButton.getPaddingTop(), padding12inDp, leftButton.getPaddingBottom());
            // With the flag off, the background is left as it was, including any arrow set by an
            // earlier draw.
            if (buttonData.isUsingArrowBackground())
                leftButton.setBackgroundResource(R.drawable.bt_back);
        }
        else if (leftButtonData != null && leftButtonData instanceof ImageButtonData)
        {
            ImageButton leftButton = (ImageButton) leftHeaderButton;
            ImageButtonData buttonData = (ImageButtonData) leftButtonData;

            leftButton.setVisibility(View.VISIBLE);
            leftButton.setContentDescription(buttonData.getText());
            leftButton.setImageResource(buttonData.getDrawableResId());
            leftButton.setOnClickListener(buttonData.getClickListener());
        }
        else if (leftButtonData != null && leftButtonData instanceof EmptyData)
        {
            // GONE frees the slot's space. Null data instead makes the slot INVISIBLE, so it still
            // takes space and the title stays in place.
            leftHeaderButton.setVisibility(View.GONE);
        }
        else
        {
            leftHeaderButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Draw program specific right button.
     * 
     * @param actionBar The action bar view.
     */
    private void drawRightButton(ViewGroup actionBar)
    {
        // The image view and the text view share the right slot; each branch shows at most one of
        // them and hides the other.
        AbstractButtonData rightButtonData = mActivity.getActionBarRightButton();

        // Right View
        ImageButton actionButton = (ImageButton) actionBar.findViewById(R.id.right_button);
        Button rightTextButton = (Button) actionBar.findViewById(R.id.right_text_button);

        if (rightButtonData != null && rightButtonData instanceof ImageButtonData)
        {
            ImageButtonData imageButtonData = (ImageButtonData) rightButtonData;

            actionButton.setVisibility(View.VISIBLE);
            actionButton.setContentDescription(imageButtonData.getText());
            actionButton.setImageResource(imageButtonData.getDrawableResId());
            actionButton.setOnClickListener(imageButtonData.getClickListener());

            // A layout without a text button still gets its image button drawn here.
            if (rightTextButton != null)
                rightTextButton.setVisibility(View.GONE);
        }
        else if (rightButtonData != null && rightButtonData instanceof ButtonData)
        {
            ButtonData buttonData = (ButtonData) rightButtonData;

            rightTextButton.setVisibility(View.VISIBLE);
            rightTextButton.setContentDescription(buttonData.getText());
            rightTextButton.setText(buttonData.getText());
            rightTextButton.setOnClickListener(buttonData.getClickListener());
            // On the right, the arrow flag only decides the padding, while on the left it decides
            // the background.
            if (!buttonData.isUsingArrowBackground())
            {
                final int padding12inDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
                rightTextButton.setPadding(padding12inDp, rightTextButton.getPaddingTop(), padding12inDp, rightTextButton.getPaddingBottom());
            }
            actionButton.setVisibility(View.GONE);
        }
        else if (rightButtonData != null && rightButtonData instanceof EmptyData)
        {
            actionButton.setVisibility(View.GONE);
            rightTextButton.setVisibility(View.GONE);
        }
        else
        {
            // With null data, the image view stays INVISIBLE so its space is kept, and the text
            // view is removed.
            actionButton.setVisibility(View.INVISIBLE);
            rightTextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the left slot until the next refreshActionBarLeftButton, which can make it visible
     * again.
     */
    public void deleteLeftButton()
    {
        ViewGroup actionBar = getCustomActionBar();
        if(actionBar != null)
            actionBar.findViewById(R.id.left_button).setVisibility(View.GONE);
    }
    
}
