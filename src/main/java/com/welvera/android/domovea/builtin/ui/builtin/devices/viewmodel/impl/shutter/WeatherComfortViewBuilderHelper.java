/*
 * Builds the button configurations for a shutter's sun-tracking and weather-comfort controls, and
 * reads its number of fronts from the device metadata. Each getter pairs an icon and a localized
 * label with a Runnable. When the button fires, that Runnable turns the device into an identifier
 * and sends an enable or disable command through the shared command service. A new configuration
 * object is created on every call, so callers get no shared instance.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shutter;

import android.content.res.Resources;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.shutter.CommandWeatherComfort;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.common.support.view.weathercomfort.ShadeTracking;

public class WeatherComfortViewBuilderHelper {
    private final Device dataObject;

    private final CommandService commandService;
    private final StatusService statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker imageWorker;
    private final Resources resources;

    /**
     * Keeps the references as given; the device is not read until a button runs or numberOfFronts
     * is called.
     */
    public WeatherComfortViewBuilderHelper(final Device theConnectedObject, final CommandService commandService,
                                           final StatusService statusService, final StatusSubsetListenerImpl statusListener,
                                           final InAppBitmapWorker imageWorker, final Resources resources) {
        this.dataObject = theConnectedObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }

    public UIButtonCommandConf getShadeTrackingActivateCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_b_shadetracking_active, resources.getString(R.string.builtin_activate_short), new Runnable() {
            @Override
            public void run() {
                // The identifier is parsed from the device when the button runs, not when the
                // configuration is built; true switches sun tracking on.
                CommandWeatherComfort.setSunTrackingEnabled(commandService, BaseIdentifier.parse(dataObject), true);
            }
        });
    }

    public UIButtonCommandConf getShadeTrackingDeactivateCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_b_shadetracking_unactive, resources.getString(R.string.builtin_desactivate_short), new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setSunTrackingEnabled(commandService, BaseIdentifier.parse(dataObject), false);
            }
        });
    }

    public UIButtonCommandConf getShadeTrackingPartialCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_b_shadetracking_partially, resources.getString(R.string.builtin_suntracking_partial_activation), new Runnable() {
            @Override
            public void run() {
                // Sends the same disabling command as the deactivate button; only the icon and
                // label differ.
                CommandWeatherComfort.setSunTrackingEnabled(commandService, BaseIdentifier.parse(dataObject), false);
            }
        });
    }

    public UIButtonCommandConf getWeatherComfortDeactivateCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_b_weathercomfort_unactive, resources.getString(R.string.builtin_desactivate_short), new Runnable() {
            @Override
            public void run() {
                // Uses the weather-comfort command rather than the sun-tracking one used by the
                // buttons above.
                CommandWeatherComfort.setWeatherComfortEnabled(commandService, BaseIdentifier.parse(dataObject), false);
            }
        });
    }

    public UIButtonCommandConf getWeatherComfortActivateCommand() {
        return new UIClickableButtonCommandConf(R.drawable.builtin_b_weathercomfort_active, resources.getString(R.string.builtin_activate_short), new Runnable() {
            @Override
            public void run() {
                CommandWeatherComfort.setWeatherComfortEnabled(commandService, BaseIdentifier.parse(dataObject), true);
            }
        });
    }

    //region Helper for statusPartView
    public static class StatusPartViewHolder {
        /**
         * Plain holder with public fields that the caller assigns; nothing in this class fills
         * them.
         */
        public ImageView windImageView, frostImageView;
        public ShadeTracking shadeTracking;
    }
    //endregion

    //region Metadata accessor
    public Integer numberOfFronts() {
        // A missing key leads to 0, and a stored value such as "3" leads to 3.
        String numberOfFrontsString = dataObject.metadata.get(MetadataEnum.WEATHER_COMFORT_NUMBER_OF_FRONTS.id);
        final Integer numberOfFronts;
        if (numberOfFrontsString != null) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
            // caught here.
            numberOfFronts = Integer.parseInt(numberOfFrontsString);
        } else {
            numberOfFronts = null;
        }
        // Absent metadata is reported as 0 rather than null, so callers can use the result
        // directly as a count.
        return numberOfFronts == null ? 0 : numberOfFronts;
    }
    //endregion
}
