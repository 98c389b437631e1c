/*
 * Reads and writes single settings on a Profile, each kept as a string in profile.properties under
 * the ordinal of a ProfilePropertyEnum constant. Booleans are written as "1"/"0" through parse and
 * read back through parseBool. Enum settings are stored as each constant's code and resolved
 * through that enum's lookup method. Ids are stored unchanged as strings. The camera and
 * multi-energy dashboard flags use a separate True/False text form. Every method is static and
 * changes only the profile passed in, with no saving of its own.
 */
package com.welvera.android.domovea.builtin.services.settings;

import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.bo.ProfilePropertyEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.LanguageEnum;

public class ProfileUpdateUtils {

    /**
     * Encodes a boolean as "1" or "0", a form parseBool reads back correctly: parseBool("1") is
     * true and parseBool("0") is false.
     */
    private static String parse(boolean bool) {

        return (bool ? "1" : "0");
    }

    /**
     * Only null, "0" and "False" read as false; any other text, including "1", "True", "2",
     * "false" or an empty string, reads as true.
     */
    private static boolean parseBool(String str) {
        return (str != null && !"0".equals(str) && !"False".equals(str));
    }

    /**
     * Keys are enum ordinals, so reordering or inserting ProfilePropertyEnum constants changes
     * which stored entry every accessor here reads and writes.
     */
    public static LanguageEnum getLanguage(Profile profile) {

        return LanguageEnum.getByCode(profile.properties.get(ProfilePropertyEnum.LANGUAGE.ordinal()));
    }
    public static void setLanguage(Profile profile, LanguageEnum language) {

        // A null language throws NullPointerException on language.code before anything is stored.
        profile.properties.put(ProfilePropertyEnum.LANGUAGE.ordinal(), language.code);
    }

    /**
     * The getter and setter names differ (ObjectId versus Id), but both use DEFAULT_GROUP_ID, so a
     * value set through setDefaultGroupId is what this returns.
     */
    public static String getDefaultGroupObjectId(Profile profile) {

        return profile.properties.get(ProfilePropertyEnum.DEFAULT_GROUP_ID.ordinal());
    }
    public static void setDefaultGroupId(Profile profile, String objectId) {

        profile.properties.put(ProfilePropertyEnum.DEFAULT_GROUP_ID.ordinal(), objectId);
    }

    /**
     * This is paired with setDefaultTemperatureSensorId further down; both use TEMPERATURE_ID.
     */
    public static String getDefaultTemperatureSensorId(Profile profile) {

        return profile.properties.get(ProfilePropertyEnum.TEMPERATURE_ID.ordinal());
    }
    public static String getDefaultWeatherStationId(Profile profile) {
        return profile.properties.get(ProfilePropertyEnum.WEATHERSTATION_ID.ordinal());
    }

    public static void setDefaultWeatherStationId(Profile profile, String id) {
        profile.properties.put(ProfilePropertyEnum.WEATHERSTATION_ID.ordinal(), id);
    }

    public static void setDefaultTemperatureSensorId(Profile profile, String id) {
        profile.properties.put(ProfilePropertyEnum.TEMPERATURE_ID.ordinal(), id);
    }

