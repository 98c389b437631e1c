/*
 * Builds a user-facing label for a device command from Android string resources, given the command
 * name and the text of its first parameter. getLocalizedCommand chooses a branch by the item type
 * of the DataObject, then compares the command name within that branch. Device metadata can supply
 * custom labels, units, zone names and front names that take the place of the resource text. The
 * private helpers resolveCustomZoneName and getSunTrackingStringWithValue, and the public
 * frontNameWithMetadata, build pieces of these labels. getDefaultWeekModelName and
 * getTimerCommandLabel stand apart from it. All methods are static, keep no state and need no call
 * order.
 */
package com.welvera.android.domovea.builtin.ui.common.automation.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.HeatingCoolingModeParamEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.shutter.PositionInclinaisonMode;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.utils.UnitEnum;
import com.welvera.open.client.enumerations.HVACMode;
import com.welvera.open.client.enumerations.PriorityState;

import java.util.Map;

/**
 * Utility to retrieve translated commands based on the device metadata
 *
 */
public class LocalizationUtils {

    /**
     * Used only to log a failed number parse in the inclination branch.
     */
    private static final String TAG = LocalizationUtils.class.getSimpleName();

    /**
     * Get the translated command name
     *
     * @param object the concerned device
     * @param commandname the command name
     * @param parameterValue The value of the first parameter of the command
     *
     * @return the localized command name
     */
    public static String getLocalizedCommand(Context context, DataObject object, String commandname, String parameterValue) {
        // Starts as an empty string, so a type or command name that no branch matches returns ""
        // and not null.
        String localizedCommdName = "";
        // The numeric objectType picks the case. Inside each case the command name is tested
        // against CommandEnum local names in order, and only the first match sets the label.
        ItemTypeEnum type = ItemTypeEnum.getById(object.objectType);
        switch (type) {
            case BINARY_LIGHT:
            case DIMMABLE_LIGHT:
            case RELATIVE_DIMMABLE_LIGHT:
            case BINARY_OUTPUT:
            case RGB_LIGHT:
            case OTHER_OUTPUT:
                // parameterValue must not be null here, because equals is called on it. Only the
                // exact text "1" gives the turn-on label. "0", "true" or any other text gives
                // turn-off.
                if (commandname.equals(CommandEnum.SET_TARGET.localCommandName)) {
                    if (parameterValue.equals("1")) {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOn);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOff);
                    }
                } else if (commandname.equals(CommandEnum.DIMMABLELIGHT_SETLOADLEVELTARGET.localCommandName)) {
                    // The raw parameter text goes into the format unparsed and unchecked. For
                    // example, "50" fills set_dimming_value with "50".
                    localizedCommdName = String.format(context.getResources().getString(R.string.set_dimming_value), parameterValue);
                }
                break;
            case SHUTTER:
            case SHUTTER_BLIND:
            case EXTENDED_SHUTTER:
            case EXTENDED_SHUTTER_BLIND:
            case MIXED_SHUTTER:
            case MIXED_SHUTTER_BLIND:
            case OTHER_SHUTTER:
                // All seven shutter types share this branch. The cases that take no parameter
                // (open, close, stop) ignore parameterValue.
                if (commandname.equals(CommandEnum.SHUTTER_OPEN.localCommandName)) {
                    localizedCommdName = context.getResources().getString(R.string.open_key);
                } else if (commandname.equals(CommandEnum.SHUTTER_CLOSE.localCommandName)) {
                    localizedCommdName = context.getResources().getString(R.string.close_key);
                } else if (commandname.equals(CommandEnum.SHUTTER_STOP.localCommandName)) {
                    localizedCommdName = context.getResources().getString(R.string.stop_key);
                } else if (commandname.equals(CommandEnum.EXTENDEDSHUTTER_SETPOSITIONTARGET.localCommandName)) {
                    localizedCommdName = String.format(context.getResources().getString(R.string.set_position_value), parameterValue);
                } else if (commandname.equals(CommandEnum.EXTENDEDSHUTTER_AUTOMATION_ACTIVATION.localCommandName)) {
                    // Integer.valueOf throws NumberFormatException on non-numeric text, which ends
                    // the whole call. Only the value 1 means on, and every other integer means
                    // off.
                    if (Integer.valueOf(parameterValue) == 1) {
                        localizedCommdName = context.getResources().getString(R.string.timeprogram_cmd_shutter_automation_on);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.timeprogram_cmd_shutter_automation_off);
                    }
                } else if (commandname.equals(CommandEnum.EXTENDEDSHUTTERBLIND_SETINCLINATION.localCommandName)) {
                    // The label defaults to a percentage. It switches to degrees only for
                    // MIXED_SHUTTER_BLIND when the device metadata selects
                    // POSITION_PERCENT_INCLINATION_DEGREE and the value parses.
                    String unit = "%";
                    if (type.equals(ItemTypeEnum.MIXED_SHUTTER_BLIND)) {
                        PositionInclinaisonMode mode;
                        // Percent is the mode kept when the metadata has no mode key. The cast to
                        // Device on the next line assumes this object is a Device.
                        mode = PositionInclinaisonMode.POSITION_INCLINATION_PERCENT;
                        String modeString = ((Device) object).metadata.get(MetadataEnum.POSITION_INCLINATION_MODE.id);
                        if (modeString != null) {
                            mode = PositionInclinaisonMode.getByName(modeString);
                        }
                        if (mode.equals(PositionInclinaisonMode.POSITION_PERCENT_INCLINATION_DEGREE)) {
                            try {
                                float value;
                                // The parameter can carry several values joined by "|". Only the
                                // first one is converted, so "40|2" is read as 40.
                                if (parameterValue.contains("|")) {
                                    value = Float.parseFloat(parameterValue.split("\\|")[0]);
                                } else {
                                    value = Float.parseFloat(parameterValue);
                                }
                                // Scales a 0–100 percentage to 0–180 degrees, and the int cast
                                // cuts off the fraction. For example, "50" gives 90.0 and then
                                // "90", and "33.3" gives 59.94 and then "59".
                                int valueDegree = (int) (value * 1.8f);
                                parameterValue = String.valueOf(valueDegree);
                                unit = "\u00b0";
                            } catch (NumberFormatException nfe) {
                                Log.e(TAG, "Can't show degree value due to parsing error", nfe);
                            }
                        }
                    }
                    // unit becomes the degree sign only after a successful conversion, so the
                    // degree resource is used exactly in that case.
                    int resourceString = R.string.set_inclination_value;
                    if (unit.equals("\u00b0")) {
                        resourceString = R.string.set_inclination_degree_value;
                    }
                    localizedCommdName = String.format(context.getResources().getString(resourceString),
                            parameterValue);
                }
                break;
            case WEATHER_COMFORT:
                // Both enable commands parse the value as an integer. 1 means on, and anything
                // else means off.
                if (commandname.equals(CommandEnum.WEATHER_COMFORT_ST_SETENABLED.localCommandName)) {
                    if (Integer.valueOf(parameterValue) == 1) {
                        localizedCommdName = context.getResources().getString(R.string.timeprogram_cmd_suntracking_on);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.timeprogram_cmd_suntracking_off);
                    }
                } else if (commandname.equals(CommandEnum.WEATHER_COMFORT_SETENABLED.localCommandName)) {
                    if (Integer.valueOf(parameterValue) == 1) {
                        localizedCommdName = context.getResources().getString(R.string.timeprogram_cmd_weathercomfort_on);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.timeprogram_cmd_weathercomfort_off);
                    }
                } else if (commandname.equals(CommandEnum.WEATHER_COMFORT_ST_FRONT1.localCommandName)) {
                    // The label is the on/off prefix from getSunTrackingStringWithValue, which
                    // already ends with a space, followed by the front name. Each FRONTn command
                    // passes its own metadata name and index n−1. For example, FRONT2 passes
                    // WEATHER_COMFORT_FRONT_NAME_2 with index 1, which frontNameWithMetadata turns
                    // back into front number 2.
                    localizedCommdName = getSunTrackingStringWithValue(context, Integer.valueOf(parameterValue));
                    localizedCommdName += frontNameWithMetadata(context,
                            ((Device) object).metadata.get(MetadataEnum.WEATHER_COMFORT_FRONT_NAME_1.id), 0);
                } else if (commandname.equals(CommandEnum.WEATHER_COMFORT_ST_FRONT2.localCommandName)) {
                    localizedCommdName = getSunTrackingStringWithValue(context, Integer.valueOf(parameterValue));
                    localizedCommdName += frontNameWithMetadata(context,
                            ((Device) object).metadata.get(MetadataEnum.WEATHER_COMFORT_FRONT_NAME_2.id), 1);
                } else if (commandname.equals(CommandEnum.WEATHER_COMFORT_ST_FRONT3.localCommandName)) {
                    localizedCommdName = getSunTrackingStringWithValue(context, Integer.valueOf(parameterValue));
                    localizedCommdName += frontNameWithMetadata(context,
                            ((Device) object).metadata.get(MetadataEnum.WEATHER_COMFORT_FRONT_NAME_3.id), 2);
                } else if (commandname.equals(CommandEnum.WEATHER_COMFORT_ST_FRONT4.localCommandName)) {
                    localizedCommdName = getSunTrackingStringWithValue(context, Integer.valueOf(parameterValue));
                    localizedCommdName += frontNameWithMetadata(context,
                            ((Device) object).metadata.get(MetadataEnum.WEATHER_COMFORT_FRONT_NAME_4.id), 3);
                }
                break;
            case VENTILATION:
                // On/off for ventilation reuses the light turn-on and turn-off labels. Only "1"
                // means on.
                if (commandname.equals(CommandEnum.VENTILATION_SETTARGET.localCommandName)) {
                    if (parameterValue.equals("1")) {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOn);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOff);
                    }
                } else if (commandname.equals(CommandEnum.VENTILATION_SETSPEED.localCommandName)) {
                    // The speed is parsed to an int before formatting, so non-numeric text throws
                    // NumberFormatException instead of producing a label.
                    localizedCommdName = String.format(
                            context.getResources().getString(R.string.fan_speed_command_key),
                            Integer.parseInt(parameterValue));
                } else if (commandname.equals(CommandEnum.VENTILATION_STARTBOOST.localCommandName)) {
                    // A non-empty boost parameter is shown as it stands. Null, empty and the
                    // literal "CLBoostTimerLabelStart" all fall back to the built-in start-boost
                    // label.
                    if (parameterValue != null && parameterValue.length() > 0 && !"CLBoostTimerLabelStart".equals(parameterValue)) {
                        localizedCommdName = parameterValue;
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.start_boost_key);
                    }
                }
                break;
            case ECS_MODE_SELECTOR:
            case GLOBAL_MODE_SELECTOR:
            case THERMOSTAT:
            case HEATING_COOLING_THERMOSTAT:
            case GENERIC_THERMOSTAT_DEVICE:
            case MIXED_COMMAND_THERMOSTAT:
                if (commandname.equals(CommandEnum.THERMOSTAT_SETTARGETMODE.localCommandName)) {
                    // Any value other than Comfort, Economy or Standby, including an unknown one,
                    // gets the building-protection label. The += adds to the starting empty
                    // string, so it acts like plain assignment.
                    int parameterAsInt = Integer.valueOf(parameterValue);
                    if (parameterAsInt == HVACMode.Comfort.getValue()) {
                        localizedCommdName += context.getResources().getString(R.string.set_comfort_mode);
                    } else if (parameterAsInt == HVACMode.Economy.getValue()) {
                        localizedCommdName += context.getResources().getString(R.string.set_economy_mode);
                    } else if (parameterAsInt == HVACMode.Standby.getValue()) {
                        localizedCommdName += context.getResources().getString(R.string.set_standby_mode);
                    } else {
                        localizedCommdName += context.getResources().getString(R.string.set_building_protection_mode);
                    }
                } else if (commandname.equals(CommandEnum.HEATINGCOOLINGTHERMOSTAT_SETHEATINGCOOLINGMODE.localCommandName)) {
                    // Only the HEATING id gives the heating label, and every other integer gives
                    // the cooling label.
                    if (Integer.valueOf(parameterValue) == HeatingCoolingModeParamEnum.HEATING.id) {
                        localizedCommdName = context.getResources().getString(R.string.label_heatingCooling_action_modeChaud);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.label_heatingCooling_action_modeFroid);
                    }
                } else if (commandname.equals(CommandEnum.GLOBALMODESELECTOR_SETTARGET.localCommandName)) {
                    if (parameterValue.equals("1")) {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOn);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOff);
                    }
                } else if (commandname.equals(CommandEnum.ECSMODESELECTOR_DEROGATE.localCommandName)) {
                    localizedCommdName = context.getResources().getString(R.string.ecs_button_restart_key);
                } else if (commandname.equals(CommandEnum.ECSMODESELECTOR_SETPRIORITYSTATETARGET.localCommandName)) {
                    // EndPriority maps to the auto label, and any other priority value maps to
                    // off.
                    if (Integer.valueOf(parameterValue) == PriorityState.EndPriority.getValue()) {
                        localizedCommdName = context.getResources().getString(R.string.ecs_button_auto_key);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.ecs_button_off_key);
                    }
                } else if (commandname.equals("SetTargetComfortSetpoint")) {
                    String[] parameters = parameterValue.split("\\|");
                    if (parameters.length == 2) {
                        //First parameter contains nothing interesting
                        String value = parameters[1];
                        // Float.valueOf throws NumberFormatException on bad text. In the Celsius
                        // case tempValue is not used again, because the label shows the original
                        // text.
                        float tempValue = Float.valueOf(value);
                        String valueUnit = null;
                        // The temperature unit comes from metadata through UnitEnum. When the key
                        // is absent, valueUnit stays null and Celsius is assumed.
                        if (((Device) object).metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id)) {
                            valueUnit = UnitEnum.getByKey(((Device) object).metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit;
                        }
                        String unit = "\u00b0C";
                        if (valueUnit != null && valueUnit.equals("\u00b0F")) {
                            unit = "\u00b0F";
                            // Celsius to Fahrenheit is F = C × 9 / 5 + 32. For example, 21 becomes
                            // 69.8, which is formatted to one decimal and then has '.' swapped for
                            // ',' to give "69,8".
                            tempValue = (float) (tempValue * 9.0 / 5.0) + 32.0f;
                            String roundTempString = String.format("%.1f", tempValue);
                            value = roundTempString.replace('.', ',');
                        }
                        // The value and unit are joined with no space before formatting. For
                        // example, parameter "x|21.5" with no unit metadata gives "21.5°C".
                        localizedCommdName += String.format(context.getResources().getString(R.string.set_setpoint_value), String.format("%s%s", value, unit));
                    }
                }
                break;
            case PULSE_BUTTON:
                if (commandname.equals(CommandEnum.PULSEBUTTON_PULSE.localCommandName)) {
                    // A custom on-label stored in the device metadata takes priority. Only a
                    // missing entry falls back to the resource, while an empty stored label is
                    // returned as it is.
                    localizedCommdName = ((Device) object).metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_ON.id);
                    if (localizedCommdName == null) {
                        localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_on);
                    }
                }
                break;
            case PUSH_BUTTON:
                if (commandname.equals(CommandEnum.PUSHBUTTON_SETTARGET.localCommandName)) {
                    if (parameterValue.equals("1")) {
                        // "1" reads the custom on-label and anything else reads the custom
                        // off-label. Each one falls back to its own resource when its metadata
                        // entry is missing.
                        localizedCommdName = ((Device) object).metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_ON.id);
                        if (localizedCommdName == null) {
                            localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_on);
                        }
                    } else {
                        localizedCommdName = ((Device) object).metadata.get(MetadataEnum.CUSTOM_BUTTON_LABEL_OFF.id);
                        if (localizedCommdName == null) {
                            localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_off);
                        }
                    }
                }
                break;
            case SCENE:
                if (commandname.equals(CommandEnum.SCENE_LAUNCH.localCommandName)) {
                    localizedCommdName = context.getResources().getString(R.string.label_scene_action_launch);
                }
                break;
            case ALARM_CONTROL:
            case GLOBAL_ALARM_CONTROL:
            case ALARM_ZONE:
                // The legacy alarm command and the zone command both treat only "1" as armed.
                if (commandname.equals(CommandEnum.ALARMCONTROLOLD_SETALARMTARGET.localCommandName)) {
                    if (parameterValue.equals("1")) {
                        localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_on);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_off);
                    }
                } else if (commandname.equals(CommandEnum.ALARMZONE_SETALARMTARGET.localCommandName)) {
                    if (parameterValue.equals("1")) { //armed
                        localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_on);
                    } else { //disarmed
                        localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_off);
                    }
                } else if (commandname.equals(CommandEnum.ALARMCONTROL_SETALARMGROUPTARGET.localCommandName)) {
                    // The group alarm parameter is either a single flag ("1" or other) or
                    // "zone|target". Three or more parts set no label.
                    String[] parameters = parameterValue.split("\\|");
                    if (parameters.length == 1) { //boolean
                        if (parameterValue.equals("1")) {
                            localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_on);
                        } else {
                            localizedCommdName = context.getResources().getString(R.string.label_pushButton_action_off);
                        }
                    } else if (parameters.length == 2) {
                        String zone = parameters[0];
                        String target = parameters[1];
                        // The resolver maps resource names to string ids. It is built only in this
                        // branch because only resolveCustomZoneName needs it.
                        ResourceIdByNameResolver resourceIdByNameResolver = new ResourceIdByNameResolver(context);
                        String customZoneName = null;
                        // Zones "1" to "4" read their matching ALARM_NAME_Gn metadata. Any other
                        // zone leaves customZoneName null, so the raw zone text appears in the
                        // label.
                        if ("1".equals(zone)) {
                            customZoneName = resolveCustomZoneName(context, resourceIdByNameResolver, object, MetadataEnum.ALARM_NAME_G1);
                        } else if ("2".equals(zone)) {
                            customZoneName = resolveCustomZoneName(context, resourceIdByNameResolver, object, MetadataEnum.ALARM_NAME_G2);
                        } else if ("3".equals(zone)) {
                            customZoneName = resolveCustomZoneName(context, resourceIdByNameResolver, object, MetadataEnum.ALARM_NAME_G3);
                        } else if ("4".equals(zone)) {
                            customZoneName = resolveCustomZoneName(context, resourceIdByNameResolver, object, MetadataEnum.ALARM_NAME_G4);
                        }
                        // Any target other than "1" formats the stop-alarm label. For example,
                        // "2|1" with no custom name gives start_alarm_zone filled with "2".
                        if (target.equals("1")) { //armed
                            if (customZoneName == null) {
                                localizedCommdName = String.format(context.getResources().getString(R.string.start_alarm_zone), zone);
                            } else {
                                localizedCommdName = String.format(context.getResources().getString(R.string.start_alarm_zone), customZoneName);
                            }
                        } else { //disarmed
                            if (customZoneName == null) {
                                localizedCommdName = String.format(context.getResources().getString(R.string.stop_alarm_zone), zone);
                            } else {
                                localizedCommdName = String.format(context.getResources().getString(R.string.stop_alarm_zone), customZoneName);
                            }
                        }
                    }
                }
                break;
            case PRIORITY:
                if (commandname.equals(CommandEnum.PRIORITY_SETPRIORITYSTATETARGET.localCommandName)) {
                    // EndPriority uses the custom end label or the cancel resource. Every other
                    // value uses the custom begin label or the start resource.
                    if (Integer.valueOf(parameterValue) == PriorityState.EndPriority.getValue()) {
                        localizedCommdName = ((Device) object).metadata.get(MetadataEnum.CUSTOM_ENDPRIORITY_LABEL.id);
                        if (localizedCommdName == null) {
                            localizedCommdName = context.getResources().getString(R.string.label_priority_action_cancel);
                        }
                    } else {
                        localizedCommdName = ((Device) object).metadata.get(MetadataEnum.CUSTOM_BEGINPRIORITY_LABEL.id);
                        if (localizedCommdName == null) {
                            localizedCommdName = context.getResources().getString(R.string.label_priority_action_start);
                        }
                    }
                }
                break;
            case AUDIO_ZONE:
                // On/off for audio zones reuses the light labels, and only "1" means on.
                if (commandname.equals(CommandEnum.AUDIOZONE_SETTARGET.localCommandName)) {
                    if (parameterValue.equals("1")) {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOn);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOff);
                    }
                } else if (commandname.equals(CommandEnum.AUDIOZONE_SETMUTE.localCommandName)) {
                    if (parameterValue.equals("1")) {
                        localizedCommdName = context.getResources().getString(R.string.label_audioZone_label_mute);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.label_audioZone_label_unmute);
                    }
                } else if (commandname.equals("SetVolumeTarget")) {
                    localizedCommdName = String.format(context.getResources().getString(R.string.set_volume), parameterValue);
                }
                break;
            case GROUP:
                // Groups accept both light-style on/off commands and shutter-style open/close/stop
                // commands, using the same labels as those types.
                if (commandname.equals(CommandEnum.SET_TARGET.localCommandName)) {
                    if (parameterValue.equals("1")) {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOn);
                    } else {
                        localizedCommdName = context.getResources().getString(R.string.label_binaryLight_action_turnOff);
                    }
                } else if (commandname.equals(CommandEnum.SHUTTER_OPEN.localCommandName)) {
                    localizedCommdName = context.getResources().getString(R.string.open_key);
                } else if (commandname.equals(CommandEnum.SHUTTER_CLOSE.localCommandName)) {
                    localizedCommdName = context.getResources().getString(R.string.close_key);
                } else if (commandname.equals(CommandEnum.SHUTTER_STOP.localCommandName)) {
                    localizedCommdName = context.getResources().getString(R.string.stop_key);
                }
                break;
            case SEQUENCE:
                // Sequences are matched on the literal names "Running", "Finished" and "Paused".
                // Any other name returns "".
                if (commandname.equals("Running")) {
                    localizedCommdName = context.getResources().getString(R.string.sequences_launch_key);
                } else if (commandname.equals("Finished")) {
                    localizedCommdName = context.getResources().getString(R.string.sequences_stop_key);
                } else if (commandname.equals("Paused")) {
                    localizedCommdName = context.getResources().getString(R.string.sequences_suspend_key);
                }
                break;
            case GENERIC_DEVICE:
                // The label is the generic command resource, then the parameter and then the
                // metadata unit, each after a space. For example, "22" with unit "W" gives
                // "<label> 22 W". The unit is added only when a parameter is present.
                String unit = ((Device) object).metadata.get(MetadataEnum.UNIT.id);
                localizedCommdName = context.getResources().getString(R.string.generic_device_command);
                if (parameterValue != null) {
                    localizedCommdName += " " + parameterValue;
                    if (unit != null) {
                        localizedCommdName += " " + unit;
                    }
                }
                break;
            default:
                break;
        }
        return localizedCommdName;
    }

    /**
     * Returns the stored zone name, or null when the metadata has no entry for this zone. When the
     * stored name equals the enum's localName, it is lowercased and used as a string resource
     * name, and that resource's text is returned instead. The equals is called on localName, so a
     * null stored name simply fails the comparison and is not dereferenced.
     */
    private static String resolveCustomZoneName(Context ctx, ResourceIdByNameResolver resourceIdByNameResolver, DataObject dataObject, MetadataEnum metadataEnum) {
        String customZoneName = ((Device) dataObject).metadata.get(metadataEnum.id);
        if (metadataEnum.localName.equals(customZoneName)) {
            int resId = resourceIdByNameResolver.getStringIdByName(customZoneName.toLowerCase());
            customZoneName = ctx.getString(resId);
        }
        return customZoneName;
    }

    /**
     * Get the localized name of the default week timeprogram
     *
     * @param currentName current name of the timeprogram
     * @return localized name
     */
    public static String getDefaultWeekModelName(Context context, String currentName) {
        // Only the exact name "_defaultweek" is replaced by the localized default-week label. Any
        // other name, null included, is returned unchanged.
        return "_defaultweek".equals(currentName) ? context.getResources().getString(R.string.time_program_defaulweek_key) : currentName;
    }

    /**
     * The trailing space lets the caller append the front name directly. Only the value 1 selects
     * the on text, and every other integer selects off.
     */
    private static String getSunTrackingStringWithValue(Context context, int value) {
        return (value == 1) ? context.getResources().getString(R.string.timeprogram_cmd_suntracking_frontx_on) + " " : context.getResources().getString(R.string.timeprogram_cmd_suntracking_frontx_off) + " ";
    }

    /**
     * Turns a zero-based index into a front number and returns the given name unless it is null,
     * empty, or equal to "CLFrontName" followed by that number. For example, index 2 treats
     * "CLFrontName3" as unset and returns the default name for front 3.
     */
    public static String frontNameWithMetadata(Context context, String value, Integer index) {
        // index is auto-unboxed, so a null index throws NullPointerException here.
        Integer frontNumber = index + 1;
        if (value != null && value.length() > 0) {
            String defaultValue = "CLFrontName" + frontNumber.toString();
            if (!value.equals(defaultValue)) {
                return value;
            }
        }
        // Front numbers 1 to 4 get their own default resource. Any other number, such as from a
        // negative or large index, gets the front-1 default.
        switch (frontNumber) {
            case 1:
                value = context.getResources().getString(R.string.builtin_default_front_name1);
                break;
            case 2:
                value = context.getResources().getString(R.string.builtin_default_front_name2);
                break;
            case 3:
                value = context.getResources().getString(R.string.builtin_default_front_name3);
                break;
            case 4:
                value = context.getResources().getString(R.string.builtin_default_front_name4);
                break;
            default:
                value = context.getResources().getString(R.string.builtin_default_front_name1);
                break;
        }
        return value;
    }

    /**
     * Returns the metadata start label for a timer when it is set. A missing or empty label, or
     * one of the four fixed literal values checked below, gives the built-in start-timer resource
     * instead.
     */
    public static String getTimerCommandLabel(Resources resources, Map<Integer, String> metadataMap) {
        String commandName = metadataMap.get(MetadataEnum.CUSTOM_LABEL_START.id);
        if (commandName != null && commandName.length() > 0
                && !"BOCustomLabelStart".equals(commandName) && !"BLCustomLabelStart".equals(commandName)
                && !"DLCustomLabelStart".equals(commandName) && !"RDCustomLabelStart".equals(commandName)) {
            return commandName;
        }
        return resources.getString(R.string.builtin_start_timer);
    }
}
