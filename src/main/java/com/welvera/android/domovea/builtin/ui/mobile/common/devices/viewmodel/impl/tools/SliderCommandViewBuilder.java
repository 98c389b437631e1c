/*
 * Inflates a single-slider layout, in a plain or step-by-step variant, and binds one slider
 * command to it. inflate stores the looked-up widgets in a holder set as the view's tag, and
 * render reads that holder back. render needs a view made by inflate and a command already given
 * through setCommand. The onOffButtons flag passed to render should match the one used for
 * inflate, since only the step-by-step layout is chosen for side buttons.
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

public class SliderCommandViewBuilder {
	private final StatusService statusService;
	private final StatusSubsetListenerImpl statusListener;	
	private final DataObject dataObject;
	private UISliderCommandConf command;
	
	public SliderCommandViewBuilder(StatusService statusService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		this.statusService = statusService;
		this.statusListener = statusListener;
		this.dataObject = dataObject;
	}
	
	/**
	 * render uses this command without a null check, so it must be set before any render call.
	 */
	public void setCommand(UISliderCommandConf command) {
		this.command = command;
	}

	
	
	/**
	 * This inflates the slider layout, the step by step variant when \tt{onOffButtons} is set.
	 * 
	 * @param viewStub
	 * @param onOffButtons
	 * @return returns inflated \tt{ViewStub}
	 */
	
	public static View inflate( ViewStub viewStub, boolean onOffButtons) {
		// The step-by-step layout is used when the left and right images act as buttons; otherwise
		// the plain slider layout is inflated.
		if (onOffButtons) {
			viewStub.setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_tools_slider_step_by_step);
		}
		else {
			viewStub.setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_tools_slider);
		}
		View resultView = viewStub.inflate( );
		// Tagging the root view with the holder lets render find the widgets again without further
		// lookups.
		SliderCommandViewHolder sliderCommandViewHolder= new SliderCommandViewHolder( );
		sliderCommandViewHolder.slider=(SeekBar) resultView.findViewById(R.id.slider);
		sliderCommandViewHolder.leftImageView=(ImageView)  resultView.findViewById(R.id.left_slider_image);
		sliderCommandViewHolder.rightImageView=(ImageView)  resultView.findViewById(R.id.right_slider_image);
		sliderCommandViewHolder.textView=(TextView) resultView.findViewById(R.id.slider_label);
		resultView.setTag(sliderCommandViewHolder);

		return resultView;
	}

	/**
	 * Renders as the plain variant, so the side images only show icons and are not bound as
	 * buttons.
	 */
	public void render(View view, boolean hasRights) {
		render(view, hasRights, false);
	}
	
	/**
	 * Renders abstract slider value to seekbar. 
	 * @param view
	 * @param hasRights
	 * @param onOffButtons 
	 */
	public void render(View view, boolean hasRights, boolean onOffButtons) {
		// A view not built by this class's inflate fails this cast.
		SliderCommandViewHolder sliderCommandViewHolder = (SliderCommandViewHolder) view.getTag();
		sliderCommandViewHolder.slider.setEnabled(hasRights);
		// In step-by-step mode the images are bound with the slider; otherwise only the slider is
		// bound.
		if (onOffButtons) {
			command.bindCommand(sliderCommandViewHolder.slider, sliderCommandViewHolder.leftImageView, sliderCommandViewHolder.rightImageView);
		}
		else {
			command.bindCommand(sliderCommandViewHolder.slider);
		}
		command.bindStatusFeedback(sliderCommandViewHolder.slider,dataObject);
		sliderCommandViewHolder.leftImageView.setImageResource(command.getLeftImageResource());
		sliderCommandViewHolder.rightImageView.setImageResource(command.getRightImageResource());
		sliderCommandViewHolder.textView.setText(command.getText());
		// The slider's enabled state is applied again after binding and feedback.
		sliderCommandViewHolder.slider.setEnabled(hasRights);
		// The images are enabled or disabled only in step-by-step mode, where they were bound as
		// controls; in the plain variant they are left as they are.
		if (onOffButtons) {
			sliderCommandViewHolder.leftImageView.setEnabled(hasRights);
			sliderCommandViewHolder.rightImageView.setEnabled(hasRights);
		}
	}
	
	/**
	 * Used to store in the element and to allow fast retrieving.
	 *
	 */
	protected static class SliderCommandViewHolder  {
		public SeekBar slider;
		public ImageView leftImageView;
		public ImageView rightImageView;
		public TextView textView;
	}
}
