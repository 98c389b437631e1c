/*
 * Turns a list of command configurations into a row of buttons. Callers add commands in display
 * order, then call render to inflate a layout sized to the count and wire each button. The i-th
 * added command fills the view whose id is named "button_i", so each layout must hold
 * DomoVerticalTextButton views with those ids.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoVerticalTextButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIEmptyCommandConf;

import java.util.ArrayList;
import java.util.List;

public class RibbonCommandLineViewBuilder {
    private static final String TAG = RibbonCommandLineViewBuilder.class.getSimpleName();
    /**
     * The order of addition is the button order; render only reads this list and never clears it.
     */
    private List<UIButtonCommandConf> commandConfList = new ArrayList<>();
    private final String packageName;
    private final Resources resources;
    private final DataObject dataObject;

    /**
     * Builds a line of command buttons, one button per added command.
     */
    public RibbonCommandLineViewBuilder(DataObject dataObject, Resources resources, String packageName) {
        this.packageName = packageName;
        this.resources = resources;
        this.dataObject = dataObject;
    }

    public void addButtonCommand(UIButtonCommandConf command) {
        commandConfList.add(command);
    }

    /**
     * A ViewStub can be inflated only once, so each call needs a stub that has not been inflated
     * yet. ribbonPart is made visible first, whatever the count.
     */
    public void render(ViewStub viewStub, View ribbonPart, boolean enabled) {
        ribbonPart.setVisibility(View.VISIBLE);

        // Pick the layout matching the number of commands
        if (commandConfList.size() == 1) {
            viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_tools_1buttonview);
        } else if (commandConfList.size() == 2) {
            viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_tools_2buttonsview);
        } else if (commandConfList.size() == 3) {
            viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_tools_3buttonsview);
        } else if (commandConfList.size() == 4) {
            viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_tools_4buttonsview);
        }

        View inflatedView = viewStub.inflate();

        // The index is one-based so that i names the id directly while i - 1 indexes the list;
        // with three commands the ids are button_1, button_2 and button_3.
        for (int i = 1; i < commandConfList.size() + 1; i++) {
            UIButtonCommandConf commandConfiguration = commandConfList.get(i - 1);

            // The id is resolved by name at run time in packageName, not taken from the R class.
            int buttonId = resources.getIdentifier("button_" + i, "id", packageName);

            DomoVerticalTextButton button = (DomoVerticalTextButton) inflatedView.findViewById(buttonId);

            if (commandConfiguration instanceof UIEmptyCommandConf) {
                // INVISIBLE keeps the empty slot's space, so the other buttons stay in their
                // positions.
                button.setVisibility(View.INVISIBLE);
            } else {
                button.fill(commandConfiguration.getImageResource(), commandConfiguration.getText());
                // Every non-empty button in the row gets the same enabled flag.
                button.setEnabled(enabled);

                commandConfiguration.bindCommand(button);

                // Only commands that report status support also get the dataObject, which is used
                // to update the button's image and text.
                if (commandConfiguration.supportStatusFeedback()){
                    commandConfiguration.bindStatusFeedback(button, button.getImage(), button.getText(), true, dataObject);
                }
            }
        }
    }
}
