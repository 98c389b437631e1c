/*
 * Builds an inline command row with six button slots, five separators and a slider area. inflate
 * replaces a ViewStub with the row layout and stores its child views in an InlineCommandViewHolder
 * set as the view's tag; render reads that tag back, so it must get a view that came from inflate.
 * Commands and separators are queued with addButtonCommand and addCommandSeparator, or through
 * loadCellViewFromConfiguation, and are applied by render using 1-based positions. render hides
 * the slider area and makes every button, text and separator that was not queued invisible;
 * subclasses add per-button work through handleExtraFeatures.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.tools;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * Implementation of the builder class for inline command
 * 
 * 
 */
public class InlineCommandViewBuilder {
	private static final String TAG = InlineCommandViewBuilder.class.getSimpleName();
	private static final int MAX_BUTTONS = 6;
	
	/**
	 * Id tables are built lazily on the first getter call and shared by all instances; index i
	 * holds the view id of slot i+1.
	 */
	private static int[] resourcesButtons = null;
	private static int[] resourcesTexts = null;
	private static int[] resourcesLayouts = null;
	private static int[] resourcesSeparators = null;
	
	public static int[] getResourcesButtons() {
		if (resourcesButtons == null) {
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
		if (resourcesTexts == null) {
			resourcesTexts = new int[MAX_BUTTONS];
			resourcesTexts[0] = R.id.text_1;
			resourcesTexts[1] = R.id.text_2;
			resourcesTexts[2] = R.id.text_3;
			resourcesTexts[3] = R.id.text_4;
			resourcesTexts[4] = R.id.text_5;
			resourcesTexts[5] = R.id.text_6;
		}
		return resourcesTexts;
	}

	public static int[] getResourcesLayouts() {
		if (resourcesLayouts == null) {
			resourcesLayouts = new int[MAX_BUTTONS];
			resourcesLayouts[0] = R.id.layout_1;
			resourcesLayouts[1] = R.id.layout_2;
			resourcesLayouts[2] = R.id.layout_3;
			resourcesLayouts[3] = R.id.layout_4;
			resourcesLayouts[4] = R.id.layout_5;
			resourcesLayouts[5] = R.id.layout_6;
		}
		return resourcesLayouts;
	}

	public static int[] getResourcesSeparators() {
		if (resourcesSeparators == null) {
			// One entry fewer than the button table, so valid separator positions run from 1 to 5.
			resourcesSeparators = new int[MAX_BUTTONS-1];
			resourcesSeparators[0] = R.id.separator_1;
			resourcesSeparators[1] = R.id.separator_2;
			resourcesSeparators[2] = R.id.separator_3;
			resourcesSeparators[3] = R.id.separator_4;
			resourcesSeparators[4] = R.id.separator_5;
		}
		return resourcesSeparators;
	}

	
	/**
	 * Queued state; nothing in this class clears it, so repeated add or load calls on one builder
	 * accumulate entries.
	 */
	private final List<PositionedCommand> positionedCommandList = new ArrayList<>();
	
	private final List<Integer> separatorPositionList = new ArrayList<>();
	
	protected final Resources resources;
	
	public static class InlineCommandViewHolder {
		
		public List<ImageButton> buttons = new ArrayList<>();
		
		public List<TextView> texts = new ArrayList<>();
		
		public List<View> separators = new ArrayList<>();

		public List<View> layouts = new ArrayList<View>();

		public View sliderLayout;
		
		public SeekBar slider;
		
		public ImageView sliderLeftImageView;
		
		public ImageView sliderRightImageView;

		public TextView sliderTextView;
	}
	
	public InlineCommandViewBuilder(Resources resources) {
		this.resources = resources;
	}
	
	public void addButtonCommand(int position, UIButtonCommandConf command) {
		positionedCommandList.add( new PositionedCommand(position, command));
	}
	
	public void addCommandSeparator(int position) {
		separatorPositionList.add(position);
	}
	
	/**
	 * Static, so each call inflates a fresh row without needing a builder instance.
	 */
	public static View inflate(ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.mobile_tablet_devices_viewmodel_impl_tools_inlinecommand);

		View resultView = viewStub.inflate();

		InlineCommandViewHolder inlineCommandViewHolder = new InlineCommandViewHolder();
		for (int i=0;i<MAX_BUTTONS;i++) {
			inlineCommandViewHolder.layouts.add(resultView.findViewById(getResourcesLayouts()[i]));
			inlineCommandViewHolder.buttons.add((ImageButton) resultView.findViewById(getResourcesButtons()[i]));
			inlineCommandViewHolder.texts.add( (TextView) resultView.findViewById(getResourcesTexts()[i]));
		}
		for (int i=0;i<MAX_BUTTONS-1;i++) {
			inlineCommandViewHolder.separators .add(resultView.findViewById(getResourcesSeparators()[i]));
		}
		
		inlineCommandViewHolder.sliderLayout = resultView.findViewById(R.id.slider_layout);

		inlineCommandViewHolder.slider = (SeekBar)resultView.findViewById(R.id.slider);
		
		inlineCommandViewHolder.sliderLeftImageView = (ImageView) resultView.findViewById(R.id.left_slider_image);

		inlineCommandViewHolder.sliderRightImageView = (ImageView) resultView.findViewById(R.id.right_slider_image);
		
		inlineCommandViewHolder.sliderTextView = (TextView) resultView.findViewById(R.id.slider_label);
		
		// render casts this tag back to the holder to reach the child views.
		resultView.setTag(inlineCommandViewHolder);
		return resultView;
	}
	