    public static void setConfirmationEnabled(Profile profile, boolean enabled) {
        profile.properties.put(ProfilePropertyEnum.CONFIRMATIONS.ordinal(), parse(enabled));
    }
    public static boolean isConfirmationEnabled(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.CONFIRMATIONS.ordinal()));
    }

    public static void setProtectStartupEnabled(Profile profile, boolean enabled) {
        profile.properties.put(ProfilePropertyEnum.PROTECT_CLIENT.ordinal(), parse(enabled));
    }
    public static boolean isProtectStartupEnabled(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.PROTECT_CLIENT.ordinal()));
    }

    public static void setProtectShutdownEnabled(Profile profile, boolean enabled) {
        profile.properties.put(ProfilePropertyEnum.PROTECT_CLIENT_EXIT.ordinal(), parse(enabled));
    }
    public static boolean isProtectShutdownEnabled(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.PROTECT_CLIENT_EXIT.ordinal()));
    }

    public static void setProtectSettingsEnabled(Profile profile, boolean enabled) {
        profile.properties.put(ProfilePropertyEnum.PROTECT_SETTINGS.ordinal(), parse(enabled));
    }
    public static boolean isProtectSettingsEnabled(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.PROTECT_SETTINGS.ordinal()));
    }

    public static void setProtectGroupEnabled(Profile profile, boolean enabled) {
        profile.properties.put(ProfilePropertyEnum.PROTECT_DEFAULT_GROUP.ordinal(), parse(enabled));
    }
    public static boolean isProtectGroupEnabled(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.PROTECT_DEFAULT_GROUP.ordinal()));
    }

    public static void setDeviceConfigAllowed(Profile profile, boolean allowed) {
        profile.properties.put(ProfilePropertyEnum.ALLOW_SEQUENCE_EDITION.ordinal(), parse(allowed));
    }
    public static boolean isDeviceConfigAllowed(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.ALLOW_SEQUENCE_EDITION.ordinal()));
    }

    public static void setShowDashboardShortcut(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_OVERVIEW_MENU_ITEM.ordinal(), parse(show));
    }
    public static boolean showDashboardShortcut(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.DISPLAY_OVERVIEW_MENU_ITEM.ordinal()));
    }

    public static void setShowDevicesShortcut(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_GROUPS_MENU_ITEM.ordinal(), parse(show));
    }
    public static boolean showDevicesShortcut(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.DISPLAY_GROUPS_MENU_ITEM.ordinal()));
    }

    /**
     * This shares DISPLAY_FAVORITES_BUTTON_MODE with setFavoriteButtonMode: true stores "1", which
     * getFavoriteButtonMode reads as ONLY_FAVORITES_MENU, and false stores "0", which it reads as
     * NOTHING.
     */
    public static void setShowFavoritesShortcut(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_FAVORITES_BUTTON_MODE.ordinal(), parse(show));
    }
    /**
     * This reads the favorite button mode key through parseBool, so "1" and also "2" (written by
     * setFavoriteButtonMode(SHOW_ALL)) give true; only "0" or an absent entry give false.
     */
    public static boolean showFavoritesShortcut(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.DISPLAY_FAVORITES_BUTTON_MODE.ordinal()));
    }

    public static void setShowAutomationShortcut(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_SEQUENCE_MENU_ITEM.ordinal(), parse(show));
    }
    public static boolean showAutomationsShortcut(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.DISPLAY_SEQUENCE_MENU_ITEM.ordinal()));
    }

    public static void setShowCameraShorcut(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_CAMERA_MENU_ITEM.ordinal(), parse(show));
    }
    public static boolean showCamerasShortcut(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.DISPLAY_CAMERA_MENU_ITEM.ordinal()));
    }

    public static void setShowSecurityShortcut(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_SECURITY_MENU_ITEM.ordinal(), parse(show));
    }
    public static boolean showSecurityShortcut(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.DISPLAY_SECURITY_MENU_ITEM.ordinal()));
    }

    public static void setShowSettingsShortcut(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_SETTINGS_MENU_ITEM.ordinal(), parse(show));
    }
    public static boolean showSettingsShortcut(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.DISPLAY_SETTINGS_MENU_ITEM.ordinal()));
    }

    public static void setShowEnergyShortcut(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_ENERGY_MENU_ITEM.ordinal(), parse(show));
    }
    public static boolean showEnergyShortcut(Profile profile) {
        return parseBool(profile.properties.get(ProfilePropertyEnum.DISPLAY_ENERGY_MENU_ITEM.ordinal()));
    }

    /**
     * Stores the enum's code field, not its constant name: ALPHA is written as "2".
     */
    public static void setOrderMode(Profile profile, DeviceOrderEnum order) {
        profile.properties.put(ProfilePropertyEnum.ORDER_MODE_V2.ordinal(), order.name);
    }
    /**
     * Returns null when the entry is absent or holds a code that no constant uses, for example
     * "3".
     */
    public static DeviceOrderEnum getOrderMode(Profile profile) {
        return DeviceOrderEnum.getByName(profile.properties.get(ProfilePropertyEnum.ORDER_MODE_V2.ordinal()));
    }

    /**
     * Writes "0", "1" or "2", overwriting any value set by setShowFavoritesShortcut on the same
     * key.
     */
    public static void setFavoriteButtonMode(Profile profile, FavoriteButtonModeEnum mode) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_FAVORITES_BUTTON_MODE.ordinal(), mode.name);
    }
    /**
     * Returns null for an absent entry or for any code other than "0", "1" and "2".
     */
    public static FavoriteButtonModeEnum getFavoriteButtonMode(Profile profile) {
        return FavoriteButtonModeEnum.getByName(profile.properties.get(ProfilePropertyEnum.DISPLAY_FAVORITES_BUTTON_MODE.ordinal()));
    }

    public static void setDeviceDefaultViewMode(Profile profile, ViewModeEnum viewMode) {
        profile.properties.put(ProfilePropertyEnum.DEFAULT_VIEW_GROUP.ordinal(), viewMode.localId);
    }
    public static ViewModeEnum getDevicesDefaultViewMode(Profile profile) {
        return ViewModeEnum.getByLocalId(profile.properties.get(ProfilePropertyEnum.DEFAULT_VIEW_GROUP.ordinal()));
    }

    /**
     * The entry must already exist, because a null camStr throws NullPointerException at the first
     * replace. Rather than storing a new value, this flips every True/true (or False/false) inside
     * the existing text and keeps the rest. For example, "a=False,b=true" with show true becomes
     * "a=True,b=true".
     */
    public static void setCamerasShownOnDashboard(Profile profile, boolean show) {
        String camStr = profile.properties.get(ProfilePropertyEnum.CAMERAS_DASHBOARD.ordinal());
        if (show) {
            camStr = camStr.replace("False", "True").replace("false", "true");
        } else {
            camStr = camStr.replace("True", "False").replace("true", "false");
        }
        profile.properties.put(ProfilePropertyEnum.CAMERAS_DASHBOARD.ordinal(), camStr);
    }
    /**
     * Returns true if True or true appears anywhere in the text, so one enabled entry is enough. A
     * null entry throws NullPointerException here, unlike showEnergyOnDashboard, which checks for
     * null.
     */
    public static boolean showCamerasOnDashboard(Profile profile) {
        String cameraSettings = profile.properties.get(ProfilePropertyEnum.CAMERAS_DASHBOARD.ordinal());
        return cameraSettings.contains("True") || cameraSettings.contains("true");
    }


    /**
     * The null check makes a missing entry read as false.
     */
    public static boolean showEnergyOnDashboard(Profile profile) {
        String energySettings = profile.properties.get(ProfilePropertyEnum.DISPLAY_MULTIENERGY_ON_DASHBOARD.ordinal());
        return energySettings != null && (energySettings.contains("True") || energySettings.contains("true"));
    }

    /**
     * Writes "True"/"False" rather than the "1"/"0" used by parse, matching the text that
     * showEnergyOnDashboard searches for.
     */
    public static void setShowEnergyOnDashboard(Profile profile, boolean show) {
        profile.properties.put(ProfilePropertyEnum.DISPLAY_MULTIENERGY_ON_DASHBOARD.ordinal(), (show ? "True" : "False"));
    }
}
