/*
 * Places up to six command buttons with labels, and up to five separators, in a thermostat
 * inline-command layout. The static inflate must run first. It inflates the stub, looks up every
 * slot's views once and stores them in an InlineCommandViewHolder set as the view's tag. Callers
 * then register commands and separators by 1-based position. render reads the holder back from the
 * tag, shows and binds the registered slots, hides the others and always hides the slider. The
 * resource-id tables are static, built on first use and shared by every instance.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.hvac;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.hvac.GenericThermostatViewBuilderHelper;

import java.util.ArrayList;
import java.util.List;

public class GenericThermostatInlineCommandViewBuilder {

	

	private final static String TAG = GenericThermostatInlineCommandViewBuilder.class.getSimpleName();
    
    /**
     * This is the number of button slots; the button, text and layout tables have this length and
     * the separator table has one fewer.
     */
    private final static int MAX_BUTTONS = 6;
	
    private final GenericThermostatViewBuilderHelper abstractThermostatViewBuilderHelper;
    
   	
    /**
     * Commands are kept in registration order. If two share a position, render applies both and
     * the later one's image and text win.
     */
    private final List<PositionedCommand> positionedCommandList = new ArrayList<PositionedCommand>();
    private final List<Integer> separatorPositionList = new ArrayList<Integer>();    
	private final Resources resources;
	private final StatusService statusService;	
	private final StatusSubsetListenerImpl statusListener;
	private final DataObject dataObject;
	protected final InAppBitmapWorker imageWorker ;
	
	
	/**
	 * Each table stays null until its getter first runs; after that the same array is returned to
	 * every caller.
	 */
	private static int[] resourcesButtons = null ;
	private static int[] resourcesTexts = null ;
	private static int[] resourcesLayouts = null ;
	private static int[] resourcesSeparators = null ;
	
	/**
	 * Index i holds the id for slot i+1, so slot 1 maps to button_1.
	 */
	public static int[] getResourcesButtons() {
		if(resourcesButtons == null) {
			resourcesButtons = new int[MAX_BUTTONS];
			resourcesButtons[0] = R.id.button_1;
			resourcesButtons[1] = R.id.button_2;
			resourcesButtons[2] = R.id.button_3;
			resourcesButtons[3] = R.id.button_4;
			resourcesButtons[4] = R.id.button_5;
			resourcesButtons[5] = R.id.button_6;		     
		}
		return resourcesButtons;
	}
	public static int[] getResourcesTexts() {
		if(resourcesTexts == null) {
			resourcesTexts = new int[MAX_BUTTONS];
			resourcesTexts[0] = R.id.text_1 ;
			resourcesTexts[1] = R.id.text_2 ;
			resourcesTexts[2] = R.id.text_3 ;
			resourcesTexts[3] = R.id.text_4 ;
			resourcesTexts[4] = R.id.text_5 ;
			resourcesTexts[5] = R.id.text_6 ;		     
		}
		return resourcesTexts;
	}
	
	public static int[] getResourcesLayouts() {
		if(resourcesLayouts == null) {
			resourcesLayouts = new int[MAX_BUTTONS];
			resourcesLayouts[0] = R.id.layout_1 ;
			resourcesLayouts[1] = R.id.layout_2 ;
			resourcesLayouts[2] = R.id.layout_3 ;
			resourcesLayouts[3] = R.id.layout_4 ;
			resourcesLayouts[4] = R.id.layout_5 ;
			resourcesLayouts[5] = R.id.layout_6 ;		     
		}
		return resourcesLayouts;
	}

	public static int[] getResourcesSeparators() {
		if(resourcesSeparators == null) {
			// Five entries, so addCommandSeparator accepts positions 1 to 5.
			resourcesSeparators = new int[MAX_BUTTONS-1];
			resourcesSeparators[0] = R.id.separator_1 ;
			resourcesSeparators[1] = R.id.separator_2 ;
			resourcesSeparators[2] = R.id.separator_3 ;
			resourcesSeparators[3] = R.id.separator_4 ;
			resourcesSeparators[4] = R.id.separator_5 ;		     
		}
		return resourcesSeparators;
	}
	
    public GenericThermostatInlineCommandViewBuilder(GenericThermostatViewBuilderHelper abstractThermostatViewBuilderHelper,
    				 Resources resources, StatusService statusService, StatusSubsetListenerImpl statusListener,
    				 DataObject dataObject, InAppBitmapWorker imageWorker) {
    	this.resources = resources ;
    	this.statusService = statusService;
    	this.statusListener = statusListener;
    	this.dataObject = dataObject ;
    	this.abstractThermostatViewBuilderHelper = abstractThermostatViewBuilderHelper;
    	this.imageWorker = imageWorker ;
    }
    
    /**
     * The index is 1-based, from 1 to MAX_BUTTONS. A value outside that range makes render's
     * List.get throw IndexOutOfBoundsException.
     */
    public void addButtonCommand(int index, UIButtonCommandConf buttonCmdPrepareUtils) {
    	positionedCommandList.add(new PositionedCommand(index, buttonCmdPrepareUtils));
    }
    
    public void addCommandSeparator(int position) {
    	separatorPositionList.add(position);
    }

	/**
	 * Inflate the control .
	 * 
	 * @param viewStub
	 *            the stub
	 * 
	 * @return the inflated layout
	 */
	
	public static View inflate(ViewStub viewStub) {
		// The layout must hold every id looked up below; an id the layout lacks leaves null in the
		// holder.
		viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_generic_thermostat_inlinecommand);
		View resultView = viewStub.inflate();
		InlineCommandViewHolder inlineCommandViewHolder = new InlineCommandViewHolder() ;
		
		int i = 0 ;
		for (i = 0; i < MAX_BUTTONS; i++) {
			inlineCommandViewHolder.layouts.add(resultView.findViewById(getResourcesLayouts()[i]));
			inlineCommandViewHolder.buttons.add((ImageButton) resultView.findViewById(getResourcesButtons()[i]));
    	    inlineCommandViewHolder.texts.add((TextView) resultView.findViewById(getResourcesTexts()[i]));
    	 }
		
    	 for (i = 0; i < MAX_BUTTONS - 1; i++) {
    		 inlineCommandViewHolder.separators.add(resultView.findViewById(getResourcesSeparators()[i]));
    	 }
    	 
    	 // slider
    	 inlineCommandViewHolder.sliderLayout = resultView.findViewById(R.id.slider_layout);
    	 inlineCommandViewHolder.slider = (SeekBar)resultView.findViewById( R.id.slider);
    	 inlineCommandViewHolder.sliderLeftImageView = (ImageView)resultView.findViewById(R.id.left_slider_image);
    	 inlineCommandViewHolder.sliderRightImageView = (ImageView)resultView.findViewById(R.id.right_slider_image);
    	 inlineCommandViewHolder.sliderTextView = (TextView)resultView.findViewById(R.id.slider_label);
	    // render casts getTag to the holder, so it must receive the view returned here and not the
	    // stub.
	    resultView.setTag(inlineCommandViewHolder);
	
		return resultView;
	}

	
	public void render(View detailView , boolean hasRights) {
		// The mode part is made visible on every render, whatever commands were registered.
		View modePart = detailView.findViewById(R.id.modepart);
		modePart.setVisibility(View.VISIBLE);

		InlineCommandViewHolder inlineCommandViewHolder = (InlineCommandViewHolder)detailView.getTag();
        // The slider is never used by this builder, so it is always collapsed with GONE.
        inlineCommandViewHolder.sliderLayout.setVisibility(View.GONE);
		
		List<Integer> separatorVisibleIndex = new ArrayList<Integer>();
		List<Integer> buttonVisibleIndex = new ArrayList<Integer>();		
		
		
		for(PositionedCommand positionedCommand : positionedCommandList) {
    	    UIButtonCommandConf command = positionedCommand.command ;
    	    // Position p maps to list index p-1; for example position 3 uses layout_3, button_3
    	    // and text_3.
    	    View layout = inlineCommandViewHolder.layouts.get(positionedCommand.position - 1);
    	    ImageButton button = inlineCommandViewHolder.buttons.get(positionedCommand.position - 1);
			button.setImageResource(command.getImageResource());
			button.setVisibility(View.VISIBLE);
			// Without rights the button still shows its image but is disabled, and the command is
			// never bound to it.
			if(!hasRights) {
				button.setEnabled(false);
			}else {
				button.setEnabled(true);
				command.bindCommand(button);
			}
			TextView text = inlineCommandViewHolder.texts.get(positionedCommand.position - 1);
			if(command.getText() != null) {
				text.setVisibility(View.VISIBLE);
				text.setText(command.getText());
			}else {
				// INVISIBLE rather than GONE keeps the label's space, so slots stay aligned.
				text.setVisibility(View.INVISIBLE);				
			}
			// The recorded index lets the next loop hide only the slots that received no command.
			buttonVisibleIndex.add(positionedCommand.position - 1);
			
			// Passing false means the layout itself is not bound for clicks.
			handleExtraFeatures(command, button, text, layout, false) ;
		}

		int i = 0 ;
		// Example: with commands at positions 1 and 3, indexes 1, 3, 4 and 5 are hidden. Their
		// layouts are left untouched.
		for (i = 0; i < inlineCommandViewHolder.buttons.size(); i++) {
			if (!buttonVisibleIndex.contains(i)) {
				inlineCommandViewHolder.buttons.get(i).setVisibility(View.INVISIBLE);
				inlineCommandViewHolder.texts.get(i).setVisibility(View.INVISIBLE);
			}
		}		
		
		for(Integer separatorPosition : separatorPositionList) {
			// Separator position p shows separators[p-1], so addCommandSeparator(2) shows
			// separator_2.
			inlineCommandViewHolder.separators.get(separatorPosition - 1).setVisibility(View.VISIBLE);
			separatorVisibleIndex.add(separatorPosition - 1);
		}

		
		// Every separator not registered is hidden, so separators left visible by an earlier
		// render on the same view are cleared.
		for (i = 0; i < inlineCommandViewHolder.separators.size(); i++) {
			if (!separatorVisibleIndex.contains(i)) {
				inlineCommandViewHolder.separators.get(i).setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	
    /**
     * Status feedback is bound only when the command reports support for it. The layout, button,
     * label and data object are passed on so the command can update them.
     */
    protected void handleExtraFeatures(UIButtonCommandConf command, 
    	    ImageButton buttonView, TextView textView, View layoutView, boolean bindLayoutClick) {
    	if(command.supportStatusFeedback()) {
    		command.bindStatusFeedback(layoutView, buttonView, textView, bindLayoutClick, dataObject);
    	}
   
    }
    
    
    /**
     * This is an inner class, so each instance belongs to one builder; it pairs a 1-based slot
     * position with its command.
     */
    protected class PositionedCommand {
		public PositionedCommand(int position, UIButtonCommandConf command) {
			super();
			this.position = position;
			this.command = command;
		}
    	public int position ;
    	public UIButtonCommandConf command ;
    }
    
	/**
	 * One holder is created for each inflated view. Its lists are filled in slot order, so list
	 * index i is slot i+1.
	 */
	public static class InlineCommandViewHolder {
		public List<ImageButton> buttons = new ArrayList<ImageButton>();
		public List<TextView> texts = new ArrayList<TextView>();
		public List<View> separators = new ArrayList<View>();
		public List<View> layouts = new ArrayList<View>();
		
    	 // slider
		public View sliderLayout;
	    public SeekBar slider;
		public ImageView sliderLeftImageView;
		public ImageView sliderRightImageView;
		public TextView sliderTextView;		
    	
	}


}
