/*
 * Fills a device detail view from a TabletCellsAndDetailsViewsConfig. inflateDetailView replaces a
 * ViewStub with a layout holding four line stubs and keeps those stubs in fields.
 * loadDetailViewFromConfiguration then splits the configured button positions into lines of three
 * and has a ButtonCommandViewBuilder render each line that has buttons. Only line1 and line2 are
 * filled from the configuration. loadBottomGenericViewFromConfig separately inflates a slider line
 * when a slider command is configured. Buttons and slider are enabled according to
 * RightsUtils.hasCommandRight for the held data object.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.SliderCommandViewBuilder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds the command lines (up to three buttons per line) and the optional bottom slider
 * of a device's detail view from a configuration.
 */
@SuppressWarnings("unused")
public class DetailViewGeneratedCommandBuilder {
	
	protected final Resources resources;
	private final DataObject dataObject;
	
	private  StatusService statusService;
	private  ResourceService resourceService;
	private  StatusSubsetListenerImpl statusListener;
	
	/**
	 * Set only by inflateDetailView and null until then, so building lines needs a prior inflate
	 * or a ViewStub passed to loadDetailViewFromConfiguration.
	 */
	private ViewStub line1;
	private ViewStub line2;
	private ViewStub line3;
	private ViewStub line4;
	
	public DetailViewGeneratedCommandBuilder(Resources resources,StatusService statusService,ResourceService resourceService,StatusSubsetListenerImpl statusListener
			,DataObject dataObject){
		this.dataObject = dataObject;
		this.resources = resources;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
	}
	

	/**
	 * Inflating a ViewStub replaces it in its parent, so a given stub can be inflated only once;
	 * the four line stubs found in the result are stored for the later line building.
	 */
	public View inflateDetailView(ViewStub view){
		view.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_tools_inlinecommand_detailspart);
		
		View resultView = view.inflate();
		
		line1 = (ViewStub) resultView.findViewById(R.id.deviceDetailLine1);
		line2 = (ViewStub) resultView.findViewById(R.id.deviceDetailLine2);
		line3 = (ViewStub) resultView.findViewById(R.id.deviceDetailLine3);
		line4 = (ViewStub) resultView.findViewById(R.id.deviceDetailLine4);
		
		return resultView;
	}
	
	/**
	 * A null configuration does nothing. When view is still a ViewStub it is inflated first;
	 * otherwise the line fields from an earlier inflateDetailView call are used.
	 */
	public void loadDetailViewFromConfiguration(View view,TabletCellsAndDetailsViewsConfig configuration){
		if (configuration!=null){
			if (view instanceof ViewStub)
				inflateDetailView((ViewStub) view);
			Map<Integer, UIButtonCommandConf> buttons = configuration.globalViewsConfig.getButtonsLayout();
			buildLineView(line1, 1, buttons);
			buildLineView(line2, 2, buttons);
		}
	}
	

	
	private void buildLineView(ViewStub line,int numberOfLine,Map<Integer, UIButtonCommandConf> buttons){
		Set<Integer> refset = new HashSet<>();
		for(Integer in :buttons.keySet()){
			refset.add(in);
		}
		
		// line N holds the button positions 3N-2 .. 3N
		Set<Integer> lineKeys = new HashSet<>();
		int maxIndex = numberOfLine*3;
		int startIndex = maxIndex - 3+1;
		for(int i=startIndex;i< maxIndex+1;i++){
			lineKeys.add(i);
		}
		
		refset.retainAll(lineKeys);
		if (refset.size() == 0 || refset.size()>3)
			line.setVisibility(View.GONE);
		else{
			buildLineViewCommand(line, refset, buttons);
		}
		
	}
	
	/**
	 * Inflates a line sized to the number of buttons, then adds their configurations in the set's
	 * iteration order, so the order on the line comes from the HashSet and not from a column
	 * field.
	 */
	private void buildLineViewCommand(ViewStub line, Set<Integer> refset,Map<Integer, UIButtonCommandConf> buttons){
		View lineView = ButtonCommandViewBuilder.inflate(line,refset.size());
		ButtonCommandViewBuilder commandViewBuilder = new ButtonCommandViewBuilder(this.resources,this.statusService,this.resourceService,this.statusListener,this.dataObject);	
		for  (int i=0;i<refset.size();i++){
			commandViewBuilder.addCommand(buttons.get(refset.toArray()[i]));
		}
		// Without the command right the builder receives false for the whole line.
		commandViewBuilder.render(lineView,RightsUtils.hasCommandRight(this.dataObject));
	}
	
	/**
	 * When no slider command is configured the stub is left uninflated.
	 */
	public void loadBottomGenericViewFromConfig(ViewStub view, TabletCellsAndDetailsViewsConfig configuration){
		if (configuration.globalViewsConfig.getSliderCommandConf() != null){
			View lastLine = SliderCommandViewBuilder.inflate(view, true);
			SliderCommandViewBuilder sliderBuilder = new SliderCommandViewBuilder(this.statusService,this.statusListener,this.dataObject);
			sliderBuilder.setCommand(configuration.globalViewsConfig.getSliderCommandConf());
			sliderBuilder.render(lastLine,RightsUtils.hasCommandRight(this.dataObject),true);
		}
	}
	

}
