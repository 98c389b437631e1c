/*
 * Shows a server's current house status on the dashboard, as text and as an icon. Both handle
 * methods bind a status handler to the model's current server identifier. When a StatusHouse
 * arrives, they scan the model's house status objects for those whose local id maps to the same
 * HouseStatusEnum value as the status. The text shows either the enum's localized name or the
 * object's own name, and the icon is loaded through IconUtils. On the default path, the text is
 * cleared and a fixed unknown-state drawable is shown.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper;

import android.content.res.Resources;
import android.widget.ImageView;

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

public class DashboardHomeStatusHelper implements DashboardHelper {

    /**
     * Supplies houseStatuses, the list scanned on each status, and currentServerIdentifier, the
     * key that both handlers bind to.
     */
    protected final DashboardHomeStatusModel model;

    protected final CommandService commandService;
    protected final StatusService statusService;
    protected final StatusSubsetListenerImpl statusListener;
    protected final InAppBitmapWorker imageWorker;
    protected final DomoveaResourceWorker resourceWorker;
    protected final ResourceIdByNameResolver resourceIdByNameResolver;
    protected final Resources resources;

    public DashboardHomeStatusHelper(DashboardHomeStatusModel model,
                                     CommandService commandService,
                                     StatusService statusService,
                                     StatusSubsetListenerImpl statusListener,
                                     InAppBitmapWorker imageWorker,
                                     DomoveaResourceWorker resourceWorker,
                                     ResourceIdByNameResolver resourceIdByNameResolver,
                                     Resources resources) {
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
    public void handleDescriptionStatus(final DescriptionStatusViewHolder cellPartViewHolder) {
        //Create the handler
        StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
                //Nothing to reset
            }

            @Override
            protected void handleStatus(Void holder, StatusHouse status) {
                // Every matching entry sets the text, so when several entries map to the same enum
                // value, the last one in the list wins. When none matches, the text keeps whatever
                // it showed before.
                for (DataObject houseStatus : model.houseStatuses) {
                    HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
                    // Enum constants are singletons, so == compares enum values directly.
                    if (hs == status.status) {
                        // When hs.isDefault accepts the object's name, the localized string from
                        // the enum's getNameId is shown. Otherwise the object's own objectName is
                        // shown unchanged.
                        cellPartViewHolder.textStatus.setText(hs.isDefault(houseStatus.objectName) ? resources.getString(hs.getNameId()) : houseStatus.objectName);
                    }
                }

            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // An empty string clears the text; the view itself stays visible.
                cellPartViewHolder.textStatus.setText("");
            }
        };
        // This bind overload also receives the target text view and a null, unlike the
        // three-argument form the group helpers use.
        statusHandler.bind(statusService, statusListener, model.currentServerIdentifier, cellPartViewHolder.textStatus, null);
    }

    public void handleImageStatus(final ImageStatusPartViewHolder imageStatusPartViewHolder) {
        //Create the handler
        StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(Void holder) {
                //Nothing to reset
            }

            @Override
            protected void handleStatus(Void holder, StatusHouse status) {
                for (DataObject houseStatus : model.houseStatuses) {
                    HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
                    if (hs == status.status) {
                        // A new IconUtils is built for each matching entry. It combines the bitmap
                        // worker, resource worker and name resolver to load the object's icon,
                        // with the enum's white image id passed alongside.
                        IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
                        iconUtils.asyncloadDataObjectIcon(houseStatus, hs.getWhiteImageId(), imageStatusPartViewHolder.imageStatus);
                    }
                }

            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // With no status, a fixed unknown-state drawable is loaded instead of any house
                // status icon.
                smoothLoadImage(imageWorker, R.drawable.housestatus_white_hs_unknown, imageStatusPartViewHolder.imageStatus);
            }
        };
        statusHandler.bind(statusService, statusListener, model.currentServerIdentifier, imageStatusPartViewHolder.imageStatus, null);
    }

    /**
     * Distinct from DashboardGroupHelper's holder of the same name; callers fill imageStatus
     * before calling handleImageStatus.
     */
    public static class ImageStatusPartViewHolder {
        public ImageView imageStatus;
    }

}
