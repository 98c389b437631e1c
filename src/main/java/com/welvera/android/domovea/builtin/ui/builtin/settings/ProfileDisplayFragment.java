/*
 * Builds the profile page for display preferences: a sort-order drop-down, a two-choice row for
 * the favorite button mode, a three-way view-mode picker, and two-choice rows for cameras and for
 * energy synthesis on the dashboard. onCreateView only inflates and registers the rows through the
 * base class. Values and click listeners come later in initLayout, so onCreateView must have run
 * before it. Every change is written straight into currentProfile through ProfileUpdateUtils and
 * then reported to the optional change listener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.DeviceOrderEnum;
import com.welvera.android.domovea.builtin.services.settings.FavoriteButtonModeEnum;
import com.welvera.android.domovea.builtin.services.settings.ProfileUpdateUtils;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;

import java.util.Arrays;
import java.util.List;

public class ProfileDisplayFragment extends ProfileFragment {
    /**
     * Holds the six mode buttons found in addDisplayModeChoice; it stays null until onCreateView
     * has run, so initDisplayModeChoice and onModeSelected need the view first.
     */
    private DisplayModeViewHolder displayModeViewHolder;
    private ItemsService itemsService;
    private SettingsService settingsService;
    /**
     * Mode last passed to onModeSelected, either from the profile at init or from a click.
     */
    private ViewModeEnum selectedDisplayMode;

    /**
     * For the system, which re-creates a shown fragment (rotation, process restore) this way,
     * without the profile, the settings or the title.
     */
    public ProfileDisplayFragment() {
        this(null, null, null);
    }

    public ProfileDisplayFragment(Profile currentProfile, LocalSettings localSettings, CharSequence title) {
        super(currentProfile, localSettings, title);
    }

    public static ProfileDisplayFragment newInstance(Profile currentProfile, LocalSettings localSettings, CharSequence title){
        return new ProfileDisplayFragment(currentProfile, localSettings, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows are stacked into main_layout in the order they are added below, which is their
        // order on screen.
        View view = inflater.inflate(R.layout.builtin_settings_profile_fragment, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.main_layout);
        addDropDown(inflater, layout, getResources().getString(R.string.builtin_profile_settings_sort), getSortDropDown());
        // In this two-choice row the first box stands for favorites only. Any stored mode other
        // than SHOW_ALL shows the first box checked, and saving maps true to ONLY_FAVORITES_MENU
        // and false to SHOW_ALL, so any other stored mode is replaced by one of these two on the
        // first toggle.
        addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_favorite_mode_menu), new CheckboxesValuesWrapper() {
            @Override
            public boolean isFirstCheckedInitially() { return !ProfileUpdateUtils.getFavoriteButtonMode(currentProfile).equals(FavoriteButtonModeEnum.SHOW_ALL); }

            @Override
            public void setValue(boolean isFirstChecked) {ProfileUpdateUtils.setFavoriteButtonMode(currentProfile, isFirstChecked ? FavoriteButtonModeEnum.ONLY_FAVORITES_MENU : FavoriteButtonModeEnum.SHOW_ALL); }
        });
        addDisplayModeChoice(inflater, layout);
        // The first box means cameras are shown on the dashboard; the value is read and saved as
        // is.
        addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_display_camera_on_dashboard), new CheckboxesValuesWrapper() {
            @Override
            public boolean isFirstCheckedInitially() { return ProfileUpdateUtils.showCamerasOnDashboard(currentProfile); }
            @Override
            public void setValue(boolean isFirstChecked) { ProfileUpdateUtils.setCamerasShownOnDashboard(currentProfile, isFirstChecked); }
        });
        addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_display_energy_synthesis_dashboard), new CheckboxesValuesWrapper() {
            @Override
            public boolean isFirstCheckedInitially() { return ProfileUpdateUtils.showEnergyOnDashboard(currentProfile); }
            @Override
            public void setValue(boolean isFirstChecked) { ProfileUpdateUtils.setShowEnergyOnDashboard(currentProfile, isFirstChecked); }
        });
        return view;
    }

    /**
     * Inflates the mode row and keeps its buttons: each mode has a plain button and a
     * selected-state button that is drawn in its place. Visibility and listeners are set later by
     * initDisplayModeChoice.
     */
    private void addDisplayModeChoice(LayoutInflater inflater, LinearLayout layout) {
        View contentView = inflater.inflate(R.layout.builtin_settings_profile_line_display_mode, null);
        TextView textView = (TextView) contentView.findViewById(R.id.text);
        textView.setText(getResources().getString(R.string.builtin_profile_settings_group_view));
        displayModeViewHolder = new DisplayModeViewHolder();
        displayModeViewHolder.listButton=(ImageButton)contentView.findViewById(R.id.list_button);
        displayModeViewHolder.listButtonSelected=(ImageButton)contentView.findViewById(R.id.list_button_selected);
        displayModeViewHolder.ribbonButton=(ImageButton)contentView.findViewById(R.id.ribbon_button);
        displayModeViewHolder.ribbonButtonSelected=(ImageButton)contentView.findViewById(R.id.ribbon_button_selected);
        displayModeViewHolder.mosaicButton=(ImageButton)contentView.findViewById(R.id.mosaic_button);
        displayModeViewHolder.mosaicButtonSelected=(ImageButton)contentView.findViewById(R.id.mosaic_button_selected);
        layout.addView(contentView);
    }

    @Override
    void initLayout() {
        super.initLayout();
        // Base rows are initialised first, then the mode picker, which is not held in the base
        // class lists and so needs its own init.
        initDisplayModeChoice();
    }

    private void initDisplayModeChoice() {
        // Shows the stored mode with isInit true: the value is written back to the profile, but
        // the change listener is not told, because the user changed nothing.
        onModeSelected(ProfileUpdateUtils.getDevicesDefaultViewMode(currentProfile), true);
        // Only the plain buttons get listeners. The selected button of the current mode has none,
        // so tapping the current mode does nothing.
        displayModeViewHolder.listButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {onModeSelected(ViewModeEnum.LIST, false);}
        });
        displayModeViewHolder.ribbonButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {onModeSelected(ViewModeEnum.RIBBON, false);}
        });
        displayModeViewHolder.mosaicButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {onModeSelected(ViewModeEnum.MOSAIC, false);}
        });
    }

    /**
     * Saves the mode and swaps each button pair: the chosen mode shows its selected button and the
     * other modes show their plain one. INVISIBLE rather than GONE keeps the space of each hidden
     * button, so the row does not shift. Example: for RIBBON, listButton and mosaicButton stay
     * visible, ribbonButton is hidden and ribbonButtonSelected is shown.
     */
    private void onModeSelected(ViewModeEnum mode, boolean isInit) {
        selectedDisplayMode = mode;
        ProfileUpdateUtils.setDeviceDefaultViewMode(currentProfile, mode);
        displayModeViewHolder.listButton.setVisibility(selectedDisplayMode==ViewModeEnum.LIST ? View.INVISIBLE : View.VISIBLE);
        displayModeViewHolder.listButtonSelected.setVisibility(selectedDisplayMode==ViewModeEnum.LIST ? View.VISIBLE : View.INVISIBLE);
        displayModeViewHolder.ribbonButton.setVisibility(selectedDisplayMode==ViewModeEnum.RIBBON ? View.INVISIBLE : View.VISIBLE);
        displayModeViewHolder.ribbonButtonSelected.setVisibility(selectedDisplayMode==ViewModeEnum.RIBBON ? View.VISIBLE : View.INVISIBLE);
        displayModeViewHolder.mosaicButton.setVisibility(selectedDisplayMode==ViewModeEnum.MOSAIC ? View.INVISIBLE : View.VISIBLE);
        displayModeViewHolder.mosaicButtonSelected.setVisibility(selectedDisplayMode==ViewModeEnum.MOSAIC ? View.VISIBLE : View.INVISIBLE);
        // The listener is told only on user clicks, never on the initial display.
        if (!isInit && valueChangedListener !=null) valueChangedListener.onValueChanged();
    }

    @Override
    protected void initServices() {
        // Runs from onManagerReady before initLayout.
        settingsService = manager.getBusinessService(SettingsService.class);
        itemsService = manager.getBusinessService(ItemsService.class);
    }

    /**
     * Sort drop-down over every DeviceOrderEnum constant in declaration order, each labelled with
     * the string of its nameResId. The chosen value is saved into the profile at once.
     */
    private DropDownModel<DeviceOrderEnum> getSortDropDown() {
            return new DropDownModel<DeviceOrderEnum>() {
                @Override DeviceOrderEnum getInitialValue() { return ProfileUpdateUtils.getOrderMode(currentProfile); }
                @Override List<DeviceOrderEnum> getAllValues() { return Arrays.asList(DeviceOrderEnum.values()); }
                @Override void saveValue(DeviceOrderEnum value) {ProfileUpdateUtils.setOrderMode(currentProfile, value);}
                @Override String formatName(DeviceOrderEnum object) { return getResources().getString(object.nameResId); }
            };
        }

    /**
     * Plain holder for the six button references, with no logic of its own.
     */
    private class DisplayModeViewHolder {
        public ImageButton listButton;
        public ImageButton listButtonSelected;
        public ImageButton ribbonButton;
        public ImageButton ribbonButtonSelected;
        public ImageButton mosaicButton;
        public ImageButton mosaicButtonSelected;
    }
}
