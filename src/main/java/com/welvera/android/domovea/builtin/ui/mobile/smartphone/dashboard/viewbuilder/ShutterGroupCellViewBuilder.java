/*
 * Builds the dashboard cell for a shutter group. It reuses the group cell behaviour of
 * GroupCellViewBuilder and adds an expandable row of close, stop and open buttons. The constructor
 * replaces the inherited helper with a DashboardShutterGroupHelper built from the shutter list and
 * the group object, with null as its last argument. The button commands are fetched from that
 * helper each time the expandable part is prepared.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardShutterGroupHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;

import java.util.List;

public class ShutterGroupCellViewBuilder extends GroupCellViewBuilder {

    public static class ExpandablePartViewHolder {
        public View closeStopOpenPart;
    }

    /**
     * Group data object taken from the model. It is given both to the helper and to each button
     * builder as the command target.
     */
    private final DataObject group;

    public ShutterGroupCellViewBuilder(DashboardGroupModel dataObject, ViewBuilderArgs args, List<DataObject> shutters) {
        super(dataObject, args);
        this.group = dataObject.dataObject;

        this.helper = new DashboardShutterGroupHelper(shutters, group, commandService, statusService, statusListener, imageWorker, resources, null);

    }

    /**
     * A ViewStub means first use: the stub is inflated and the button row is cached in a holder
     * set as the tag. Any other view must already carry that holder. The buttons are rebuilt on
     * every call, whichever branch was taken.
     */
    @Override
    protected View prepareExpandablePartForCellView(View vw) {
        View viewToChange = vw;
        ExpandablePartViewHolder expandablePartViewHolder;
        if (vw instanceof ViewStub) {
            ViewStub stub = (ViewStub) vw;
            stub.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_shutter_expandablepart_viewmodel);
            viewToChange = stub.inflate();
            expandablePartViewHolder = new ExpandablePartViewHolder();
            prepareExpandablePartViewHolder(expandablePartViewHolder, viewToChange);
            viewToChange.setTag(expandablePartViewHolder);
        } else {
            expandablePartViewHolder = (ExpandablePartViewHolder) vw.getTag();
        }

        prepareCloseStopOpenPart(expandablePartViewHolder.closeStopOpenPart);

        return viewToChange;
    }

    /**
     * The stub lookup happens inside the just-inflated layout, so this runs only once per view.
     */
    private void prepareExpandablePartViewHolder(ExpandablePartViewHolder expandablePartViewHolder, View expandablePart) {
        expandablePartViewHolder.closeStopOpenPart = ButtonCommandViewBuilder.inflate(
                (ViewStub) expandablePart.findViewById(R.id.close_stop_open_part),
                3);
    }

    /**
     * Commands are added in the order close, stop, open. The second argument to render is fixed to
     * true here. Each cast needs helper to still be the DashboardShutterGroupHelper set in the
     * constructor.
     */
    private void prepareCloseStopOpenPart(View viewWithClass) {
        ButtonCommandViewBuilder buttonCommandViewBuilderCloseStopOpen = new ButtonCommandViewBuilder(resources,
                statusService, resourceService, statusListener, this.group);
        buttonCommandViewBuilderCloseStopOpen.addCommand(((DashboardShutterGroupHelper) this.helper).getCloseShutterCommand());
        buttonCommandViewBuilderCloseStopOpen.addCommand(((DashboardShutterGroupHelper) this.helper).getStopShutterCommand());
        buttonCommandViewBuilderCloseStopOpen.addCommand(((DashboardShutterGroupHelper) this.helper).getOpenShutterCommand());

        buttonCommandViewBuilderCloseStopOpen.render(viewWithClass, true);

    }

    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardblinds;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.DASHBOARD_SHUTTER_VIEWMODEL_TYPE;
    }

}
