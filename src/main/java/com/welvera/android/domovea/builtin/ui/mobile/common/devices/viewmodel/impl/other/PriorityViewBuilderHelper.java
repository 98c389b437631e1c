/*
 * Builds start and stop priority buttons and a list-cell indicator for a priority device. The
 * constructor resolves both button labels once, preferring custom labels from the device metadata
 * and falling back to string resources. The getters wrap those labels with a drawable and a
 * Runnable that sends CommandPriority.start or stop for the parsed device identifier.
 * prepareStatePartForCellView inflates the layout or reuses the cached holder, then binds a
 * StatusHandlerPattern. That handler shows the priority-start icon for either begin state and
 * hides it for END_PRIORITY or when the cell is recycled.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandPriority;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusPriority;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class PriorityViewBuilderHelper {

    private final Device                   dataObject;
    private final CommandService           commandService;
    private final StatusService            statusService;
    private final StatusSubsetListenerImpl statusListener;
    private final InAppBitmapWorker        imageWorker;
    private final Resources                resources;
    /**
     * Resolved once in the constructor, so later metadata changes do not reach buttons built
     * afterwards.
     */
    private String                         cancelLabel;
    private String                         startLabel;

    public PriorityViewBuilderHelper(final Device dataObject, final CommandService commandService,
            final StatusService statusService, final StatusSubsetListenerImpl statusListener,
            final InAppBitmapWorker imageWorker, final Resources resources) {
        super();
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resources = resources;
        // Only a missing label falls back: a null entry takes the resource string, while an empty
        // string from metadata is kept as the label.
        this.cancelLabel = dataObject.metadata.get(MetadataEnum.CUSTOM_ENDPRIORITY_LABEL.id);
        if (null == this.cancelLabel) {
            this.cancelLabel = resources.getString(R.string.label_priority_action_cancel);
        }
        this.startLabel = dataObject.metadata.get(MetadataEnum.CUSTOM_BEGINPRIORITY_LABEL.id);
        if (null == this.startLabel) {
            this.startLabel = resources.getString(R.string.label_priority_action_start);
        }
    }

    public UIButtonCommandConf getStopCommand() {
        // Each run sends one stop command, and the identifier is parsed when the button is
        // clicked.
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_forceend, this.cancelLabel, new Runnable() {

            @Override
            public void run() {
                CommandPriority.stop(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public UIButtonCommandConf getStartCommand() {
        return new UIClickableButtonCommandConf(R.drawable.buttons_b_forceon, this.startLabel, new Runnable() {

            @Override
            public void run() {
                CommandPriority.start(commandService, BaseIdentifier.parse(dataObject));
            }
        });
    }

    public static class StatusPartViewHolder {
        ImageView status;
    }

    /**
     * Call with the ViewStub first and with the returned view afterwards, since the holder is only
     * created at inflation and is read back from the tag.
     */
    public View prepareStatePartForCellView(final View statePartContainer) {
        View view = statePartContainer;
        final StatusPartViewHolder statusPartViewHolder;
        if (view instanceof ViewStub) {
            ((ViewStub)view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_priority_statepart);
            view = ((ViewStub)view).inflate();
            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.status = (ImageView)view.findViewById(R.id.status);
            view.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder)view.getTag();
        }
        final StatusPartViewHolder viewHolder = statusPartViewHolder;
        final StatusHandlerPattern<StatusPriority, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusPriority, PriorityViewBuilderHelper.StatusPartViewHolder, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(final StatusPartViewHolder holder) {
                // Recycling hides the icon, and it stays hidden until a begin state makes it
                // visible again.
                viewHolder.status.setVisibility(View.GONE);
            }

            @Override
            protected void handleStatus(final StatusPartViewHolder holder, final StatusPriority status) {
                // Both begin states show the same icon. A null priorityState fails here with a
                // NullPointerException, as any switch on a null enum does.
                switch (status.priorityState) {
                case BEGIN_PRIORITY_OFF_OR_UP:
                    smoothLoadImage(PriorityViewBuilderHelper.this.imageWorker,
                            R.drawable.stateindication_state_prioritystart, holder.status);
                    viewHolder.status.setVisibility(View.VISIBLE);
                    break;
                case BEGIN_PRIORITY_ON_OR_DOWN:
                    smoothLoadImage(PriorityViewBuilderHelper.this.imageWorker,
                            R.drawable.stateindication_state_prioritystart, holder.status);
                    viewHolder.status.setVisibility(View.VISIBLE);
                    break;
                case END_PRIORITY:
                    viewHolder.status.setVisibility(View.GONE);
                    break;
                default:
                    // Any enum value without a case above ends in this exception.
                    throw new IllegalStateException("Unhandled priority state : " + status.priorityState);
                }
            }

            @Override
            protected void handleDefaultStatus(final StatusPartViewHolder holder) {
                // Loads the start icon but does not change visibility, so an icon hidden by
                // recycling or by END_PRIORITY stays hidden.
                smoothLoadImage(PriorityViewBuilderHelper.this.imageWorker,
                        R.drawable.stateindication_state_prioritystart, holder.status);
            }
        };
        // The icon view is passed along with the holder; only the callbacks above change its image
        // and visibility.
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusPartViewHolder.status, statusPartViewHolder);
        return view;
    }
}
