/*
 * Checks StatusObjectFactory.build, which turns an identifier, its server property map, a server
 * type and an optional metadata map into the status subclass for the item type. The same keys can
 * read differently by server type: PowerState "1" means on for LOCAL_ICE but not for WEB, where
 * the dimmer takes power from Status "True".
 */
package com.welvera.android.domovea.builtin.services.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.lights.StatusDimmableLight;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.services.status.shutter.ShutterStateEnum;
import com.welvera.android.domovea.builtin.services.status.shutter.StatusShutter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Server properties become the status each device type shows, for the local server's keys and the
 * portal's.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusObjectFactoryTest {

    /**
     * Builds a map from alternating key and value arguments. An odd count makes the last key throw
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map<String, String> properties(String... keysAndValues) {
        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    @Test
    public void lightsShuttersAndSensorsReadTheirOwnKeys() {
        StatusLight light = (StatusLight) StatusObjectFactory.build(new BaseIdentifier("l1", ItemTypeEnum.BINARY_LIGHT),
                properties("PowerState", "1", "TimerState", "0"), ServerType.LOCAL_ICE, null);
        assertTrue(light.powerState);
        // For WEB, a map holding only PowerState "1" leaves powerState false.
        StatusLight webLight = (StatusLight) StatusObjectFactory.build(new BaseIdentifier("l1", ItemTypeEnum.BINARY_LIGHT),
                properties("PowerState", "1"), ServerType.WEB, null);
        assertFalse(webLight.powerState);

        // For WEB with an empty metadata map, a LoadLevel of "140" leaves loadLevel null while
        // metadatasChanged turns true.
        StatusDimmableLight dimmer = (StatusDimmableLight) StatusObjectFactory.build(
                new BaseIdentifier("d1", ItemTypeEnum.DIMMABLE_LIGHT), properties("Status", "True", "LoadLevel", "140"),
                ServerType.WEB, new HashMap<Integer, String>());
        assertTrue(dimmer.powerState);
        assertNull(dimmer.loadLevel);
        assertTrue(dimmer.metadatasChanged);

        // For LOCAL_ICE, CurrentState "2" maps to CLOSED, and CurrentPosition is parsed to Integer
        // 30.
        StatusShutter shutter = (StatusShutter) StatusObjectFactory.build(new BaseIdentifier("s1", ItemTypeEnum.SHUTTER),
                properties("CurrentState", "2", "CurrentPosition", "30"), ServerType.LOCAL_ICE, null);
        assertEquals(ShutterStateEnum.CLOSED, shutter.currentState);
        assertEquals(Integer.valueOf(30), shutter.currentPosition);

        StatusTemperatureSensor sensor = (StatusTemperatureSensor) StatusObjectFactory.build(
                new BaseIdentifier("t1", ItemTypeEnum.TEMPERATURE_SENSOR), properties("Temperature", "21.5"),
                ServerType.LOCAL_ICE, null);
        // A delta of 0 asks for an exact match, which holds because 21.5 is exactly representable
        // as a double.
        assertEquals(21.5, sensor.temperature, 0);
    }
}
