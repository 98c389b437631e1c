package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Base view builder for category representation composed of an image and a title
 */
public abstract class ImageTitleDashboardComponentViewBuilder extends StandardDashboardComponentViewBuilder {

    protected ImageTitleDashboardComponentViewBuilder(DashboardModel model, ViewBuilderArgs args) {
        super(model, args);
    }

    /**
     * A ViewStub can be inflated only once, so this must run a single time per stub.
     */
    @Override
    protected View prepareComponentView(LayoutInflater layoutInflater, ViewStub convertView) {

        convertView.setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_imagetexttitle);
        View view = convertView.inflate();

        ImageView categoryimage = (ImageView) view.findViewById(R.id.category_image);
        TextView categoryTitle = (TextView) view.findViewById(R.id.category_title);

        ViewStub otherPart = (ViewStub) view.findViewById(R.id.command_part);

        categoryimage.setImageResource(getCategoryImageId());
        // The title id must name an existing text resource, or getText throws
        // Resources.NotFoundException.
        categoryTitle.setText(resources.getText(getCategoryTitleid()));

        // The command part is handed over still uninflated, so subclasses choose its layout.
        prepareBodypartForComponentView(otherPart);

        return view;
    }

    /**
     * Get category's image resource id
     * @return id
     */
    protected abstract int getCategoryImageId();

    /**
     * Get category's title resource id
     * @return id
     */
    protected abstract int getCategoryTitleid();

    /**
     * Prepare body part of the view with relevant informations
     * @param otherPart : body part
     */
    protected abstract void prepareBodypartForComponentView(View otherPart);
}