	/**
	 * When hasRights is false, buttons are still shown with their images but disabled, and
	 * bindCommand is skipped.
	 */
	public void render(View view, boolean hasRights) {
		InlineCommandViewHolder inlineCommandViewHolder = (InlineCommandViewHolder) view.getTag();

		inlineCommandViewHolder.sliderLayout.setVisibility(View.GONE);
		
		List<Integer> separatorVisibleIndex = new ArrayList<>();
		
		List<Integer> buttonVisibleIndex = new ArrayList<>();

		for (PositionedCommand positionedCommand : positionedCommandList) {
			UIButtonCommandConf command = positionedCommand.command;
			// Positions are 1-based: position 1 maps to index 0, and a position outside 1 to 6
			// makes the list get throw IndexOutOfBoundsException.
			View layout = inlineCommandViewHolder.layouts.get(positionedCommand.position-1);
			ImageButton button = inlineCommandViewHolder.buttons.get(positionedCommand.position-1);
			button.setImageResource(command.getImageResource());
			button.setVisibility(View.VISIBLE);
			if (hasRights == false) {
				/* disable button */
				button.setEnabled(false);
			} else {
				button.setEnabled(true);
				command.bindCommand(button);
			}
			TextView text = inlineCommandViewHolder.texts.get(positionedCommand.position-1);
			if (command.getText() != null) {
				text.setVisibility(View.VISIBLE);
				text.setText(command.getText());
			}else{
				// INVISIBLE rather than GONE keeps the label's space in the layout.
				text.setVisibility(View.INVISIBLE);
			}
			buttonVisibleIndex.add(positionedCommand.position-1);
			
			// Called from here always with layoutClickable false.
			handleExtraFeatures(command, button, text, layout, false);
		}
		
		/* now hide the unused buttons and texts */
		for (int i =0;i<inlineCommandViewHolder.buttons.size();i++) {
			// A slot stays visible only if a queued command used it; for example, commands at 1
			// and 3 leave indices 1, 3, 4 and 5 invisible.
			if (buttonVisibleIndex.contains(i) == false) {
				inlineCommandViewHolder.buttons.get(i).setVisibility(View.INVISIBLE);
				inlineCommandViewHolder.texts.get(i).setVisibility(View.INVISIBLE);
			}
		}
		
		for (Integer separatorPosition : separatorPositionList) {
			// Separator positions are also 1-based, so position 1 is index 0.
			inlineCommandViewHolder.separators.get(separatorPosition-1).setVisibility(View.VISIBLE);
			separatorVisibleIndex.add(separatorPosition-1);
		}
		
		for (int i=0;i<inlineCommandViewHolder.separators.size();i++) {
			if (separatorVisibleIndex.contains(i) == false) {
				inlineCommandViewHolder.separators.get(i).setVisibility(View.INVISIBLE);
			}
		}

	}
	
	/**
	 * Empty hook, called once per rendered button after its image, enabled state and text have
	 * been set.
	 */
	protected void handleExtraFeatures(UIButtonCommandConf command,ImageButton button, TextView textView, View layout,boolean layoutClickable) {}
	
	protected class PositionedCommand {
		public int position;
		public UIButtonCommandConf command;
		public PositionedCommand (int position, UIButtonCommandConf command) {
			this.position = position;
			this.command = command;
		}
	}

	/**
	 * A null configuration does nothing. Every configured button is queued at its map key. For
	 * separators only the list's size counts: a list of two entries queues positions 1 and 2,
	 * whatever values it holds.
	 */
	public void loadCellViewFromConfiguation(View v,
			TabletCellsAndDetailsViewsConfig tabletCellsAndDetailsViewsConfig) {
		if (tabletCellsAndDetailsViewsConfig != null) {
			Map<Integer,UIButtonCommandConf> buttons = tabletCellsAndDetailsViewsConfig.globalViewsConfig.getButtonsLayout();
			if (buttons.size()>0) {
				for (Integer key : buttons.keySet()) {
					UIButtonCommandConf commandConf = buttons.get(key);
					addButtonCommand(key, commandConf);
				}
			}
			List<Integer> separators = tabletCellsAndDetailsViewsConfig.globalViewsConfig.getSeparatorList();
			if (separators.size()>0) {
				for (int y=1;y<separators.size()+1;y++) { // add separator at position index +1
					addCommandSeparator(y);
				}
			}
		}
	}
	
}
