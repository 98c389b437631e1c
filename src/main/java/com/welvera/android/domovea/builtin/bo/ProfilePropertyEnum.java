/*
 * Enumerates profile property keys, each with the external name string used to look it up and the
 * extension category it belongs to. getByName resolves a name string through a map built once when
 * the enum class loads. Profile stores property values under each constant's ordinal, so the
 * declaration order here also fixes those keys.
 */
package com.welvera.android.domovea.builtin.bo;

import java.util.HashMap;
import java.util.Map;

public enum  ProfilePropertyEnum {
    /**
     * Profile.properties is keyed by ordinal, so inserting or reordering constants changes which
     * stored value each one reads.
     */
    AM_PM_MODE("AmPmMode",ProfileExtensionTypeEnum.NONE),
    ALLOW_SEQUENCE_EDITION("AllowSequenceEdition",ProfileExtensionTypeEnum.NONE),
    BACKGROUND_ID("BackgroundID", ProfileExtensionTypeEnum.NONE),
    CAMERAS_DASHBOARD("CamerasDashboard", ProfileExtensionTypeEnum.NONE),
    CONFIRMATIONS("Confirmations", ProfileExtensionTypeEnum.NONE),
    CUSTOM_SORT("CustomSort", ProfileExtensionTypeEnum.NONE),
    DEFAULT_GROUP_ID("DefaultGroupID", ProfileExtensionTypeEnum.NONE),
    DESCRIPTION("Description",ProfileExtensionTypeEnum.NONE),
    DISPLAY_CAMERA_MENU_ITEM("DisplayCamerasMenuItem", ProfileExtensionTypeEnum.NONE),
    DISPLAY_FAVORITES_BUTTON_MODE("DisplayFavoritesButtonsMode", ProfileExtensionTypeEnum.NONE),
    DISPLAY_GROUPS_MENU_ITEM("DisplayGroupsMenuItem", ProfileExtensionTypeEnum.NONE),
    DISPLAY_OVERVIEW_MENU_ITEM("DisplayOverviewMenuItem", ProfileExtensionTypeEnum.NONE),
    DISPLAY_SECURITY_MENU_ITEM("DisplaySecurityMenuItem", ProfileExtensionTypeEnum.NONE),
    DISPLAY_SEQUENCE_MENU_ITEM("DisplaySequencesMenuItem", ProfileExtensionTypeEnum.NONE),
    DISPLAY_SETTINGS_MENU_ITEM("DisplaySettingsMenuItem", ProfileExtensionTypeEnum.NONE),
    DISPLAY_ENERGY_MENU_ITEM("DisplayEnergyMenuItem", ProfileExtensionTypeEnum.NONE),
    FAVORITE_ID("FavoriteID",ProfileExtensionTypeEnum.NONE),
    IS_DEFAULT_PROFILE("IsDefaultProfile", ProfileExtensionTypeEnum.NONE),
    LANGUAGE("Language",ProfileExtensionTypeEnum.NONE),
    NAME("Name", ProfileExtensionTypeEnum.NONE),
    ORDER_MODE_V2("OrderModeV2", ProfileExtensionTypeEnum.NONE),
    PASSWORD("Password",ProfileExtensionTypeEnum.NONE),
    PROTECT_CLIENT("ProtectClient", ProfileExtensionTypeEnum.NONE),
    PROTECT_CLIENT_EXIT("ProtectClientExit", ProfileExtensionTypeEnum.NONE),
    PROTECT_DEFAULT_GROUP("ProtectDefaultGroup", ProfileExtensionTypeEnum.NONE),
    PROTECT_SETTINGS("ProtectSettings", ProfileExtensionTypeEnum.NONE),
    TEMPERATURE_ID("TemperatureID",ProfileExtensionTypeEnum.NONE),
    WEATHERSTATION_ID("WeatherStationID",ProfileExtensionTypeEnum.NONE),
    THEME("Theme", ProfileExtensionTypeEnum.NONE),
    VERSION("Version", ProfileExtensionTypeEnum.NONE),
    //COMMON
    DISPLAY_DOORPHONE_NOTIFICATIONS("displaydoorphonenotifications",ProfileExtensionTypeEnum.COMMON),
    DISPLAY_SECURITY_NOTIFICATIONS("displaysecuritynotifications",ProfileExtensionTypeEnum.COMMON),
    DISPLAY_SEQUENCE_NOTIFICATIONS("displaysequencenotifications",ProfileExtensionTypeEnum.COMMON),
    DISPLAY_MULTIENERGY_ON_DASHBOARD("displaymultienergyondashboard", ProfileExtensionTypeEnum.COMMON),
    TIME_DISPLAY_FOR_WIDGET_ITEM("timedisplayforwidgetitem", ProfileExtensionTypeEnum.COMMON),
    //PC CLIENT
    DEFAULT_VIEW_GROUP("defaultviewgroup",ProfileExtensionTypeEnum.PC_CLIENT);


    private static final Map<String, ProfilePropertyEnum> mapByName = new HashMap<String, ProfilePropertyEnum>();

    static {
        for (ProfilePropertyEnum profilePropertyEnum : ProfilePropertyEnum.values()) {
            // The map is built from each constant's name field; if two constants shared a name
            // string, the later one would replace the earlier.
            mapByName.put(profilePropertyEnum.name, profilePropertyEnum);
        }
    }

    /**
     * Looks up by the name field, not by Enum.name(): getByName("IsDefaultProfile") returns
     * IS_DEFAULT_PROFILE, while getByName("IS_DEFAULT_PROFILE") returns null. Unknown names also
     * give null.
     */
    public static ProfilePropertyEnum getByName(String name) {
        return mapByName.get(name);
    }

    /**
     * Distinct from the built-in name() method, which still returns the constant identifier.
     */
    public String name;

    public ProfileExtensionTypeEnum extension;

    ProfilePropertyEnum(String name,ProfileExtensionTypeEnum extension) {
        this.name = name;
        this.extension = extension;
    }
}
