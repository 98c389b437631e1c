/*
 * Builds the main profile page: drop-downs for language, default group, default temperature sensor
 * and default weather station, plus two-choice rows for confirmations and for power wake-up. Rows
 * are added in onCreateView and filled by the base class's initLayout. The sensor and group models
 * look items up through itemsService, so initServices must run first. Every setting except wake-up
 * is written into currentProfile through ProfileUpdateUtils; wake-up is kept in
 * localSettings.autostart instead.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.ProfileUpdateUtils;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.LanguageEnum;

import java.util.List;
import com.welvera.android.domovea.builtin.persistence.dao.DataObjectTypeEnum;

public class ProfileMainFragment extends ProfileFragment {

    private SettingsService settingsService;
    private ItemsService itemsService;

    /**
     * For the system, which re-creates a shown fragment (rotation, process restore) this way,
     * without the profile, the settings or the title.
     */
    public ProfileMainFragment() {
        this(null, null, null);
    }

    public ProfileMainFragment(Profile currentProfile, LocalSettings localSettings, CharSequence title) {
        super(currentProfile, localSettings, title);
    }

    public static ProfileMainFragment newInstance(Profile currentProfile, LocalSettings localSettings, CharSequence title){
        return new ProfileMainFragment(currentProfile, localSettings, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.builtin_settings_profile_fragment, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.main_layout);
        addDropDown(inflater, layout, getResources().getString(R.string.builtin_profile_settings_language), getLanguageDropDown());
        addDropDown(inflater, layout, getResources().getString(R.string.builtin_profile_settings_default_group), getGroupDropDown());
        addDropDown(inflater, layout, getResources().getString(R.string.builtin_profile_settings_temperature_sensor), getTemperatureDropDown());
        addDropDown(inflater, layout, getResources().getString(R.string.builtin_profile_settings_weather_station_sensor), getWeatherStationDropDown());
        addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_profile_settgins_confirmations), new CheckboxesValuesWrapper() {
            @Override public boolean isFirstCheckedInitially() { return ProfileUpdateUtils.isConfirmationEnabled(currentProfile); }
            @Override public void setValue(boolean isFirstChecked) {ProfileUpdateUtils.setConfirmationEnabled(currentProfile, isFirstChecked); }
        });
        addCheckboxes(inflater, layout, getResources().getString(R.string.builtin_power_wake_up_enabled), new CheckboxesValuesWrapper() {
            // Stored in localSettings rather than the profile, so localSettings must not be null
            // when initLayout runs.
            @Override public boolean isFirstCheckedInitially() { return localSettings.autostart; }
            @Override public void setValue(boolean isFirstChecked) { localSettings.autostart = isFirstChecked; }
        });

        return view;
    }

    @Override
    protected void initServices() {
        // Runs from onManagerReady before initLayout; the models below need itemsService set.
        settingsService = manager.getBusinessService(SettingsService.class);
        itemsService = manager.getBusinessService(ItemsService.class);
    }


    /**
     * Temperature sensor choice with a none option. The stored id is looked up as a device, and if
     * the lookup gives null the button shows the none label.
     */
    private DropDownModel<DataObject> getTemperatureDropDown() {
        DropDownModel<DataObject> dropDownModel = new DropDownModel<DataObject>() {
            @Override
            DataObject getInitialValue() {
                String temperatureSensorId = ProfileUpdateUtils.getDefaultTemperatureSensorId(currentProfile);
                return itemsService.getDeviceByUrn(temperatureSensorId);
            }

            @Override
            List<DataObject> getAllValues() {
                List<DataObject> allSensors = itemsService.getTemperatureSensorList();
                // The null inserted at index 0 becomes the none choice, which is always listed
                // first.
                allSensors.add(0, null);
                return allSensors;
            }

            @Override
            void saveValue(DataObject value) {ProfileUpdateUtils.setDefaultTemperatureSensorId(currentProfile, value == null ? "" : value.objectId);}

            @Override
            String formatName(DataObject object) { return object == null ? getResources().getString(R.string.builtin_none) : object.objectName;}
        } ;
        return dropDownModel;
    }

    /**
     * Same scheme as the temperature row, applied to weather stations: a leading none entry, which
     * is saved as the empty string.
     */
    private DropDownModel<DataObject> getWeatherStationDropDown() {
        DropDownModel<DataObject> dropDownModel = new DropDownModel<DataObject>() {
            @Override
            DataObject getInitialValue() {
                String weatherStationId = ProfileUpdateUtils.getDefaultWeatherStationId(currentProfile);
                return itemsService.getDeviceByUrn(weatherStationId);
            }

            @Override
            List<DataObject> getAllValues() {
                List<DataObject> allSensors = itemsService.getWeatherStationList();
                allSensors.add(0, null);
                return allSensors;
            }

            @Override
            void saveValue(DataObject value) {ProfileUpdateUtils.setDefaultWeatherStationId(currentProfile, value == null ? "" : value.objectId);}

            @Override
            String formatName(DataObject object) { return object == null ? getResources().getString(R.string.builtin_none) : object.objectName;}
        } ;
        return dropDownModel;
    }



    /**
     * Default group choice. Unlike the sensor rows, this list gets no null entry, so saveValue
     * reads value.objectId directly. formatName still handles null, for an initial id that matches
     * no group.
     */
    private DropDownModel<DataObject> getGroupDropDown() {
        DropDownModel<DataObject> dropDownModel = new DropDownModel<DataObject>() {

            @Override
            DataObject getInitialValue()
            {
                String currentDefaultGroupObjectId = ProfileUpdateUtils.getDefaultGroupObjectId(currentProfile);
                // The stored id is looked up with type GROUP, not as a device.
                return itemsService.getDataObjectByUrn(currentDefaultGroupObjectId, DataObjectTypeEnum.GROUP);
            }

            @Override
            List<DataObject> getAllValues() {
                // Groups are fetched by item type GROUP under the DEVICE order type.
                return itemsService.getListByType(DeviceOrderType.DEVICE, ItemTypeEnum.GROUP);
            }

            @Override
            void saveValue(DataObject value) {ProfileUpdateUtils.setDefaultGroupId(currentProfile, value.objectId);}

            @Override
            String formatName(DataObject object) { return object == null ? getResources().getString(R.string.builtin_none) : object.objectName;}
        } ;
        return dropDownModel;
    }

    /**
     * Language choice over LanguageEnum.getList(); a null value is shown as an empty label rather
     * than the none text.
     */
    private DropDownModel<LanguageEnum> getLanguageDropDown() {
        return new DropDownModel<LanguageEnum>() {
            @Override LanguageEnum getInitialValue() {return ProfileUpdateUtils.getLanguage(currentProfile);}
            @Override List<LanguageEnum> getAllValues() {
                return LanguageEnum.getList();
            }
            @Override void saveValue(LanguageEnum value) {ProfileUpdateUtils.setLanguage(currentProfile, value);}
            @Override String formatName( LanguageEnum object) { return object == null ? "" : getResources().getString(object.label);}
        };
    }

}
