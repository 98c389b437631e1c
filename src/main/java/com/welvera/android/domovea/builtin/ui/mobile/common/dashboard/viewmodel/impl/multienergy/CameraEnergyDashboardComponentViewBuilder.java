/*
 * Shows a dashboard tile that rotates through each camera and then an energy summary. A camera
 * layout and an energy layout are stacked in one frame, and their visibility decides which one
 * shows. When cameras exist, the first is started and a handler runnable calls updateCameraView
 * each period, stepping an index over the cameras plus one extra energy slot. With no camera, no
 * timer is scheduled and the energy panel is filled and shown once.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.multienergy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.common.cameras.view.CameraViewInitAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardCameraEnergyModel;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.camera.CameraDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

public class CameraEnergyDashboardComponentViewBuilder extends
            CameraDashboardComponentViewBuilder {

       private final MultiEnergySynthesis energySynthesis;

	   /**
	    * Both panels sit inside frameLayout; only one is visible at a time, switched by
	    * displayEnergyData and hideEnergyData.
	    */
	   private View energyLayout;
	   private View cameraLayout;
	   private FrameLayout frameLayout;

	   private TextView elecMoney;
	   private ImageView elecTrend;
	   private TextView elecOldValue;
	   private TextView elecNewValue;

	   private TextView waterMoney;
	   private ImageView waterTrend;
	   private TextView waterOldValue;
	   private TextView waterNewValue;

	   private TextView gasMoney;
	   private ImageView gasTrend;
	   private TextView gasOldValue;
	   private TextView gasNewValue;

	   /**
	    * Runs one rotation step and then posts itself again, so each step schedules the next one
	    * REFRESH_CAMERA_TIME_MS later and the cycle goes on while the handler holds the callback.
	    */
	   protected Runnable refreshCameraViewRunnable = new Runnable() {
	        @Override
	        public void run() {
	            updateCameraView();
	            handler.postDelayed(refreshCameraViewRunnable, REFRESH_CAMERA_TIME_MS);
	        }
	    };

	    public CameraEnergyDashboardComponentViewBuilder(DashboardCameraEnergyModel model,
	            ViewBuilderArgs args) {
	        // The camera part of the combined model goes to the camera builder superclass; only
	        // the energy synthesis is kept here.
	        super(model.cameraModel, args);
            this.energySynthesis = model.multiEnergySynthesis;
	    }

	    @Override
	    protected View prepareComponentView(LayoutInflater layoutInflater,
	            final ViewStub convertView) {
	        convertView.setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_cameraenergyviewmodel);
	        View view = convertView.inflate();

	        frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
	        // Inflating with attachToRoot false and then calling addView gives the frame's layout
	        // params to the child; the camera panel is added first and starts visible, and the
	        // energy panel is added second and starts gone.
	        cameraLayout = layoutInflater.inflate(R.layout.mobile_common_dashboard_viewmodel_impl_cameraviewmodel, frameLayout, false);
	        frameLayout.addView(cameraLayout);
            energyLayout = layoutInflater.inflate(R.layout.mobile_common_dashboard_viewmodel_impl_multienergyviewmodel, frameLayout, false);
	        energyLayout.setVisibility(View.GONE);
	        frameLayout.addView(energyLayout);

	        storeCameraFields(view);
            initEnergyFields(view);

            // With at least one camera, the first camera is shown and the timer started; otherwise
            // nothing rotates and the energy panel replaces the camera panel straight away.
            if (cameraModel.cameras.size() > 0) {
                initFirstCamera();
                launchRefreshThread();
            }
            else {
                displayEnergyData();
            }

		    return view;
	    }


	    private void initEnergyFields(View view) {
	        elecMoney = (TextView) view.findViewById(R.id.elec_money);
	        elecTrend = (ImageView) view.findViewById(R.id.elec_trend);
	        elecOldValue = (TextView) view.findViewById(R.id.elec_oldvalue);
	        elecNewValue = (TextView) view.findViewById(R.id.elec_newvalue);

	        waterMoney = (TextView) view.findViewById(R.id.water_money);
	        waterTrend = (ImageView) view.findViewById(R.id.water_trend);
	        waterOldValue = (TextView) view.findViewById(R.id.water_oldvalue);
	        waterNewValue = (TextView) view.findViewById(R.id.water_newvalue);

	        gasMoney = (TextView) view.findViewById(R.id.gas_money);
	        gasTrend = (ImageView) view.findViewById(R.id.gas_trend);
	        gasOldValue = (TextView) view.findViewById(R.id.gas_oldvalue);
	        gasNewValue = (TextView) view.findViewById(R.id.gas_newvalue);
	    }

	    @Override
	    protected void updateCameraView() {
	        if (cameraView != null) {
	            displayedIndex++;
	            if (displayedIndex >= cameraModel.cameras.size()+1) {
	                displayedIndex = 0;

	                // Wrapping to slot 0 is the only step that leaves the energy slot, so the
	                // camera panel is made visible again here.
	                hideEnergyData();
	            }

                if (displayedIndexIsEnergy()) {
                    displayEnergyData();
                } else {
    	            // A camera slot starts the async camera init for that camera with the
    	            // inherited camera view, services and listener, then shows the camera's name.
    	            DataObject camera = cameraModel.cameras.get(displayedIndex);
    	            CameraViewInitAsyncTask.CameraInitArgs cameraInitArgs = new CameraViewInitAsyncTask.CameraInitArgs(
    	                    (Camera) camera, cameraView,
                            doorphoneSIPClientService, statusService, statusListener);
    	            cameraViewInitAsyncTask.execute(cameraInitArgs);
    	            cameraNameText.setText(camera.objectName);
                }
            }
	    }

	    @Override
	    protected void launchRefreshThread() {
	        // Scheduling only happens with at least one camera, so an empty list leaves the tile
	        // on the energy panel with no timer.
	        if (cameraModel.cameras.size() > 0) {
            handler.postDelayed(refreshCameraViewRunnable, REFRESH_CAMERA_TIME_MS);
	        }
	    }

	    private void hideEnergyData() {
	        energyLayout.setVisibility(View.GONE);
	        cameraLayout.setVisibility(View.VISIBLE);
	    }

	    private void displayEnergyData() {

	        // Each energy type uses the global synthesis of its gathering. It shows the cost in
	        // euros, the consumption with the unit carried by its measure, and the trend both as
	        // text and as an image chosen from the trend value and unit.
	        EnergySynthesis elec = energySynthesis.getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.ELECTRIC).getGlobal();
	        elecMoney.setText(UnitUtils.formatUnit(elec.getCost(), UnitEnum.CURRENCY_EURO));
	        elecNewValue.setText(UnitUtils.formatUnit(elec.getConsumption().getValue(),
	        		elec.getConsumption().getUnit()));
	        elecOldValue.setText(TrendViewUtil.getTrendText(elec.getTrend()));
	        elecTrend.setImageResource(TrendViewUtil.getTrendImage(elec.getTrend().getValue(), elec.getTrend().getUnit(), false));

	        EnergySynthesis water = energySynthesis.getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.WATER).getGlobal();
	        waterMoney.setText(UnitUtils.formatUnit(water.getCost(), UnitEnum.CURRENCY_EURO));
	        waterNewValue.setText(UnitUtils.formatUnit(water.getConsumption().getValue(),
	                water.getConsumption().getUnit()));
	        waterOldValue.setText(TrendViewUtil.getTrendText(water.getTrend()));
	        waterTrend.setImageResource(TrendViewUtil.getTrendImage(water.getTrend().getValue(), water.getTrend().getUnit(), false));

	        EnergySynthesis gas = energySynthesis.getGatheringEnergySynthesisByEnergyType(MultiEnergySynthesis.EnergyTypeEnum.GAS).getGlobal();
	        // When the gas synthesis is null, zero values are shown instead: a cost of 0 in euros,
	        // a consumption of 0 cubic metres and a trend of 0 percent.
	        gasMoney.setText(UnitUtils.formatUnit(gas != null ? gas.getCost() : 0d, UnitEnum.CURRENCY_EURO));
	        Measure gasConsumption = gas == null ? new Measure(0d, UnitEnum.GAS_CUBIC_METER) : gas.getConsumption();
	        gasNewValue.setText(UnitUtils.formatUnit(gasConsumption.getValue(), gasConsumption.getUnit()));
	        gasOldValue.setText(TrendViewUtil.getTrendText(gas != null ? gas.getTrend() : new Measure(0d, UnitEnum.PERCENTAGE)));
	        gasTrend.setImageResource(TrendViewUtil.getTrendImage(
	                gas != null ? gas.getTrend().getValue() : 0,
	                gas != null ? gas.getTrend().getUnit() : UnitEnum.PERCENTAGE, false));

	        cameraLayout.setVisibility(View.GONE);
	        energyLayout.setVisibility(View.VISIBLE);
	    }

	    public boolean displayedIndexIsEnergy() {
	        // True for the slot after the last camera; with an empty camera list, every index from
	        // 0 up counts as energy.
	        return displayedIndex >= cameraModel.cameras.size(); /* Last view of camera is Energy */
	    }

}
