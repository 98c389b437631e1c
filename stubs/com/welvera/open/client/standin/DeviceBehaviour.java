// Stand-in for the devices the home server commands: how a device's properties change under an action.
package com.welvera.open.client.standin;

import java.util.Locale;
import java.util.Map;

final class DeviceBehaviour {

    private DeviceBehaviour() {
    }

    /** Commanded HVAC mode (1 comfort, 2 economy, 3 standby, 4 protection) to the reported mode (1, 3, 2, 4). */
    private static final int[] HVAC_STATUS_OF_COMMAND = { 0, 1, 3, 2, 4 };

    /**
     * Applies the action to the properties; false if the device does not know the action.
     */
    static boolean apply(int type, Map<String, String> p, Map<String, String> metadata, Map<String, String> memory,
                         String action, Map<Integer, String> params) {
        String p0 = params.get(0);
        if ("SetMetadata".equals(action)) {
            if (p0 == null) {
                return false;
            }
            metadata.put(p0, params.get(1));
            return true;
        }
        if ("SetTarget".equals(action) || "TurnOnOff".equals(action)) {
            if (p.containsKey("LoadLevel")) {
                boolean on = isOn(p0);
                p.put("PowerState", on ? "1" : "0");
                if (on) {
                    p.put("LoadLevel", memory.containsKey("LastLoadLevel") ? memory.get("LastLoadLevel") : "100");
                } else {
                    remember(p, memory);
                    p.put("LoadLevel", "0");
                }
                if (p.containsKey("RedValue")) {
                    rgbFromHsv(p);
                }
                return true;
            }
            if (p.containsKey("AlarmState") || p.containsKey("AlarmStatus")) {
                p.put(p.containsKey("AlarmState") ? "AlarmState" : "AlarmStatus", isOn(p0) ? "1" : "0");
                return true;
            }
            if (p.containsKey("State") && p.containsKey("StateG1")) {
                boolean on = isOn(p0);
                for (int g = 1; g <= 4; g++) {
                    p.put("StateG" + g, on ? "1" : "0");
                }
                updateGlobalAlarmState(p);
                return true;
            }
            if (p.containsKey("SystemState")) {
                // global mode selector: heating runs automatically or is stopped
                p.put("SystemState", isOn(p0) ? "0" : "6");
                p.put("PowerState", isOn(p0) ? "1" : "0");
                return true;
            }
            if (p.containsKey("BinaryState")) {
                p.put("BinaryState", isOn(p0) ? "1" : "0");
                return true;
            }
            if (p.containsKey("PowerState")) {
                p.put("PowerState", isOn(p0) ? "1" : "0");
                if (p.containsKey("TimerState") && !isOn(p0)) {
                    p.put("TimerState", "0");
                }
                return true;
            }
            if (p.containsKey("State")) {
                p.put("State", isOn(p0) ? "1" : "0");
                return true;
            }
            return false;
        }
        if ("SetAlarmTarget".equals(action)) {
            String key = p.containsKey("AlarmState") ? "AlarmState" : "AlarmStatus";
            p.put(key, isOn(p0) ? "1" : "0");
            return true;
        }
        if ("SetLoadLevelTarget".equals(action)) {
            int level = clamp(parse(p0, 0), 0, 100);
            p.put("LoadLevel", Integer.toString(level));
            p.put("PowerState", level > 0 ? "1" : "0");
            if (level > 0) {
                memory.put("LastLoadLevel", Integer.toString(level));
            }
            if (p.containsKey("RedValue")) {
                rgbFromHsv(p);
            }
            return true;
        }
        if (("StepUp".equals(action) || "StepDown".equals(action)) && p.containsKey("LoadLevel")) {
            int level = clamp(parse(p.get("LoadLevel"), 0) + ("StepUp".equals(action) ? 10 : -10), 0, 100);
            p.put("LoadLevel", Integer.toString(level));
            p.put("PowerState", level > 0 ? "1" : "0");
            if (p.containsKey("RedValue")) {
                rgbFromHsv(p);
            }
            return true;
        }
        if ("Stop".equals(action) && p.containsKey("LoadLevel")) {
            return true;
        }
        if ("SetTimerState".equals(action)) {
            p.put("TimerState", p0 == null ? "0" : p0);
            if ("1".equals(p0)) {
                p.put("PowerState", "1");
            }
            return true;
        }
        if ("SetTimerConfiguration".equals(action)) {
            p.put("TimerDuration", p0);
            p.put("TimerMode", params.get(1));
            return true;
        }
        // RGB lights: values 0-100, hue 0-360; -1 (the app's Color.WHITE) keeps a value as it is
        if ("SetRedValueTarget".equals(action) || "SetGreenValueTarget".equals(action) || "SetBlueValueTarget".equals(action)) {
            String key = action.substring(3, action.indexOf("ValueTarget")) + "Value";
            p.put(key, Integer.toString(clamp(parse(p0, 0), 0, 100)));
            hsvFromRgb(p);
            return true;
        }
        if ("SetRGBTarget".equals(action)) {
            setUnlessKept(p, "RedValue", p0, 100);
            setUnlessKept(p, "GreenValue", params.get(1), 100);
            setUnlessKept(p, "BlueValue", params.get(2), 100);
            hsvFromRgb(p);
            return true;
        }
        if ("SetHueValueTarget".equals(action)) {
            p.put("HueValue", Integer.toString(clamp(parse(p0, 0), 0, 360)));
            rgbFromHsv(p);
            return true;
        }
        if ("SetSaturationValue".equals(action)) {
            p.put("SaturationValue", Integer.toString(clamp(parse(p0, 0), 0, 100)));
            rgbFromHsv(p);
            return true;
        }
        if ("SetHSVTarget".equals(action)) {
            setUnlessKept(p, "HueValue", p0, 360);
            setUnlessKept(p, "SaturationValue", params.get(1), 100);
            if (params.get(2) != null && parse(params.get(2), 0) != -1) {
                int level = clamp(parse(params.get(2), 0), 0, 100);
                p.put("LoadLevel", Integer.toString(level));
                p.put("PowerState", level > 0 ? "1" : "0");
            }
            rgbFromHsv(p);
            return true;
        }
        // RGB presets: metadata RGBPreset1 to 6 as "red;green;blue" percentages
        if ("SetPreset".equals(action)) {
            String value = params.get(2) == null ? params.get(1)
                    : params.get(1) + ";" + params.get(2) + ";" + params.get(3);
            metadata.put("RGBPreset" + p0, value);
            return true;
        }
        if ("PlayPreset".equals(action)) {
            String preset = metadata.get("RGBPreset" + p0);
            String[] rgb = preset == null ? new String[0] : preset.split(";");
            if (rgb.length == 3) {
                p.put("RedValue", Integer.toString(clamp(parse(rgb[0], 0), 0, 100)));
                p.put("GreenValue", Integer.toString(clamp(parse(rgb[1], 0), 0, 100)));
                p.put("BlueValue", Integer.toString(clamp(parse(rgb[2], 0), 0, 100)));
                hsvFromRgb(p);
            }
            return true;
        }
        // shutters: position 0 (open) to 100 (closed); state 0 intermediate, 1 opened, 2 closed
        if (p.containsKey("CurrentPosition")) {
            if ("Open".equals(action) || "Close".equals(action)) {
                setPosition(p, "Open".equals(action) ? 0 : 100);
                return true;
            }
            if ("Stop".equals(action)) {
                return true;
            }
            if ("SetPositionTarget".equals(action)) {
                setPosition(p, clamp(parse(p0, 0), 0, 100));
                return true;
            }
            if ("PositionStepUp".equals(action) || "PositionStepDown".equals(action)) {
                int delta = parse(p.get("PositionStepDelta"), 10);
                setPosition(p, clamp(parse(p.get("CurrentPosition"), 0) + ("PositionStepUp".equals(action) ? -delta : delta), 0, 100));
                return true;
            }
            if ("SetPositionStepDelta".equals(action)) {
                p.put("PositionStepDelta", Integer.toString(clamp(parse(p0, 10), 1, 100)));
                return true;
            }
            if ("SetInclinationTarget".equals(action)) {
                p.put("CurrentInclination", Integer.toString(clamp(parse(p0, 0), 0, 100)));
                return true;
            }
            if ("StepUp".equals(action) || "StepDown".equals(action)) {
                p.put("CurrentInclination", Integer.toString(clamp(parse(p.get("CurrentInclination"), 0)
                        + ("StepUp".equals(action) ? -10 : 10), 0, 100)));
                return true;
            }
            if ("SetShutterAutomationActivation".equals(action)) {
                p.put("ShutterAutomationActivation", isOn(p0) ? "1" : "0");
                return true;
            }
        }
        if ("SetWeatherComfort".equals(action)) {
            p.put("WeatherComfort", isOn(p0) ? "1" : "0");
            return true;
        }
        if (action.startsWith("SetSunTracking")) {
            // fronts 1 to 4 as one character each in SunTrackingState, as the app reads and sends it:
            // T tracks the sun, F does not, X is a front the device does not have
            char[] fronts = (p.get("SunTrackingState") == null ? "XXXX" : p.get("SunTrackingState")).toCharArray();
            if ("SetSunTrackingAllFronts".equals(action)) {
                // one T or F per front, from the first; a front the device lacks stays X
                for (int i = 0; p0 != null && i < p0.length() && i < fronts.length; i++) {
                    if (fronts[i] != 'X' && (p0.charAt(i) == 'T' || p0.charAt(i) == 'F')) {
                        fronts[i] = p0.charAt(i);
                    }
                }
            } else if ("SetSunTracking".equals(action)) {
                for (int i = 0; i < fronts.length; i++) {
                    if (fronts[i] != 'X') {
                        fronts[i] = isOn(p0) ? 'T' : 'F';
                    }
                }
            } else {
                int front = "SetSunTrackingOnSpecificFront".equals(action) ? parse(p0, 1) - 1
                        : parse(action.substring("SetSunTrackingOnFront".length()), 1) - 1;
                String value = "SetSunTrackingOnSpecificFront".equals(action) ? params.get(1) : p0;
                if (front >= 0 && front < fronts.length && fronts[front] != 'X') {
                    fronts[front] = isOn(value) ? 'T' : 'F';
                }
            }
            p.put("SunTrackingState", new String(fronts));
            return true;
        }
        // thermostats
        if ("SetTargetMode".equals(action)) {
            int mode = parse(p0, 1);
            int status = mode >= 1 && mode <= 4 ? HVAC_STATUS_OF_COMMAND[mode] : mode;
            p.put("StatusHVACMode", Integer.toString(status));
            String setpoint = p.get("Setpoint" + status);
            if (setpoint != null) {
                p.put("StatusSetpoint", setpoint);
            }
            return true;
        }
        if ("DefaultSetPointStepUp".equals(action) || "DefaultSetPointStepDown".equals(action)) {
            // the default setpoint of the given mode (1 comfort, 2 economy, 3 standby, 4 protection), by whole degrees
            String[] keys = { null, "DefaultComfortSetpoint", "DefaultEcoSetpoint", "DefaultStandbySetpoint", "DefaultProtectionSetpoint" };
            int mode = parse(p0, 1);
            if (mode < 1 || mode > 4) {
                return false;
            }
            int value = parse(p.get(keys[mode]), 20) + (action.contains("StepUp") ? 1 : -1);
            p.put(keys[mode], Integer.toString(value));
            return true;
        }
        if ("SetPointStepUp".equals(action) || "SetPointStepDown".equals(action)) {
            double step = p.containsKey("SetpointStep") ? Double.parseDouble(p.get("SetpointStep")) : 0.5;
            double value = parseDouble(p.get("StatusSetpoint"), 20) + (action.contains("StepUp") ? step : -step);
            p.put("StatusSetpoint", String.format(Locale.US, "%.1f", value));
            p.put("Setpoint" + p.get("StatusHVACMode"), p.get("StatusSetpoint"));
            return true;
        }
        if ("SetTargetComfortSetpoint".equals(action)) {
            String[] parts = p0 == null ? new String[0] : p0.split("\\|");
            if (parts.length == 2) {
                p.put("Setpoint1", parts[1]);
                if ("1".equals(p.get("StatusHVACMode"))) {
                    p.put("StatusSetpoint", parts[1]);
                }
            }
            return true;
        }
        if ("SetHeatingCoolingMode".equals(action)) {
            p.put("HeatingCoolingMode", p0);
            return true;
        }
        // hot water, priority
        if ("SetPriorityStateTarget".equals(action)) {
            p.put("PriorityState", p0);
            return true;
        }
        if ("Derogate".equals(action)) {
            p.put("ECSSystemState", "1");
            p.put("State", "1");
            return true;
        }
        // global mode selector
        if ("SelectZone".equals(action)) {
            p.put("SelectedZone", p0);
            return true;
        }
        // ventilation
        if ("SetVentilationSpeed".equals(action)) {
            p.put("VentilationSpeed", p0);
            return true;
        }
        if ("StartBoost".equals(action)) {
            p.put("BoostState", "1");
            if (p0 != null) {
                p.put("BoostSpeed", p0);
            }
            return true;
        }
        if ("SetBoostSpeed".equals(action)) {
            // the speed of the next boost, kept with the device's settings where the app reads it
            metadata.put("BoostSpeed", p0);
            return true;
        }
        // audio zone
        if ("SetVolumeTarget".equals(action)) {
            p.put("Volume", Integer.toString(clamp(parse(p0, 0), 0, 100)));
            return true;
        }
        if ("StepUp".equals(action) || "StepDown".equals(action)) {
            if (p.containsKey("Volume")) {
                p.put("Volume", Integer.toString(clamp(parse(p.get("Volume"), 0) + ("StepUp".equals(action) ? 5 : -5), 0, 100)));
                return true;
            }
            return false;
        }
        if ("SetMute".equals(action)) {
            p.put("Mute", isOn(p0) ? "1" : "0");
            return true;
        }
        if ("NextSource".equals(action) || "PreviousSource".equals(action)) {
            int count = parse(p.get("SourceCount"), 4);
            int source = (parse(p.get("Source"), 1) - 1 + ("NextSource".equals(action) ? 1 : count - 1)) % count + 1;
            p.put("Source", Integer.toString(source));
            return true;
        }
        // generic device
        if ("WriteValue".equals(action)) {
            p.put("ReadState", p0);
            return true;
        }
        // dead man button: moves while held, stops on release
        if ("Open".equals(action) || "Close".equals(action) || "Stop".equals(action)) {
            p.put("State", "Stop".equals(action) ? "0" : ("Open".equals(action) ? "1" : "2"));
            return true;
        }
        // energy meters: the dynamic boost of the flow gauge
        if ("DynamicBoost".equals(action)) {
            p.put("DynamicBoost", p0 == null ? "1" : p0);
            return true;
        }
        // commands that act outside the properties: scene, pulse, camera
        return "Launch".equals(action) || "Learn".equals(action) || "Pulse".equals(action) || "Refresh".equals(action)
                || "TakeCameraSnapshot".equals(action) || "Move".equals(action) || "Zoom".equals(action)
                || "GotoPreset".equals(action);
    }

