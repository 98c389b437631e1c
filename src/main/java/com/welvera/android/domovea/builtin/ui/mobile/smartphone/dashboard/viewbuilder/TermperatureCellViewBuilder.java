/*
 * Builds the dashboard cell that shows the current reading of the model's temperature device, with
 * no expandable part. The constructor resolves a display unit from the device metadata once. The
 * state part is a single TextView inflated from a stub on first use and cached in a holder stored
 * as the view's tag. Each preparation binds a StatusHandlerPattern to the device's parsed
 * identifier, and its callbacks write either the formatted temperature or a dash placeholder into
 * that TextView.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.dashboard.viewbuilder;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.status.sensor.StatusTemperatureSensor;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardModel;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardTemperatureModel;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class TermperatureCellViewBuilder extends DashboardCellViewBuilder<DashboardModel> {

    public static class TextStatusPartViewHolder {
        public TextView textStatus;
    }

    /**
     * Unit from the TEMPERATURE_UNIT metadata entry, or null when the device has no such entry.
     * When it is set, it takes priority over the unit carried in each status.
     */
    private final String unit;
    private final DashboardTemperatureModel model;

    public TermperatureCellViewBuilder(DashboardTemperatureModel dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
        this.model = dataObject;
        this.unit = model.temperatureDevice.metadata.containsKey(MetadataEnum.TEMPERATURE_UNIT.id) ? UnitEnum.getByKey
                (model.temperatureDevice.metadata.get(MetadataEnum.TEMPERATURE_UNIT.id)).unit : null;
    }

    @Override
    protected View prepareExpandablePartForCellView(View vw) {
        return null;
    }

    @Override
    protected boolean hasExpandablePart() {
        return false;
    }

    /**
     * First use inflates the shared basic-sensor text layout from the stub. Any other view must
     * carry the TextStatusPartViewHolder tag. The handler is bound again on every call.
     */
    @Override
    protected View prepareStatePartForCellView(View vw) {
        View viewToChange = vw;
        TextStatusPartViewHolder statusPartViewHolder;
        if (vw instanceof ViewStub) {
            ViewStub stub = (ViewStub) vw;
            stub.setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_basicsensor_statepart_text);
            viewToChange = stub.inflate();
            statusPartViewHolder = new TextStatusPartViewHolder();
            prepareTextStatusPartViewHolder(statusPartViewHolder, viewToChange);
            viewToChange.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (TextStatusPartViewHolder) vw.getTag();
        }

        handleTextStatus(statusPartViewHolder);
        return viewToChange;
    }

    @Override
    public int getViewModelType() {
        return DataObjectViewBuilderTypeEnum.DASHBOARD_TEMPERATURE_VIEWMODEL_TYPE;
    }

    private void prepareTextStatusPartViewHolder(TextStatusPartViewHolder statusPartViewHolder, View statePart) {
        statusPartViewHolder.textStatus = (TextView) statePart.findViewById(R.id.status_text);
    }

    @Override
    protected int getImageRessource() {
        return R.drawable.icons_dashboard_o_dashboardtemp;
    }

    /**
     * The anonymous handler uses Void as its holder type. Its callbacks ignore the holder argument
     * and write through the captured textStatusPartViewHolder instead, and null fills the holder
     * slot in bind.
     */
    protected void handleTextStatus(final TextStatusPartViewHolder textStatusPartViewHolder) {
        StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier> statusControlHandler = new StatusHandlerPattern<StatusTemperatureSensor, Void, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(Void holder) {
            }

            @Override
            protected void handleStatus(Void holder, StatusTemperatureSensor status) {
                // A missing temperature shows three dashes, followed by a space and the metadata
                // unit when one was resolved. The status's own unit is not used in this case.
                if (status.temperature == null) {
                    textStatusPartViewHolder.textStatus.setText("---" + (unit == null ? "" : " " + unit));
                } else {
                    // The metadata unit is used first, then the status's own unit, otherwise
                    // nothing. For a temperature of 21.46 with unit U the text is 21.5U. %.1f
                    // rounds to one decimal and uses the default locale's decimal separator, and
                    // no space comes before the unit, unlike in the placeholder.
                    String displayedUnit = unit == null ? status.temperatureUnit == null ? "" : status.temperatureUnit.unit : unit;
                    textStatusPartViewHolder.textStatus.setText(String.format("%.1f%s", status.temperature,
                            displayedUnit));
                }
            }

            // Used when no status is available; it produces the same text as the null-temperature
            // case.
            @Override
            protected void handleDefaultStatus(Void holder) {
                textStatusPartViewHolder.textStatus.setText("---" + (unit == null ? "" : " " + unit));
            }
        };

        // The identifier comes from temperatureDevice, not from the dashboard model's own object.
        statusControlHandler.bind(statusService, statusListener, BaseIdentifier.parse(model.temperatureDevice),
                textStatusPartViewHolder.textStatus, null);
    }

}
