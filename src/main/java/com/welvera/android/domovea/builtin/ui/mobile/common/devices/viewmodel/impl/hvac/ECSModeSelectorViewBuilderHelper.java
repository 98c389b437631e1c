/*
 * Builds the state part of a device cell for an ECS mode selector, and supplies three button
 * configurations that send commands for the same device. prepareStatePartForCellView inflates a
 * ViewStub on first use, keeps its two image views in a holder stored as the view's tag, then
 * binds a status handler that sets both images. Each image is picked from the status: the boolean
 * state picks on or off, and the system state picks an overlay. The device, services, listener,
 * image worker and resources come from the constructor, are final, and are shared by all methods.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandECSModeSelector;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.hvac.StatusECSModeSelector;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class ECSModeSelectorViewBuilderHelper {

  /**
   * Caches the two image views so later bindings skip findViewById; it is stored as the tag of the
   * inflated view.
   */
  public static class StatusPartViewHolder {
    ImageView stateImage;
    ImageView modeImage;
  }

  private final Device dataObject;
  private final CommandService commandService;
  private final StatusService statusService;
  private final StatusSubsetListenerImpl statusListener;
  private final InAppBitmapWorker imageWorker;
  private final Resources resources;

  public ECSModeSelectorViewBuilderHelper(Device dataObject, CommandService commandService,
      StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
    this.dataObject = dataObject;
    this.commandService = commandService;
    this.statusService = statusService;
    this.statusListener = statusListener;
    this.imageWorker = imageWorker;
    this.resources = resources;
  }

  /**
   * here because StatusPart is specific, this is where we build the status part
   */
  public View prepareStatePartForCellView(View contentView) {
    StatusPartViewHolder statusPartViewHolder;
    // A ViewStub means the cell has not been built yet: inflating replaces the stub, so the
    // returned view must be used in its place.
    if (contentView instanceof ViewStub) {
      ((ViewStub) contentView).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_ecs_mode_selector_statepart);
      contentView = ((ViewStub) contentView).inflate();
      statusPartViewHolder = new StatusPartViewHolder();
      statusPartViewHolder.stateImage = (ImageView) contentView.findViewById(R.id.state_image);
      statusPartViewHolder.modeImage= (ImageView) contentView.findViewById(R.id.mode_image);
      contentView.setTag(statusPartViewHolder);
    } else {
      // A view that is not a stub must have been returned by an earlier call, so its tag holds a
      // StatusPartViewHolder; any other tag makes the cast fail.
      statusPartViewHolder = (StatusPartViewHolder) contentView.getTag();
    }

    StatusHandlerPattern<StatusECSModeSelector, StatusPartViewHolder, BaseIdentifier> statusHandler =
        new StatusHandlerPattern<StatusECSModeSelector, StatusPartViewHolder, BaseIdentifier>() {

          @Override
          protected void handleStatus(StatusPartViewHolder holder, StatusECSModeSelector status) {

            smoothLoadImage(imageWorker, getStateImageId(status), holder.stateImage);
            smoothLoadImage(imageWorker, getModeImageId(status), holder.modeImage);
          }

          @Override
          protected void handleDefaultStatus(StatusPartViewHolder holder) {
            // Passing null lets the getters supply the fallback images: the off state and the stop
            // overlay.
            smoothLoadImage(imageWorker, getStateImageId(null), holder.stateImage);
            smoothLoadImage(imageWorker, getModeImageId(null), holder.modeImage);
          }

          @Override
          protected void handleHolderRecycling(StatusPartViewHolder holder) {
          }
        };
    // The device identifier is parsed from dataObject on each call and links the status lookup to
    // this cell's view and holder.
    statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), contentView, statusPartViewHolder);

    return contentView;
  }

  /**
   * Only a Boolean state that is true gives the on image; a null status, a null state or false all
   * give the off image.
   */
  private int getStateImageId(StatusECSModeSelector status) {
    final int imageId;
    if ((status != null) && (status.state != null) && status.state) {
      imageId = R.drawable.stateindication_ecs_eg_state_ecson;
    } else {
      imageId = R.drawable.stateindication_ecs_eg_state_ecsoff;
    }

    return imageId;
  }

  /**
   * Maps the system state to an overlay, for example SKIPPED_ON gives the onderog image. Any enum
   * value other than the three listed throws.
   */
  private int getModeImageId(StatusECSModeSelector status) {
    final int imageId;
    if ((status != null) && (status.ecsSystemState != null)) {
      switch (status.ecsSystemState) {
        case AUTOMATIC:
          imageId = R.drawable.stateindication_ecs_eg_state_ecsoverlayauto;
          break;
        case SKIPPED_ON:
          imageId = R.drawable.stateindication_ecs_eg_state_ecsoverlayonderog;
          break;
        case SKIPPED_OFF:
          imageId = R.drawable.stateindication_ecs_eg_state_ecsoverlaystop;
          break;
        default:
          throw new IllegalStateException("unhandled ECSSystem mode : " + status.ecsSystemState);
      }
    } else {
      // A null status or null system state shows the same stop overlay as SKIPPED_OFF.
      imageId = R.drawable.stateindication_ecs_eg_state_ecsoverlaystop;
    }

    return imageId;
  }

  /**
   * Each button config pairs an icon with a label from resources and a Runnable that sends the
   * command when the button is clicked.
   */
  public UIButtonCommandConf getSwitchOffCommand() {
    return new UIClickableButtonCommandConf(R.drawable.buttons_ecs_ge_b_ecspriorityon,
        resources.getString(R.string.ecs_button_off_key), new Runnable() {
          @Override
          public void run() {
            // The identifier is parsed again on each click, from the dataObject held by this
            // helper.
            CommandECSModeSelector.switchOff(commandService, BaseIdentifier.parse(dataObject));
          }
        });
  }

  public UIButtonCommandConf getSwitchAutomaticCommand() {
    return new UIClickableButtonCommandConf(R.drawable.buttons_ecs_ge_b_ecspriorityoff,
        resources.getString(R.string.ecs_button_auto_key), new Runnable() {
          @Override
          public void run() {
            // Sends the automatic-mode command for this device through the shared command service.
            CommandECSModeSelector.switchAutomatic(commandService, BaseIdentifier.parse(dataObject));
          }
        });
  }

  public UIButtonCommandConf getRestartCommand() {
    return new UIClickableButtonCommandConf(R.drawable.buttons_ecs_ge_b_ecsderogateon,
        resources.getString(R.string.ecs_button_restart_key), new Runnable() {
          @Override
          public void run() {
            // Sends the restart command for this device through the shared command service.
            CommandECSModeSelector.restart(commandService, BaseIdentifier.parse(dataObject));
          }
        });
  }
}
