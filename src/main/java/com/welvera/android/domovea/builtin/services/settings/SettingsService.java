/*
 * Declares the settings service contract: initialising and reloading, choosing among profiles,
 * controlling automatic connection, and reading the current profile's display, protection,
 * notification, ordering and dashboard settings. It extends ProfileListener, so any implementation
 * must also implement that interface's methods. Callers must handle the checked
 * NotConnectedException on the methods that declare it; the other accessors declare no checked
 * exception.
 */
package com.welvera.android.domovea.builtin.services.settings;

import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.connector.ProfileListener;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.LanguageEnum;

import java.util.List;

public interface SettingsService extends ProfileListener {

    void init() throws NotConnectedException;

    void reloadCurrentProfile() throws NotConnectedException;

    boolean isProfileEnabled()  throws NotConnectedException;
    boolean isAutomaticConnectionEnabled();
    void bypassAutomaticConnectionOneTime();
    void cancelAutoconnectBypass();
    void setAutomaticConnectionEnable(boolean automaticConnectionEnable);
    boolean isProfileChangeEnabled();
    void clear();

    List<Profile> getAllProfile();
    Profile getCurrentProfile();
    void chooseCurrentProfile(int i) throws NotConnectedException;

    boolean isConfirmationEnabled();

    boolean showDashboardShortcut();

    LanguageEnum getLanguage();

    boolean handleSequenceNotification();
    boolean handleSecurityNotification();
    boolean handleDoorphoneNotification();

    boolean showDevicesShortcut();
    boolean showFavoritesShortcut();
    FavoriteButtonModeEnum getFavoriteButtonMode();
    boolean showAutomationsShortcut();
    boolean showCamerasShortcut();
    List<String> getDashboardCameraList();
    boolean showCamerasOnDashboard();
    int getDashboardCameraWidgetSwitchDelayInSeconds();
    boolean showMultienergyOnDashboard();
    boolean showSecurityShortcut();
    boolean showSettingsShortcut();
    boolean showEnergyMenu();
    boolean isProtectStartupEnabled();
    boolean isProtectShutdownEnabled();
    boolean isProtectSettingsEnabled();
    boolean isProtectGroupEnabled();
    boolean isDeviceConfigAllowed();

    /**
     * Ids are boxed Integer here, while ProfileUpdateUtils stores them as strings; the boxed type
     * lets an implementation return null.
     */
    Integer getDefaultGroupId()  throws NotConnectedException;
    Integer getDefaultTemperatureSensorId() throws NotConnectedException;
    Integer getDefaultWeatherStationId() throws NotConnectedException;

    void setDefaultGroupId(Integer defaultGroupId) throws NotConnectedException;
    void setDefaultTemperatureSensorId(Integer defaultTemperatureSensorId) throws NotConnectedException;

    AboutInfos getAbout() throws NotConnectedException;

    /**
     * This is a boxed Boolean, so a null result is possible and must be checked before unboxing.
     */
    Boolean isAMPMFormat();

    void updateProfile(Profile profile) throws NotConnectedException;

    DeviceOrderEnum getOrderMode();
    ViewModeEnum getDevicesDefaultViewMode();

    boolean preventScreenLock();

    void saveSearchFilter(SearchFilter searchFilter);
    SearchFilter getCurrentSearchFilter();

    List<String> getAuthorizeGroupList();

    String getProtectionPassword();

    String getBackgroundResource(Group group);
}
