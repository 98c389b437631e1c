/*
 * Picks and loads icons and backgrounds for data objects into views. Two static switch tables map
 * an item type to a default drawable, a small set and a big builtin set, and both throw for
 * unlisted types. The load methods first try an embedded drawable whose name is resolved from the
 * icon path, optionally with a prefix. When none is found, the default image is shown and the icon
 * path is then handed to the resource worker together with the displayed bitmap. Group backgrounds
 * follow the same resolve-then-fallback order, but without a default image.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.tools;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class IconUtils {

    /**
     * Loads drawables by resource id into views, both the default and any matched embedded
     * drawable.
     */
    private final InAppBitmapWorker imageWorker;
    /**
     * Turns a name into a drawable id; throughout this class an id of 0 is treated as no match.
     */
    private final ResourceIdByNameResolver resourceIdByNameResolver;
    /**
     * Fallback loader, used whenever the path names no embedded drawable.
     */
    private final DomoveaResourceWorker resourceWorker;

    /**
     * Stores the three collaborators as given. No argument is checked for null, so a null one
     * fails only when it is first used.
     */
    public IconUtils(InAppBitmapWorker imageWorker, DomoveaResourceWorker resourceWorker , ResourceIdByNameResolver drawableIdNameResolver) {

        this.imageWorker = imageWorker;
        this.resourceIdByNameResolver = drawableIdNameResolver;
        this.resourceWorker = resourceWorker;
    }

    /**
     * Small icon table. A null objectType throws NullPointerException at the switch. Unlisted
     * types throw IllegalStateException. The initial 0 is never returned, because every path
     * either assigns a drawable or throws.
     */
    public static int getDefaultImageId(ItemTypeEnum objectType) {

        int defaultImageId = 0;
        // For example, RELATIVE_DIMMABLE_LIGHT gets the DIMMABLE_LIGHT drawable by falling
        // through. SCENE and SEQUENCE name the same drawable in separate cases, so either one can
        // be changed without touching the other.
        switch (objectType) {
            case BINARY_LIGHT:
                defaultImageId = R.drawable.l0_b_a_000_2;
                break;
            case DIMMABLE_LIGHT:
            case RELATIVE_DIMMABLE_LIGHT:
                defaultImageId = R.drawable.l0_b_a_000_1;
                break;
            case THERMOSTAT:
            case HEATING_COOLING_THERMOSTAT:
            case MIXED_COMMAND_THERMOSTAT:
            case GENERIC_THERMOSTAT_DEVICE:
                defaultImageId = R.drawable.l0_b_d_000_5;
                break;
            case ATC_THERMOSTAT:
                defaultImageId = R.drawable.l0_b_d_000_7;
                break;
            case ECS_MODE_SELECTOR:
                defaultImageId = R.drawable.l0_b_d_0002;
                break;
            case GLOBAL_MODE_SELECTOR:
                defaultImageId = R.drawable.l0_b_d_000_4;
                break;
            case PULSE_ELECTRIC_METER:
            case ELECTRIC_METER:
            case SUB_ELECTRIC_METER:
            case PRODUCTION_ELECTRIC_METER:
            case ELECTRICAL_ENERGY:
                defaultImageId = R.drawable.l0_b_f_000_1;
                break;
            case ELECTRICAL_POWER:
                defaultImageId = R.drawable.l0_b_f_000_2;
                break;
            case AUDIO_ZONE:
                defaultImageId = R.drawable.l0_b_i_000_1;
                break;
            case BINARY_OUTPUT:
                defaultImageId = R.drawable.l0_b_b_000_1;
                break;
            case OTHER_OUTPUT:
                defaultImageId = R.drawable.l0_b_b_000_2;
                break;
            case SCENE:
                defaultImageId = R.drawable.l0_b_e_000_1;
                break;
            case BINARY_SENSOR:
                defaultImageId = R.drawable.l0_b_g_000_1;
                break;
            case CO2_SENSOR:
                defaultImageId = R.drawable.l0_b_g_000_2;
                break;
            case HUMIDITY_SENSOR:
                defaultImageId = R.drawable.l0_b_g_000_3;
                break;
            case LUMINOSITY_SENSOR:
                defaultImageId = R.drawable.l0_b_g_000_4;
                break;
            case RAIN_SENSOR:
                defaultImageId = R.drawable.l0_b_g_000_5;
                break;

            case TEMPERATURE_SENSOR:
                defaultImageId = R.drawable.l0_b_d_000_2;
                break;
            case WEATHER_STATION:
                defaultImageId = R.drawable.l0_b_g_000_6;
                break;
            case WIND_SPEED_SENSOR:
                defaultImageId = R.drawable.l0_b_g_000_7;
                break;

            // Cameras use the same video picture here as in the builtin table.
            case IP_CAMERA:
            case SIP_CAMERA:
            case PTZ_CAMERA:
                defaultImageId = R.drawable.pic_video;
                break;
            case GLOBAL_ALARM_CONTROL:
                defaultImageId = R.drawable.l0_b_h_000_4;
                break;
            case SEQUENCE:
                defaultImageId = R.drawable.l0_b_e_000_1;
                break;
            case SHUTTER:
            case EXTENDED_SHUTTER:
            case EXTENDED_SHUTTER_BLIND:
            case SHUTTER_BLIND:
            case MIXED_SHUTTER:
            case OTHER_SHUTTER:
                defaultImageId = R.drawable.l0_b_c_000_1;
                break;
            case MIXED_SHUTTER_BLIND:
                defaultImageId = R.drawable.l0_b_c_000_2;
                break;
            case ALARM_CONTROL:
                defaultImageId = R.drawable.l0_b_h_000_2;
                break;

            case ALARM_ZONE:
                defaultImageId = R.drawable.l0_b_h_000_3;
                break;
            case ALARM_SENSOR:
                defaultImageId = R.drawable.l0_b_h_000_1;
                break;
            case PRIORITY:
                defaultImageId = R.drawable.l0_b_i_000_2;
                break;
            case SHORTCUT:
            case GROUP:
                defaultImageId = R.drawable.l0_a_a_0001;
                break;
            case RGB_LIGHT:
                defaultImageId = R.drawable.l0_b_a_000_3;
                break;
            case DEAD_MAN_BUTTON:
                defaultImageId = R.drawable.l0_b_j_000_2;
                break;
            case PUSH_BUTTON:
                defaultImageId = R.drawable.l0_b_j_000_1;
                break;
            case PULSE_BUTTON:
                defaultImageId = R.drawable.l0_b_j_000_3;
                break;
            case GENERIC_DEVICE:
                defaultImageId = R.drawable.l0_b_i_000_4;
                break;
            // HOUSE_STATUS likewise uses the same drawable in both tables.
            case HOUSE_STATUS:
                defaultImageId = R.drawable.housestatus_white_hs_unknown;
                break;
            case WEATHER_COMFORT:
                defaultImageId = R.drawable.l0_b_c_000_4;
                break;
            case WATER_METER:
                defaultImageId = R.drawable.l0_b_f_000_7;
                break;
            case GAS_METER:
                defaultImageId = R.drawable.l0_b_f_000_6;
                break;
            case MIXED_ELECTRIC_METER:
                defaultImageId = R.drawable.l0_b_f_000_5;
                break;
            case VENTILATION:
                defaultImageId = R.drawable.l0_b_d_000_6;
                break;
            // Reached by enum constants absent from the cases above; the message carries the
            // constant's name.
            default:
                throw new IllegalStateException("Unhandled data object type " + objectType);
        }
        return defaultImageId;
    }

    /**
     * Returns the default builtin image id based on object type.
     *
     * @param objectType the type of the data object
     * @return the drawable resource id
     */
    public static int getDefaultBuiltinImageId(ItemTypeEnum objectType) {

        // This table covers the same types as the small table, so a type that resolves there
        // resolves here too. A null type throws NullPointerException at the switch and an unlisted
        // one throws IllegalStateException, so 0 is never returned. Unlike the small table, the
        // four thermostat kinds that share one small icon each get their own big drawable here.
        int defaultImageId = 0;
        switch (objectType) {
            case BINARY_LIGHT:
                defaultImageId = R.drawable.builtin_big_l0_b_a_000_2;
                break;
            case DIMMABLE_LIGHT:
            case RELATIVE_DIMMABLE_LIGHT:
                defaultImageId = R.drawable.builtin_big_l0_b_a_000_1;
                break;
            case THERMOSTAT:
                defaultImageId = R.drawable.builtin_big_l0_b_d_0002;
                break;
            case HEATING_COOLING_THERMOSTAT:
                defaultImageId = R.drawable.builtin_big_l0_b_d_0006;
                break;
            case GENERIC_THERMOSTAT_DEVICE:
                defaultImageId = R.drawable.builtin_big_l0_b_d_000_5;
                break;
            case MIXED_COMMAND_THERMOSTAT:
                defaultImageId = R.drawable.builtin_big_l0_b_d_0004;
                break;
            case ATC_THERMOSTAT:
                defaultImageId = R.drawable.builtin_big_l0_b_d_000_7;
                break;
            case ECS_MODE_SELECTOR:
                defaultImageId = R.drawable.builtin_big_l0_b_d_0002;
                break;
            case PULSE_ELECTRIC_METER:
            case ELECTRIC_METER:
            case SUB_ELECTRIC_METER:
            case PRODUCTION_ELECTRIC_METER:
                defaultImageId = R.drawable.builtin_big_l0_b_f_000_1;
                break;
                // Separate case, but the same drawable as the four electric meters above.
                case ELECTRICAL_ENERGY:
                defaultImageId = R.drawable.builtin_big_l0_b_f_000_1;
                break;
            case WATER_METER:
                defaultImageId = R.drawable.builtin_big_l0_b_f_000_7;
                break;
            case GAS_METER:
                defaultImageId = R.drawable.builtin_big_l0_b_f_000_6;
                break;
            case MIXED_ELECTRIC_METER:
                defaultImageId = R.drawable.builtin_big_l0_b_f_000_5;
                break;
            case GLOBAL_MODE_SELECTOR:
                defaultImageId = R.drawable.builtin_big_l0_b_d_000_4;
                break;
            case ELECTRICAL_POWER:
                defaultImageId = R.drawable.builtin_big_l0_b_f_000_2;
                break;
            case AUDIO_ZONE:
                defaultImageId = R.drawable.builtin_big_l0_b_i_000_1;
                break;
            case PRIORITY:
                defaultImageId = R.drawable.builtin_big_l0_b_i_000_2;
                break;
            case BINARY_OUTPUT:
                defaultImageId = R.drawable.builtin_big_l0_b_b_000_1;
                break;
            case OTHER_OUTPUT:
                defaultImageId = R.drawable.builtin_big_l0_b_b_000_2;
                break;
            case SHORTCUT:
            case GROUP:
                defaultImageId = R.drawable.builtin_big_l0_a_a_0001;
                break;
            case SCENE:
                defaultImageId = R.drawable.builtin_big_l0_b_e_000_1;
                break;
            case ALARM_CONTROL:
                defaultImageId = R.drawable.builtin_big_l0_b_h_000_2;
                break;
            case ALARM_SENSOR:
                defaultImageId = R.drawable.builtin_big_l0_b_h_000_1;
                break;
            case BINARY_SENSOR:
                defaultImageId = R.drawable.builtin_big_l0_b_g_000_1;
                break;
            case CO2_SENSOR:
                defaultImageId = R.drawable.builtin_big_l0_b_g_000_2;
                break;
            case HUMIDITY_SENSOR:
                defaultImageId = R.drawable.builtin_big_l0_b_g_000_3;
                break;
            case LUMINOSITY_SENSOR:
                defaultImageId = R.drawable.builtin_big_l0_b_g_000_4;
                break;
            case RAIN_SENSOR:
                defaultImageId = R.drawable.builtin_big_l0_b_g_000_5;
                break;

            case TEMPERATURE_SENSOR:
                defaultImageId = R.drawable.builtin_big_l0_b_d_000_2;
                break;
            case WEATHER_STATION:
                defaultImageId = R.drawable.builtin_big_l0_b_g_000_6;
                break;
            case WIND_SPEED_SENSOR:
                defaultImageId = R.drawable.builtin_big_l0_b_g_000_7;
                break;
            case WEATHER_COMFORT:
                defaultImageId = R.drawable.builtin_big_l0_b_c_000_4;
                break;

            case IP_CAMERA:
            case SIP_CAMERA:
            case PTZ_CAMERA:
                defaultImageId = R.drawable.pic_video;
                break;
            case GLOBAL_ALARM_CONTROL:
                defaultImageId = R.drawable.builtin_big_l0_b_h_000_4;
                break;
            case SEQUENCE:
                defaultImageId = R.drawable.builtin_big_l0_b_e_000_1;
                break;
            case EXTENDED_SHUTTER:
            case EXTENDED_SHUTTER_BLIND:
            case SHUTTER:
            case MIXED_SHUTTER:
            case SHUTTER_BLIND:
            case OTHER_SHUTTER:
                defaultImageId = R.drawable.builtin_big_l0_b_c_000_1;
                break;
            case MIXED_SHUTTER_BLIND:
                defaultImageId = R.drawable.builtin_big_l0_b_c_000_2;
                break;
            case VENTILATION:
                defaultImageId = R.drawable.builtin_big_l0_b_d_000_6;
                break;
            case ALARM_ZONE:
                defaultImageId = R.drawable.builtin_big_l0_b_h_000_3;
                break;
            case GENERIC_DEVICE:
                defaultImageId = R.drawable.builtin_big_l0_b_i_000_4;
                break;
            case RGB_LIGHT:
                defaultImageId = R.drawable.builtin_big_l0_b_a_000_3;
                break;
            case DEAD_MAN_BUTTON:
                defaultImageId = R.drawable.builtin_big_l0_b_j_000_2;
                break;
            case PUSH_BUTTON:
                defaultImageId = R.drawable.builtin_big_l0_b_j_000_1;
                break;
            case PULSE_BUTTON:
                defaultImageId = R.drawable.builtin_big_l0_b_j_000_3;
                break;
            case HOUSE_STATUS:
                defaultImageId = R.drawable.housestatus_white_hs_unknown;
                break;
            default:
                throw new IllegalStateException("Unhandled data object type " + objectType);
        }
        return defaultImageId;
    }

    /**
     * The default comes from the small table, so an unlisted type throws here before any loading
     * starts.
     */
    public void asyncloadDataObjectIcon(DataObject dataObject, ImageView imageView) {
        // ItemTypeEnum.getById turns the stored type into the enum, and a null result would throw
        // at the switch. The null prefix passed here becomes empty.
        asyncloadDataObjectIcon(dataObject.iconPath, getDefaultImageId(ItemTypeEnum.getById(dataObject.objectType)),
                imageView, null);
    }

    /**
     * The caller's default skips the type table, so any object type works here, including ones
     * neither table lists.
     */
    public void asyncloadDataObjectIcon(DataObject dataObject, int defaultIconId, ImageView imageView) {
        asyncloadDataObjectIcon(dataObject.iconPath, defaultIconId, imageView, null);
    }

    /**
     * Loads the embedded drawable matching the prefixed iconPath. If there is none, the default
     * image is shown first and the icon is then loaded through the resource worker.
     *
     * @param iconPath       path of the icon, or null / empty to show the default image
     * @param defaultImageId drawable shown when no embedded drawable matches
     * @param imageView      the view receiving the image
     * @param fileNamePrefix prefix added to iconPath when resolving the embedded drawable
     */
    public void asyncloadDataObjectIcon(final String iconPath, int defaultImageId, final ImageView imageView, String fileNamePrefix) {

        // Without this, string concatenation would put the text "null" in front of the path.
        fileNamePrefix = fileNamePrefix == null ? "" : fileNamePrefix;

        // A null or empty path shows only the default; neither the resolver nor the resource
        // worker is consulted.
        if (iconPath == null || iconPath.length() == 0) {
            // load default bitmap
            imageWorker.loadImage(defaultImageId, imageView);
        } else {

            // Example: prefix "builtin_big_" and path "lamp" resolve the name "builtin_big_lamp";
            // with no prefix the name is just "lamp".
            int identifier = resourceIdByNameResolver.resolveDrawable(fileNamePrefix
                    + iconPath);
            // A match is shown directly, and the default never appears.
            if (identifier != 0) {
                imageWorker.loadImage(identifier, imageView);
            } else {
                // The Runnable passed with the default starts the resource load. It reads the
                // view's drawable, so it relies on the default being displayed by then.
                imageWorker.loadImage(defaultImageId, imageView, new Runnable() {

                    @Override
                    public void run() {

                        // The current drawable is cast to BitmapDrawable, so a non-bitmap drawable
                        // throws ClassCastException and an empty view throws NullPointerException.
                        // The resource worker gets the unprefixed path, for example "lamp" rather
                        // than "builtin_big_lamp".
                        resourceWorker.loadResource(iconPath,imageView,(
                                (BitmapDrawable) imageView.getDrawable()).getBitmap());
                    }

                });
            }

        }

    }

    /**
     * Uses the big builtin table for the default and the "builtin_big_" prefix for the embedded
     * lookup; an unlisted type throws before any loading starts.
     */
    public void asyncloadDataObjectBuiltinIcon(DataObject dataObject, ImageView imageView) {
        asyncloadDataObjectIcon(dataObject.iconPath,
                getDefaultBuiltinImageId(ItemTypeEnum.getById(dataObject.objectType)), imageView,
                "builtin_big_");
    }

    public void asyncloadDataObjectBuiltinIcon(DataObject dataObject, int defaultIconId,
                                               ImageView imageView) {
        // Same prefix as above, but with the caller's default, so the type table is not consulted.
        asyncloadDataObjectIcon(dataObject.iconPath, defaultIconId, imageView, "builtin_big_");
    }

    /**
     * Load group background on corresponding view.
     *
     * @param backgroundPath path of the background; nothing is loaded when null or empty
     * @param view           of the imageView content to draw the background on
     * @param filterView     if any provided, set the background filter color on it
     * @param targetWidth    the width of the target view
     * @param targetHeight   the height of the target view
     */
    public void asyncloadGroupBackground(final String backgroundPath, final View view, View filterView, int targetWidth, int targetHeight) {

        // With no path, neither the view nor the filter view is touched.
        if (backgroundPath != null && backgroundPath.length() != 0) {

            if (filterView != null) {
                // The filter color is set before the image is resolved, whichever loading path
                // follows.
                filterView.setBackgroundResource(R.color.backgroundFilter);
            }

            // Background names get no prefix, unlike icon names.
            int identifier = resourceIdByNameResolver.resolveDrawable(backgroundPath);
            if (identifier != 0) {
                // Embedded backgrounds ignore targetWidth and targetHeight; only the resource path
                // below uses them.
                imageWorker.loadImage(identifier, view);
            } else {
                // The path and target size travel together in one IconIdAndTarget, and no default
                // background is shown before it loads.
                resourceWorker.loadResourceBackground(
                        new DomoveaResourceWorkerImpl.IconIdAndTarget(backgroundPath, targetWidth, targetHeight), view);
            }

        }

    }


}
