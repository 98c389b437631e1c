/*
 * Extends the inline command row with status feedback and a slider. After the base render it binds
 * the configured slider command, images and label to the holder's slider views, then shows the
 * slider area that the base render had hidden. Each button whose command supports status feedback
 * is also bound to the held data object through handleExtraFeatures.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;

@SuppressWarnings("unused")
public class InlineCommandWithStateViewBuilder extends InlineCommandViewBuilder {

	private final DataObject dataObject;
	/**
	 * Shadows the inherited resources field and holds the same value.
	 */
	private  Resources resources;
	private  StatusService statusService;
	private  ResourceService resourceService;
	private  StatusSubsetListenerImpl statusListener;
	
	public InlineCommandWithStateViewBuilder(Resources resources,StatusService statusService,ResourceService resourceService,StatusSubsetListenerImpl statusListener,DataObject dataObject) {
		super(resources);
		this.dataObject = dataObject;
		this.resources = resources;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
	}

	/**
	 * While this is null, the slider area stays hidden after render.
	 */
	private UISliderCommandConf sliderCommandConf;

	public void setSliderCommand(UISliderCommandConf sliderCommandConf) {
		this.sliderCommandConf = sliderCommandConf;
	}
	
	@Override
	public void render(View view, boolean hasRights) {
		// Runs first because the base render sets the slider area to GONE; making it visible
		// afterwards lets the slider show.
		super.render(view, hasRights);
		InlineCommandViewHolder inlineCommandViewHolder = (InlineCommandViewHolder) view.getTag();
		if (sliderCommandConf != null) {
			// Without rights the slider is disabled but is still bound and still receives status
			// feedback.
			inlineCommandViewHolder.slider.setEnabled(hasRights);
			sliderCommandConf.bindCommand(inlineCommandViewHolder.slider);
			sliderCommandConf.bindStatusFeedback(inlineCommandViewHolder.slider,dataObject);

			inlineCommandViewHolder.sliderLeftImageView.setImageResource(sliderCommandConf.getLeftImageResource());
			inlineCommandViewHolder.sliderRightImageView.setImageResource(sliderCommandConf.getRightImageResource());
			inlineCommandViewHolder.sliderTextView.setText(sliderCommandConf.getText());
			inlineCommandViewHolder.sliderLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void handleExtraFeatures(UIButtonCommandConf command, ImageButton button, TextView textView, View layout,boolean layoutClickable) {
		if (command.supportStatusFeedback()) {
			command.bindStatusFeedback(layout,button,textView,layoutClickable,dataObject);
		}
	}
	
	@Override
	public void loadCellViewFromConfiguation(View v,
			TabletCellsAndDetailsViewsConfig tabletCellsAndDetailsViewsConfig) {
			// The base call queues buttons and separators. The slider command is replaced only
			// when the configuration has one, so a slider set earlier is kept otherwise.
			super.loadCellViewFromConfiguation(v, tabletCellsAndDetailsViewsConfig);
			if (tabletCellsAndDetailsViewsConfig != null && tabletCellsAndDetailsViewsConfig.globalViewsConfig.getSliderCommandConf() != null)
				setSliderCommand(tabletCellsAndDetailsViewsConfig.globalViewsConfig.getSliderCommandConf());
	}
}
