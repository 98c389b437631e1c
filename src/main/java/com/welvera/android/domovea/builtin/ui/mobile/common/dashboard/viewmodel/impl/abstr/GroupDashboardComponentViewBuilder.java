/*
 * Builds the dashboard view for a group. It inflates a fixed group layout into the component stub
 * and binds the status image and status text into a StatusPartViewHolder, which is stored as the
 * view's tag. The DashboardGroupHelper fills both status parts, and then the command area's stub
 * is handed to the subclass. Because prepareComponentView is overridden here, the parent's route
 * through prepareStatePartForComponentView is not taken.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardGroupModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardGroupHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.helper.DashboardHelper;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Base view builder for group
 */
public abstract class GroupDashboardComponentViewBuilder extends StatusListenerDashboardComponentViewBuilder {

    /**
     * Not assigned anywhere in this class, yet prepareComponentView dereferences it without a null
     * check, so it must be set before the view is prepared.
     */
    protected DashboardGroupHelper helper;
    protected final DashboardGroupModel model;

    public GroupDashboardComponentViewBuilder(DashboardGroupModel model, ViewBuilderArgs args) {
        super(model, args);
        this.model = model;
    }

    @Override
    protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

        convertView.setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_groupviewmodel);
        View view = convertView.inflate();
        StatusPartViewHolder viewHolder = new StatusPartViewHolder();

        viewHolder.imageStatusPartViewHolder.imageStatus = (ImageView)view.findViewById(R.id.status_image);
        viewHolder.descriptionStatusViewHolder.textStatus = (TextView)view.findViewById(R.id.status_text);
        ViewStub commandViewStub = (ViewStub)view.findViewById(R.id.command_part);

        // The holder is kept as the view's tag so that it can later be reached from the inflated
        // view alone, without repeating the findViewById lookups.
        view.setTag(viewHolder);
        helper.handleDescriptionStatus(viewHolder.descriptionStatusViewHolder);
        helper.handleImageStatus(viewHolder.imageStatusPartViewHolder);

        prepareCommandsPartView(commandViewStub);

        return view;
    }

    /**
     * Only fulfils the abstract contract; prepareComponentView above never calls it, so this null
     * does not reach the dashboard through this class's own inflation path.
     */
    @Override
    protected View prepareStatePartForComponentView(ViewStub viewStub) {
        return null;
    }

    /**
     * Prepare command part
     * @param viewStub
     */
    protected abstract void prepareCommandsPartView(ViewStub viewStub);

    /**
     * Both sub-holders are created together with the holder. The helper calls therefore always get
     * non-null holder objects, whose view fields were filled just before.
     */
    public static class StatusPartViewHolder {
        public final DashboardGroupHelper.ImageStatusPartViewHolder imageStatusPartViewHolder = new DashboardGroupHelper.ImageStatusPartViewHolder();
        public final DashboardHelper.DescriptionStatusViewHolder descriptionStatusViewHolder = new DashboardHelper.DescriptionStatusViewHolder();
    }

}
