/*
 * Builds the smartphone cell for a push device on the two-button command layout. The helper
 * created in the constructor provides the stop and start commands. prepareButtonsPart adds them to
 * a new ButtonCommandViewBuilder, stop first, and renders them into the buttons view, passing the
 * device's command right as the second argument.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.command;

import android.view.View;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.command.PushCommandViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.command.TwoButtonsCommandViewBuilder;

/**
 * View Model for a Push command device
 */
public class PushCommandViewBuilder extends TwoButtonsCommandViewBuilder {
   private PushCommandViewBuilderHelper pushCommandViewBuilderHelper;

   public PushCommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
      super(dataObject, args);
      // Uses the inherited commandService and resources, so it is created only after super(...).
      pushCommandViewBuilderHelper = new PushCommandViewBuilderHelper(dataObject, commandService, resources);
   }

   @Override
   protected void prepareButtonsPart(View buttonsPartView) {
      ButtonCommandViewBuilder buttonsCommandViewBuilder = new ButtonCommandViewBuilder(resources, statusService, resourceService, statusListener,  dataObject);

      // Stop is added before start, and the builder receives the commands in this call order.
      buttonsCommandViewBuilder.addCommand(pushCommandViewBuilderHelper.getStopCommand());
      buttonsCommandViewBuilder.addCommand(pushCommandViewBuilderHelper.getStartCommand());

      // hasCommandRight is evaluated again on each call to this method, so the rendered buttons
      // reflect the rights at the time the part is prepared.
      buttonsCommandViewBuilder.render(buttonsPartView, RightsUtils.hasCommandRight(dataObject));
   }
}
