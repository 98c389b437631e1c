/*
 * Builds the UI pieces for a light: button and slider configurations whose callbacks send commands
 * through CommandService, and a state panel that tracks the light's status. Every callback parses
 * the identifier from dataObject when it runs, not when the configuration is built.
 * prepareStatePartForCellView inflates its ViewStub on the first call and keeps the holder in the
 * view's tag for later calls. It then binds a status handler chosen by the light's item type.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.lights;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandDimmableLight;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandRelativeDimmableLight;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.lights.StatusDimmableLight;
import com.welvera.android.domovea.builtin.services.status.lights.StatusLight;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ProgressFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommand;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIStoppableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

import java.text.MessageFormat;

/**
 * Helper making it easy to generate all kind of commands and statuses for a light.
 */
public class LightViewBuilderHelper {
	/**
	 * These fields are shared by every runnable and handler created here. Each one reads them when
	 * it runs, so they must stay valid as long as the returned configurations and views are in
	 * use.
	 */
	protected final DataObject dataObject;
    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final Resources resources;

    public LightViewBuilderHelper(DataObject dataObject, CommandService commandService, StatusService statusService, StatusSubsetListenerImpl statusListener, InAppBitmapWorker imageWorker, Resources resources) {
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
    }

    /**
     * A clickable button with the off indicator and the turn-off label. Its runnable sends
     * CommandBinaryLight.switchOff for this light.
     */
    public UIButtonCommandConf getSwitchOffCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_b_off,
                resources.getString(R.string.label_binaryLight_action_turnOff), new Runnable(){

            @Override
            public void run() {
                CommandBinaryLight.switchOff(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * Mirror of getSwitchOffCommand, using the on indicator, the turn-on label and switchOn.
     */
    public UIButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(
                R.drawable.stateindication_b_on,
                resources.getString(R.string.label_binaryLight_action_turnOn), new Runnable(){

            @Override
            public void run() {
                CommandBinaryLight.switchOn(commandService,  BaseIdentifier.parse(dataObject));
            }
        });
    }

    /**
     * A stoppable button with the minus image and no label. It takes two runnables: the first
     * sends a relative stepDown, the second sends stop for the same light.
     */
    public UIButtonCommandConf getStepDownCommand() {
        return new UIStoppableButtonCommandConf(
                R.drawable.buttons_b_less, null, new Runnable(){
            @Override
            public void run() {
                CommandRelativeDimmableLight.stepDown(commandService, BaseIdentifier.parse(dataObject));
            }
        }, new Runnable(){
            @Override
            public void run() {
                CommandRelativeDimmableLight.stop(commandService, BaseIdentifier.parse(dataObject));
            }

        });
    }

    /**
     * Same shape as getStepDownCommand, except the first runnable sends stepUp.
     */
    public UIButtonCommandConf getStepUpCommand() {
        return new UIStoppableButtonCommandConf(
                R.drawable.buttons_b_more, null, new Runnable(){
            @Override
            public void run() {
                CommandRelativeDimmableLight.stepUp(commandService, BaseIdentifier.parse(dataObject));
            }
        }, new Runnable(){
            @Override
            public void run() {
                CommandRelativeDimmableLight.stop(commandService, BaseIdentifier.parse(dataObject));
            }

        });
    }

    /**
     * @param leftImage : image for the left button, typically a minus
     * @param rightImage : image for the right button, typically a plus
     * @return the slider command to set the level
     */
    public UISliderCommandConf getSetLevelCommand(int leftImage, int rightImage) {
        // The slider's progress goes straight to setLevel, so the slider range must match the
        // light's level scale. The left and right images are paired, in order, with the stepDown
        // and stepUp runnables, so leftImage should stand for decreasing.
        UISliderCommandConf result = new UISliderCommandConf<StatusDimmableLight>(
                leftImage,
                rightImage,                
                null,
                new UISliderCommand() {
            @Override
            public void run(int progress) {
                CommandDimmableLight.setLevel(commandService, BaseIdentifier.parse(dataObject), progress);
            }
            },
            
            new ProgressFromStatus<StatusDimmableLight>() {
                @Override
                public Integer getProgressFromStatus(StatusDimmableLight statusObject) {
                    // Maps a status back to a slider position. It returns loadLevel unchanged,
                    // including null when the level is unknown.
                    return statusObject.loadLevel;
                }
            },
            new Runnable(){
                @Override
                public void run() {
                    CommandRelativeDimmableLight.stepDown(commandService, BaseIdentifier.parse(dataObject));
                }
            },
            new Runnable(){
              @Override
              public void run() {
                  CommandRelativeDimmableLight.stepUp(commandService, BaseIdentifier.parse(dataObject));
              }
            },
            statusService,
            statusListener);
        return result;
    }

    /**
     * Additionnal information panel for the light controls.
     * If the value is undefined, displays the undefined value indicator. Else displays the value as a percentage. 
     * @return the inflated or recycled state part view
     */
    public View prepareStatePartForCellView(View statusPartStub) {
    	// Assigned in both branches below, so it is not effectively final. The handlers therefore
    	// capture final copies of it instead.
    	StatusPartViewHolder statusPartViewHolder;

        // First call: the ViewStub is replaced by the state-part layout. The inflated view, not
        // the stub, is what this method returns and what later calls receive.
        if (statusPartStub instanceof ViewStub) {
            ((ViewStub)statusPartStub).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_light_statepart);
            statusPartStub = ((ViewStub)statusPartStub).inflate();

            // register the viewholder and populate fields
            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.status = (ImageView) statusPartStub.findViewById(R.id.status);
            statusPartViewHolder.statusText = (TextView)statusPartStub.findViewById(R.id.status_text);
            // Storing the holder in the tag lets recycled views skip the findViewById lookups.
            statusPartStub.setTag(statusPartViewHolder);
        } else {
        	// A recycled view must have come from an earlier call to this method, otherwise the
        	// tag is not a StatusPartViewHolder.
        	statusPartViewHolder = (StatusPartViewHolder) statusPartStub.getTag();
        }

        /** Bind image to the status */
        switch(ItemTypeEnum.getById(dataObject.objectType)){
        
            // A binary light has only an on/off state, so its handler drives only the status
            // image.
            case BINARY_LIGHT:
                final StatusPartViewHolder outerHolder = statusPartViewHolder;
                StatusHandlerPattern<StatusLight, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusLight, StatusPartViewHolder, BaseIdentifier>(){
                    @Override
                    protected void handleHolderRecycling(StatusPartViewHolder holder) {
                        // Hides the percentage text. The same recycled view may earlier have shown
                        // a dimmable light, whose handler makes the text visible.
                        outerHolder.statusText.setVisibility(View.GONE);
                    }

                    @Override
                    protected void handleStatus(StatusPartViewHolder holder, StatusLight status) {
                        // powerState picks the on or off indicator, e.g. true loads
                        // stateindication_s_on.
                        if (status.powerState) {
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, holder.status);
                        } else {
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(StatusPartViewHolder holder) {
                        // With no status, the light is shown as off.
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                    }
                };
                // Binds on the status image view, with the holder passed to the callbacks.
                statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
                break;
            // These three types fall through to one handler built on StatusDimmableLight, which
            // also carries loadLevel.
            case RGB_LIGHT:
            case DIMMABLE_LIGHT:
            case RELATIVE_DIMMABLE_LIGHT:
                final StatusPartViewHolder outerholder = statusPartViewHolder;
                StatusHandlerPattern<StatusDimmableLight, StatusPartViewHolder, BaseIdentifier> pattern = new StatusHandlerPattern<StatusDimmableLight, StatusPartViewHolder, BaseIdentifier>(){
                    @Override
                    protected void handleHolderRecycling(StatusPartViewHolder holder) {
                        // Makes the text visible again, undoing the binary-light branch's hiding
                        // on a recycled view.
                        outerholder.statusText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void handleStatus(StatusPartViewHolder holder, StatusDimmableLight status) {
                        if (status.powerState) {
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_on, holder.status);
                        } else {
                            smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                        }
                        // The image follows powerState and the text follows loadLevel separately,
                        // so an off light can still show a level.
                        if (status.loadLevel !=null) {
                            // A level of 75 is shown as "75 %".
                            holder.statusText.setText(MessageFormat.format("{0} %", status.loadLevel));
                        } else {
                            // An unknown level shows the undefined-measure text with a percent
                            // unit.
                            holder.statusText.setText(MeasureUtils.getUndefinedMeasure("%"));
                        }
                    }

                    @Override
                    protected void handleDefaultStatus(StatusPartViewHolder holder) {
                        // With no status, shows the off indicator and undefined percentage text
                        // together.
                        smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                        holder.statusText.setText(MeasureUtils.getUndefinedMeasure("%"));
                    }
                };
                pattern.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), statusPartViewHolder.status, statusPartViewHolder);
                break;
            default:
        	// Any item type other than the four above fails here, so new light types need a case
        	// before they can use this panel.
        	throw new IllegalStateException("Unhandled light type : " + dataObject.objectType);
            }
        // Returns the inflated or recycled view so the caller can pass it back on the next call.
        return statusPartStub;
    }



    /** View holder of the light state part. */
    public static class StatusPartViewHolder {
        /**
         * Holds the on/off indicator image.
         */
        public ImageView status;
        /**
         * Holds the percentage label, which is shown only for the dimmable types.
         */
        public TextView statusText;
    }
}
