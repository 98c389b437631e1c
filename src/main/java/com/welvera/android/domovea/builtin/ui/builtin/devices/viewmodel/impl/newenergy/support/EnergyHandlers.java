package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import android.content.Context;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyDisplayTypeEnum;

/**
 * Static factory only: being abstract and having a private constructor, this class is never
 * instantiated.
 */
public abstract class EnergyHandlers {

    private EnergyHandlers() {}

    /**
     * Renvoi un handler compatible avec le display type
     * @param device le device
     * @param serverTimeService le service de temps serveur
     * @param displayType le type
     * @param isProduction le device est en production
     * @param context le context
     * @return le handler approprié
     */
    public static EnergyHandler createHandlerFromDisplayType(Device device, ServerTimeService serverTimeService, EnergyDisplayTypeEnum displayType, boolean isProduction, Context context) {
        EnergyHandler handler;

        // Each display type maps to one handler class. A type outside these three throws
        // IllegalStateException, and a null displayType throws NullPointerException from the enum
        // switch.
        switch (displayType) {
            case VOLUME:
                handler = new VolumeEnergyHandler(device, serverTimeService, isProduction, context);
                break;
            case FLOW:
                handler = new FlowEnergyHandler(device, serverTimeService, isProduction, context);
                break;
            case FLOW_AND_VOLUME:
                handler = new FlowAndVolumeEnergyHandler(device, serverTimeService, isProduction, context);
                break;
            default:
                throw new IllegalStateException("Unsupport display type: " + displayType);
        }

        return handler;
    }
}
