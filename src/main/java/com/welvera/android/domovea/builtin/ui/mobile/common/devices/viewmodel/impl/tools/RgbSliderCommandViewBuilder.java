/*
 * Inflates the RGB slider layout and binds one slider command to it. The static inflate looks up
 * the seekbar, the two images and the label once and stores them in a holder set as the view's
 * tag. render and getEnabledView read that tag back, so they only work on a view produced by
 * inflate. setCommand must be called before render.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;

public class RgbSliderCommandViewBuilder {
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;	
	private final DataObject dataObject;
	private UISliderCommandConf command;
	
	public RgbSliderCommandViewBuilder(StatusService statusService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
        super();
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.dataObject = dataObject;
	}

	/**
	 * render dereferences this command with no null check, so it has to be set first.
	 */
	public void setCommand(UISliderCommandConf command) {
		this.command = command;
	}

	
	
	/**
	 * This inflates the RGB slider layout.
	 * 
	 * @param viewStub
	 * @param onOffButtons
	 * @return returns inflated \tt{ViewStub}
	 */
	public static View inflate( ViewStub viewStub, boolean onOffButtons) {
		// The layout is the same whatever onOffButtons is.
		viewStub.setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_tools_rgbslider);
		
		View resultView = viewStub.inflate( );
		// The holder is stored as the root view's tag so that render and getEnabledView reach the
		// widgets without searching the view tree again.
		RgbSliderCommandViewHolder sliderCommandViewHolder= new RgbSliderCommandViewHolder( );
		sliderCommandViewHolder.slider=(SeekBar) resultView.findViewById(R.id.slider);
		sliderCommandViewHolder.leftImageView=(ImageView)  resultView.findViewById(R.id.left_slider_image);
		sliderCommandViewHolder.rightImageView=(ImageView)  resultView.findViewById(R.id.right_slider_image);
		sliderCommandViewHolder.textView=(TextView) resultView.findViewById(R.id.slider_label);
		resultView.setTag(sliderCommandViewHolder);

		return resultView;
	}

	/**
	 * Shorthand for rendering without the step buttons: the image views are not passed to
	 * bindCommand.
	 */
	public void render(View view, boolean hasRights) {
		render(view, hasRights, false);
	}
	
	/**
	 * Renders abstract slider value to seekbar. 
	 * @param view
	 * @param hasRight
	 * @param onOffButtons 
	 */
	public void render(View view, boolean hasRight, boolean onOffButtons) {
		// The cast requires a view built by inflate here; a view tagged by another builder throws
		// ClassCastException.
		RgbSliderCommandViewHolder sliderCommandViewHolder = (RgbSliderCommandViewHolder) view.getTag();
		sliderCommandViewHolder.slider.setEnabled(hasRight);
		// When step buttons are wanted, the left and right images are handed to the command along
		// with the slider.
		if (onOffButtons) {
			command.bindCommand(sliderCommandViewHolder.slider, sliderCommandViewHolder.leftImageView, sliderCommandViewHolder.rightImageView);
		}
		else {
			command.bindCommand(sliderCommandViewHolder.slider);
		}
		sliderCommandViewHolder.slider.setEnabled(hasRight);
		command.bindCommand(sliderCommandViewHolder.slider);
		command.bindStatusFeedback(sliderCommandViewHolder.slider,dataObject);
		sliderCommandViewHolder.leftImageView.setImageResource(command.getLeftImageResource());
		sliderCommandViewHolder.rightImageView.setImageResource(command.getRightImageResource());
		sliderCommandViewHolder.textView.setText(command.getText());
		sliderCommandViewHolder.slider.setEnabled(hasRight);
	}
	
	/**
	 * Used to store in the element and to allow fast retrieving.
	 *
	 */
	protected static class RgbSliderCommandViewHolder  {
		public SeekBar slider;
		public ImageView leftImageView;
		public ImageView rightImageView;
		public TextView textView;
	}
	
	/**
	 * Returns a handle that toggles only the slider. When hasRight is false nothing changes, so
	 * the slider keeps the disabled state render gave it.
	 */
	public static EnabledView getEnabledView(final View view) {
		return new EnabledView() {
			@Override
			public void setEnabled(boolean isEnabled, boolean hasRight){
				if(hasRight){
					RgbSliderCommandViewHolder sliderCommandViewHolder = (RgbSliderCommandViewHolder) view.getTag();
					sliderCommandViewHolder.slider.setEnabled(isEnabled);
				}
			}
		};
	}
}
