/*
 * Builds the controls and the list-cell status display for an audio-zone device. Four getters each
 * return a UIClickableButtonCommandConf that pairs a drawable, a localized label and a Runnable.
 * When that Runnable runs, it parses the device into a BaseIdentifier and sends one
 * CommandAudioZone command through the shared CommandService. prepareStatePartForCellView inflates
 * a ViewStub on first use and caches its views in a StatusPartViewHolder stored as the view tag.
 * It then binds a StatusHandlerPattern that turns each StatusAudioZone into an on/off icon and a
 * volume percentage.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandAudioZone;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusAudioZone;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.MeasureUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

import java.text.MessageFormat;

public class AudioZoneViewBuilderHelper {

    /**
     * Device addressed by every command and status binding; it is parsed into a BaseIdentifier at
     * each use rather than stored as one.
     */
    private final Device                           dataObject;
    private final CommandService                   commandService;
    private final Resources                        resources;
    private final StatusService                    statusService;
    private final StatusSubsetListenerImpl         statusListener;
    private final InAppBitmapWorker                imageWorker;


    public AudioZoneViewBuilderHelper(final Device dataObject, final CommandService commandService,
            final StatusService statusService, final StatusSubsetListenerImpl statusListener,
            final InAppBitmapWorker imageWorker, final Resources resources) {
        super();
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.resources = resources;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
    }

    /**
     * This only builds the configuration; nothing is sent until the Runnable runs, and each run
     * sends one switch-off command.
     */
    public UIButtonCommandConf getSwitchOffCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_off,
                resources.getString(R.string.label_binaryLight_action_turnOff), new Runnable() {

                    @Override
                    public void run() {
                        // The identifier is parsed at click time, so each click uses the device's
                        // fields as they are at that moment.
                        CommandAudioZone.switchOff(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getSwitchOnCommand() {
        return new UIClickableButtonCommandConf(R.drawable.stateindication_b_on,
                resources.getString(R.string.label_binaryLight_action_turnOn), new Runnable() {

                    @Override
                    public void run() {
                        CommandAudioZone.switchOn(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    /**
     * Each run of the returned Runnable sends one sourceDown command; building the configuration
     * only reads the label resource.
     */
    public UIButtonCommandConf getLessSourceCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_source_minus,
                resources.getString(R.string.label_audioZone_action_source_minus), new Runnable() {

                    @Override
                    public void run() {
                        CommandAudioZone.sourceDown(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

    public UIButtonCommandConf getMoreSourceCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_source_plus,
                resources.getString(R.string.label_audioZone_action_source_plus), new Runnable() {

                    @Override
                    public void run() {
                        CommandAudioZone.sourceUp(commandService, BaseIdentifier.parse(dataObject));
                    }
                });
    }

	/**
	 * Holds the inflated views in the view tag so that a reused cell skips findViewById.
	 */
	public static class StatusPartViewHolder {
		ImageView status;
		TextView statusText;
	}
	
    /**
     * Expects the ViewStub on the first call and the view this method returned on later calls. Any
     * other view goes to the else branch, where its tag is cast to StatusPartViewHolder; a view
     * without that tag fails at the cast or at the bind below.
     */
    public View prepareStatePartForCellView(final View statePartContainer) {
        View view = statePartContainer;
        final StatusPartViewHolder statusPartViewHolder;
        if (view instanceof ViewStub) {
            ((ViewStub)view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_light_statepart);
            view = ((ViewStub)view).inflate();
            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.status = (ImageView)view.findViewById(R.id.status);
            statusPartViewHolder.statusText = (TextView)view.findViewById(R.id.status_text);
            view.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder)view.getTag();
        } 
        StatusHandlerPattern<StatusAudioZone, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusAudioZone, AudioZoneViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

            // Both other callbacks set the icon and the text, so nothing needs clearing here.
            @Override
            protected void handleHolderRecycling(final StatusPartViewHolder holder) {
            }

            @Override
            protected void handleStatus(final StatusPartViewHolder holder, final StatusAudioZone status) {

                if (status.powerState) {
                    smoothLoadImage(imageWorker, R.drawable.stateindication_s_on , holder.status);
                } else {
                	smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
                }
				// For a volume of 42 this shows "42 %"; the icon above follows powerState
				// independently of the volume.
				holder.statusText.setText(MessageFormat.format("{0} %", status.volume));
            }

            @Override
            protected void handleDefaultStatus(final StatusPartViewHolder holder) {
            	// Without a status, the zone shows as off with an undefined percentage measure.
            	smoothLoadImage(imageWorker, R.drawable.stateindication_s_off, holder.status);
				holder.statusText.setText(MeasureUtils.getUndefinedMeasure("%"));
            }
        };
        // The icon view is passed along with the holder; the three callbacks above are what write
        // to the holder's views.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), 
                statusPartViewHolder.status, statusPartViewHolder);
        return view;
    }
}
