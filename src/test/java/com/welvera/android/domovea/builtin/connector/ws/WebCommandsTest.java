/*
 * Checks how WebCommands.createCommandsData turns one Command into the data the web connector
 * sends: the command filed under a web type name, its web command name, its parameter values
 * joined as text and its target ids.
 */
package com.welvera.android.domovea.builtin.connector.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.connector.data.CommandData;
import com.welvera.android.domovea.builtin.connector.data.CommandsData;
import com.welvera.android.domovea.builtin.services.command.Command;
import com.welvera.android.domovea.builtin.services.command.CommandEnum;
import com.welvera.android.domovea.builtin.services.command.CommandParameterType;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.SequenceModeEnum;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCommandsTest {

    @Test
    public void valuesAreJoinedInOrderUnderTheWebNameAndTypedParametersOnly() {
        BaseIdentifier light = new BaseIdentifier("L1", ItemTypeEnum.RGB_LIGHT);
        Command command = Command.commandOfType(CommandEnum.RGBLIGHT_SETLOADLEVELTARGET, light);
        command.addParamaterValue(CommandParameterType.teCommandParameterType_BOOL, true);
        // A value added with no parameter type is left out, which is why "skipped" is missing from
        // the expected text.
        command.addParamaterValue(null, "skipped");
        command.addParamaterValue(CommandParameterType.teCommandParameterType_INT, 5);
        command.addParamaterValue(CommandParameterType.teCommandParameterType_DOUBLE, 2.5);
        command.addParamaterValue(CommandParameterType.teCommandParameterType_STRING, "x");
        command.addParamaterValue(CommandParameterType.teCommandParameterType_ENUM, SequenceModeEnum.MANU);

        CommandsData data = WebCommands.createCommandsData(command);

        // The RGB light load level command goes under the type key RGBLight, the only key, with
        // the web name SetLoadLevel.
        CommandData sent = data.typeCommands.get("RGBLight").get(0);
        assertEquals(Collections.singleton("RGBLight"), data.typeCommands.keySet());
        assertEquals("SetLoadLevel", sent.commandName);
        // Values follow the order they were added, joined by semicolons: the boolean as true,
        // numbers as 5 and 2.5, the enum as Manu.
        assertEquals("true;5;2.5;x;Manu", sent.parameterValue);
        assertEquals(Collections.singletonList(light), sent.ids);
    }

    @Test
    public void groupsGoUnderGroupedCommandsNoParameterGivesEmptyAndNullGivesNull() {
        // A GROUP target files the command under GroupedCommands whatever the command type; with
        // no values added the joined text is empty, not null.
        Command command = Command.commandOfType(CommandEnum.BINARYOUTPUT_SETTARGET, new BaseIdentifier("2", ItemTypeEnum.GROUP));

        CommandsData data = WebCommands.createCommandsData(command);

        assertEquals("", data.typeCommands.get("GroupedCommands").get(0).parameterValue);
        // A null command gives a null result instead of throwing.
        assertNull(WebCommands.createCommandsData(null));
    }
}