    /** A global alarm control is enabled when all its groups are, partial when some are. */
    static void updateGlobalAlarmState(Map<String, String> p) {
        int on = 0;
        for (int g = 1; g <= 4; g++) {
            if ("1".equals(p.get("StateG" + g))) {
                on++;
            }
        }
        p.put("State", on == 0 ? "0" : (on == 4 ? "1" : "2"));
    }

    /** Sets the property to the value, from 0 to max; -1 leaves it as it is. */
    private static void setUnlessKept(Map<String, String> p, String key, String value, int max) {
        if (parse(value, 0) != -1) {
            p.put(key, Integer.toString(clamp(parse(value, 0), 0, max)));
        }
    }

    private static void setPosition(Map<String, String> p, int position) {
        p.put("CurrentPosition", Integer.toString(position));
        p.put("CurrentState", position == 0 ? "1" : (position == 100 ? "2" : "0"));
    }

    private static void remember(Map<String, String> p, Map<String, String> memory) {
        if (parse(p.get("LoadLevel"), 0) > 0) {
            memory.put("LastLoadLevel", p.get("LoadLevel"));
        }
    }

    private static boolean isOn(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "On".equalsIgnoreCase(value);
    }

    private static int parse(String value, int otherwise) {
        try {
            return (int) Math.round(Double.parseDouble(value.trim()));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static double parseDouble(String value, double otherwise) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private static void hsvFromRgb(Map<String, String> p) {
        double r = parse(p.get("RedValue"), 0) / 100.0;
        double g = parse(p.get("GreenValue"), 0) / 100.0;
        double b = parse(p.get("BlueValue"), 0) / 100.0;
        double max = Math.max(r, Math.max(g, b));
        double min = Math.min(r, Math.min(g, b));
        double h;
        if (max == min) {
            h = 0;
        } else if (max == r) {
            h = 60 * (((g - b) / (max - min)) % 6);
        } else if (max == g) {
            h = 60 * ((b - r) / (max - min) + 2);
        } else {
            h = 60 * ((r - g) / (max - min) + 4);
        }
        if (h < 0) {
            h += 360;
        }
        p.put("HueValue", Integer.toString((int) Math.round(h)));
        p.put("SaturationValue", Integer.toString(max == 0 ? 0 : (int) Math.round((max - min) / max * 100)));
        p.put("LoadLevel", Integer.toString((int) Math.round(max * 100)));
        p.put("PowerState", max > 0 ? "1" : "0");
    }

    private static void rgbFromHsv(Map<String, String> p) {
        double h = parse(p.get("HueValue"), 0);
        double s = parse(p.get("SaturationValue"), 0) / 100.0;
        double v = parse(p.get("LoadLevel"), 0) / 100.0;
        double c = v * s;
        double x = c * (1 - Math.abs((h / 60) % 2 - 1));
        double m = v - c;
        double r;
        double g;
        double b;
        if (h < 60) {
            r = c; g = x; b = 0;
        } else if (h < 120) {
            r = x; g = c; b = 0;
        } else if (h < 180) {
            r = 0; g = c; b = x;
        } else if (h < 240) {
            r = 0; g = x; b = c;
        } else if (h < 300) {
            r = x; g = 0; b = c;
        } else {
            r = c; g = 0; b = x;
        }
        p.put("RedValue", Integer.toString((int) Math.round((r + m) * 100)));
        p.put("GreenValue", Integer.toString((int) Math.round((g + m) * 100)));
        p.put("BlueValue", Integer.toString((int) Math.round((b + m) * 100)));
    }
}
