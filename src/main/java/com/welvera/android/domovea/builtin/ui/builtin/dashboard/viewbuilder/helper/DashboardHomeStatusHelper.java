/*
 * Keeps a dashboard text view and image view in step with the house status of the current server.
 * Each handler method builds an anonymous StatusHandlerPattern for StatusHouse and binds it to the
 * status service and listener under model.currentServerIdentifier, so the view is redrawn from the
 * handler's callbacks rather than set once. On each status, the model's configured house-status
 * data objects are scanned for ones whose local id maps to the reported HouseStatusEnum. A match
 * supplies a custom name or icon; without one, the enum's built-in string or image is used.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusHouse;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardHomeStatusModel;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

public class DashboardHomeStatusHelper implements DashboardStatusHelper {

    /**
     * Supplies houseStatuses, the configured status objects matched against each reported status,
     * and currentServerIdentifier, the key both handlers bind under.
     */
    protected final DashboardHomeStatusModel model;

    protected final CommandService commandService;

    protected final StatusService statusService;

    protected final StatusSubsetListenerImpl statusListener;

    protected final InAppBitmapWorker imageWorker;

    protected final DomoveaResourceWorker resourceWorker;

    protected final ResourceIdByNameResolver resourceIdByNameResolver;

    protected final Resources resources;

    public DashboardHomeStatusHelper(final DashboardHomeStatusModel model,
                                     final CommandService commandService,
                                     final StatusService statusService,
                                     final StatusSubsetListenerImpl statusListener,
                                     final InAppBitmapWorker imageWorker,
                                     final DomoveaResourceWorker resourceWorker,
                                     final ResourceIdByNameResolver resourceIdByNameResolver,
                                     final Resources resources) {
        this.model = model;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
        this.imageWorker = imageWorker;
        this.resourceWorker = resourceWorker;
        this.resourceIdByNameResolver = resourceIdByNameResolver;
        this.resources = resources;
    }

    @Override
    public void handleDescriptionStatus(final TextView textStatus) {

        StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
            @Override
            protected void handleStatus(final Void holder, final StatusHouse status) {
                // Update text
                boolean objectFound = false;
                // The loop does not stop at the first match. If two objects map to the same
                // status, each sets the text and the last one in the list wins.
                for (DataObject houseStatus : model.houseStatuses) {
                    HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
                    if (hs == status.status) {
                        // An object whose name isDefault reports as default shows the localized
                        // enum name from getNameId(); otherwise its user-given objectName is
                        // shown. Example: an object renamed for the reported status shows that
                        // name, while one left at its default shows the built-in string.
                        textStatus.setText(hs.isDefault(houseStatus.objectName) ? resources.getString(hs.getNameId()) : houseStatus.objectName);
                        objectFound = true;
                    }
                }
                if (!objectFound) {
                    // No configured object matched, so the localized name of the status is shown.
                    textStatus.setText(resources.getString(status.status.getNameId()));
                }
            }

            @Override
            protected void handleHolderRecycling(final Void holder) {
                // not used
            }

            @Override
            protected void handleDefaultStatus(final Void holder) {
                // Without a status the description is emptied, so text from an earlier status does
                // not remain.
                textStatus.setText("");
            }
        };

        // textStatus and a null holder are handed to bind together with the server identifier; the
        // null fits the Void holder type.
        statusHandler.bind(this.statusService, this.statusListener, model.currentServerIdentifier, textStatus, null);
    }

    /**
     * forGroup selects the small white image of a status, otherwise the full-size white image. The
     * choice applies both to matched objects and to the fallback.
     */
    public void handleHouseStatusIcon(final ImageView imageStatus, boolean forGroup) {
        // Register to status event
        StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
            @Override
            protected void handleStatus(final Void holder, final StatusHouse status) {
                // Update image
                boolean objectFound = false;
                for (DataObject houseStatus : model.houseStatuses) {
                    HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
                    if (hs == status.status) {
                        // A new IconUtils is built for each match from this helper's image worker,
                        // resource worker and name resolver.
                        IconUtils iconUtils = new IconUtils(DashboardHomeStatusHelper.this.imageWorker, DashboardHomeStatusHelper.this.resourceWorker, DashboardHomeStatusHelper.this.resourceIdByNameResolver);
                        // The data object's icon is loaded asynchronously, with the built-in image
                        // id of the matched status passed alongside it. As in the text handler,
                        // several matches each start their own load.
                        iconUtils.asyncloadDataObjectIcon(houseStatus, forGroup ? hs.getBuiltinSmallWhiteImageId() : hs.getBuiltinWhiteImageId(), imageStatus);
                        objectFound = true;
                    }
                }
                if (!objectFound) {
                    // Without a matching object, the built-in image of the reported status is set
                    // directly instead of going through the async loader.
                    imageStatus.setImageResource(forGroup ? status.status.getBuiltinSmallWhiteImageId() : status.status.getBuiltinWhiteImageId());
                }
            }

            @Override
            protected void handleHolderRecycling(final Void holder) {
                // not used
            }

            @Override
            protected void handleDefaultStatus(final Void holder) {
                // Without a status, the unknown house-status drawable is shown.
                smoothLoadImage(DashboardHomeStatusHelper.this.imageWorker, R.drawable.builtin_hs_unknown, imageStatus);
            }
        };
        statusHandler.bind(this.statusService, this.statusListener, model.currentServerIdentifier, imageStatus, null);
    }

    @Override
    public void handleIconStatus(final ImageView imageStatus) {
        // Register to status event
        handleHouseStatusIcon(imageStatus, false);
    }
}
