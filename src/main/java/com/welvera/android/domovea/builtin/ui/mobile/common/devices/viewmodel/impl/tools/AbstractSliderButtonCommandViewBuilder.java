package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.AbstractButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;

import java.util.ArrayList;
import java.util.List;

/**
 * This class builds view that contains a group of button (implemented with {@link AbstractButtonCommandViewBuilder}) 
 * and a group of slider.
 *
 */
public class AbstractSliderButtonCommandViewBuilder extends AbstractButtonCommandViewBuilder {
	/**
	 * Max number of slider per viewModel.
	 */
	private static final int MAX_SLIDERS=2;

	/**
	 * Resources ID that will be used to be filled.
	 */
	private static int[] RESOURCES_LEFTIMAGE= new int[MAX_SLIDERS];
	private static int[] RESOURCES_RIGHTIMAGE= new int[MAX_SLIDERS];
	private static int[] RESOURCES_SEEKBAR= new int[MAX_SLIDERS];
	private static int[] RESOURCES_TEXTSLIDER= new int[MAX_SLIDERS];
	/**
	 * Index i of this list drives slider i of the holder. render reads the holder lists by the
	 * same index, so adding more commands than the sliderCount given to inflate makes render throw
	 * IndexOutOfBoundsException.
	 */
	private List<UISliderCommandConf> commands= new ArrayList<UISliderCommandConf>();
	
	static {
		// Index i of each of the four arrays names the widgets of slider i+1. Every array needs an
		// entry for each index below MAX_SLIDERS.
		RESOURCES_SEEKBAR[0]=R.id.slider_1;
		RESOURCES_SEEKBAR[1]=R.id.slider_2;

		RESOURCES_LEFTIMAGE[0]=R.id.left_slider_image_1;
		RESOURCES_LEFTIMAGE[1]=R.id.left_slider_image_2;		

		RESOURCES_RIGHTIMAGE[0]=R.id.right_slider_image_1;
		RESOURCES_RIGHTIMAGE[1]=R.id.right_slider_image_2;		
		
		RESOURCES_TEXTSLIDER[0]=R.id.slider_label_1;
		RESOURCES_TEXTSLIDER[1]=R.id.slider_label_2;		
	}

	public AbstractSliderButtonCommandViewBuilder(Resources resources,StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, DataObject dataObject) {
		super(resources, statusService, resourceService, statusListener, dataObject);
	}

	/**
	 * Add a slider command to the list of slider commands displayed. 
	 * @param command
	 */
	public void addSliderCommand(UISliderCommandConf command) {
		commands.add(command);
	}

	/**
	 * This inflates this layout according to slider number \tt{sliderCount} that will be needed.
	 *
	 * @param viewStub view stub where to inflate this button command view
	 * @param commandCount
	 * @param sliderCount 
	 * @param layoutId
	 * @param holder
	 * @return returns inflated ViewStub.
	 */
	public static View inflate( ViewStub viewStub, int commandCount, int sliderCount, int layoutId, SliderCommandViewHolder holder) {

		// More than MAX_SLIDERS is rejected before anything is inflated. A count of zero or below
		// adds no sliders and leaves only the buttons.
		if (sliderCount>MAX_SLIDERS) throw new IllegalStateException("AbstractSliderButtonCommandViewBuilder cannot handle more than "+MAX_SLIDERS+" sliders but "+sliderCount+" are requested.");

		// Buttons are inflated and collected first. The sliders are then looked up in the same
		// result view.
		View resultView = AbstractButtonCommandViewBuilder.inflate( viewStub, commandCount, layoutId, holder);		

		for(int i=0;i<sliderCount;i++) {
			SeekBar seekbar=(SeekBar) resultView.findViewById(RESOURCES_SEEKBAR[i]);
			ImageView leftImageView=(ImageView)  resultView.findViewById(RESOURCES_LEFTIMAGE[i]);
			ImageView rightImageView=(ImageView)  resultView.findViewById(RESOURCES_RIGHTIMAGE[i]);
			TextView textView=(TextView) resultView.findViewById(RESOURCES_TEXTSLIDER[i]);
                        
			// A layout missing any one of the four widgets for a requested slider fails here, with
			// its 1-based number, instead of failing later in render.
			if (seekbar==null||leftImageView==null||rightImageView==null||textView==null) 
				throw new IllegalStateException("seekbar, leftImageView, rightImageView and textView n°"+(i+1)+"must not be null.");
                        
			// The four lists are appended together, so one index always refers to the widgets of
			// one slider. Reusing a holder across inflate calls would shift those indices.
			holder.sliders.add(seekbar);
			holder.leftImageViews.add(leftImageView);
			holder.rightImageViews.add(rightImageView);
			holder.textViews.add(textView);
		}
		return resultView;
	}

	/**
	 * Renders abstract slider value to seekbar. 
	 * @param view
	 * @param hasRights
	 * @param onOffButtons 
	 */
	public void render(View view, boolean hasRights, boolean onOffButtons) {
		// render expects the view tag to be a SliderCommandViewHolder.
		super.render(view,hasRights);
		SliderCommandViewHolder sliderCommandViewHolder=(SliderCommandViewHolder) view.getTag();
		for(int i=0;i<commands.size();i++) {
			SeekBar slider =sliderCommandViewHolder.sliders.get(i);
			UISliderCommandConf command=commands.get(i);
			slider.setEnabled(hasRights);
			// In on/off mode the image views are bound along with the slider and follow hasRights.
			// Otherwise only the slider receives the command.
			if (onOffButtons) {
				command.bindCommand(slider,sliderCommandViewHolder.leftImageViews.get(i),sliderCommandViewHolder.rightImageViews.get(i));
				sliderCommandViewHolder.leftImageViews.get(i).setEnabled(hasRights);
				sliderCommandViewHolder.rightImageViews.get(i).setEnabled(hasRights);
			}
			else
				command.bindCommand(slider);
			// Status feedback is bound after the command on every render, for each slider.
			command.bindStatusFeedback(slider,dataObject);
			sliderCommandViewHolder.leftImageViews.get(i).setImageResource(command.getLeftImageResource());
			sliderCommandViewHolder.rightImageViews.get(i).setImageResource(command.getRightImageResource());
			sliderCommandViewHolder.textViews.get(i).setText(command.getText());
		}
	}
	
	/**
	 * Used to store in the element and to allow fast retrieving.
	 *
	 */
	protected static class SliderCommandViewHolder extends ButtonCommandViewHolder {
		public List<SeekBar> sliders;
		public List<ImageView> leftImageViews;
		public List<ImageView> rightImageViews;
		public List<TextView> textViews;

		public SliderCommandViewHolder() {
			super();
			sliders=new ArrayList<SeekBar>();
			leftImageViews=new ArrayList<ImageView>();
			rightImageViews=new ArrayList<ImageView>();
			textViews=new ArrayList<TextView>();
		}
	}
}
