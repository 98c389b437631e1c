/*
 * Collects up to four button commands and renders them into an inflated layout, one image button
 * and label per slot. The order in which callers add commands through the addCommand overloads
 * decides which slot each command fills. inflate loads the layout from a ViewStub and stores each
 * slot's views in a ButtonCommandViewHolder set as the root view's tag. render or
 * renderLayoutClickable reads that tag back and, for each command, sets the image, binds the
 * listener to the button or its surrounding layout, sets or hides the label, and lets
 * status-feedback commands bind themselves. A view must come from inflate before either render
 * method is called on it, since they cast its tag.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractButtonCommandViewBuilder {

	/**
	 * Caps inflate, since requests above 4 throw; the three id tables below are sized to it, so
	 * slot i reads index i of each table.
	 */
	private static final int MAX_BUTTONS = 4;

	/**
	 * Filled in the static block from button_1 to button_4, so index 0 is the first command's
	 * button; the text and layout tables follow the same order.
	 */
	private static int[] RESOURCES_BUTTONS = new int[MAX_BUTTONS];

	private static int[] RESOURCES_TEXTS = new int[MAX_BUTTONS];

	private static int[] RESOURCES_LAYOUT = new int[MAX_BUTTONS];

	static {
		RESOURCES_BUTTONS[0] = R.id.button_1;
		RESOURCES_BUTTONS[1] = R.id.button_2;
		RESOURCES_BUTTONS[2] = R.id.button_3;
		RESOURCES_BUTTONS[3] = R.id.button_4;

		RESOURCES_TEXTS[0] = R.id.text_1;
		RESOURCES_TEXTS[1] = R.id.text_2;
		RESOURCES_TEXTS[2] = R.id.text_3;
		RESOURCES_TEXTS[3] = R.id.text_4;

		RESOURCES_LAYOUT[0] = R.id.layout_1;
		RESOURCES_LAYOUT[1] = R.id.layout_2;
		RESOURCES_LAYOUT[2] = R.id.layout_3;
		RESOURCES_LAYOUT[3] = R.id.layout_4;

	}

	/**
	 * Kept in insertion order; entry i is rendered into slot i of the holder, so the list must not
	 * hold more commands than the slots inflated for the view.
	 */
	private List<UIButtonCommandConf> commandList = new ArrayList<UIButtonCommandConf>();

	private final Resources resources;

	protected final StatusService statusService;

	protected final StatusSubsetListenerImpl statusListener;

	protected final DataObject dataObject;

    protected final ResourceService resourceService;

	public AbstractButtonCommandViewBuilder(final Resources resources,
			final StatusService statusService,
            final ResourceService resourceService,
			final StatusSubsetListenerImpl statusListener, final DataObject dataObject) {
		this.resources = resources;
		this.statusService = statusService;
		this.statusListener = statusListener;
        this.resourceService = resourceService;
		this.dataObject = dataObject;
	}

	/**
	 * Turns the text resource into a String with the builder's Resources, then delegates to the
	 * String overload, which appends a click-only command.
	 */
	public void addCommand(final int buttonImageRessource,
			final int buttonTextRessource, final Runnable command) {

		this.addCommand(buttonImageRessource,
				this.resources.getString(buttonTextRessource), command);
	}

	public void addCommand(final int buttonImageRessource,
			final String buttonText, final Runnable command) {
		this.commandList.add(new UIClickableButtonCommandConf(
				buttonImageRessource, buttonText, command));
	}

	/**
	 * Same as above for a press-and-release pair: the text id becomes a String and a
	 * UIStoppableButtonCommandConf is appended.
	 */
	public void addCommand(final int buttonImageRessource,
			final int buttonTextRessource, final Runnable downCommand,
			final Runnable upCommand) {

		this.addCommand(buttonImageRessource,
				this.resources.getString(buttonTextRessource), downCommand,
				upCommand);
	}

	public void addCommand(final int buttonImageRessource,
			final String buttonText, final Runnable downCommand,
			final Runnable upCommand) {
		this.commandList.add(new UIStoppableButtonCommandConf(
				buttonImageRessource, buttonText, downCommand, upCommand));
	}

	/**
	 * Appends a prebuilt configuration as it is, such as a UIEmptyCommandConf to leave a slot
	 * blank or a status-driven subclass.
	 */
	@SuppressWarnings("unused")
	public void addCommand(final UIButtonCommandConf command) {
		this.commandList.add(command);
	}

	/**
	 * Three parallel lists that inflate fills in slot order, so entry i of each list belongs to
	 * the same slot.
	 */
	protected static class ButtonCommandViewHolder {

		public List<View> layout = new ArrayList<View>();

		public List<ImageButton> buttons = new ArrayList<ImageButton>();

		public List<TextView> texts = new ArrayList<TextView>();

		public ButtonCommandViewHolder() {
		}
	}

	/**
	 * Inflates the button layout into the stub and fills the holder with the
	 * layout, button and text views of each command.
	 */
	public static View inflate(ViewStub viewStub, int size, int layoutId,
			ButtonCommandViewHolder holder) {

		// Checked before anything is inflated, so an oversized request leaves the stub untouched;
		// a size of 5 would otherwise index past the four-entry id tables.
		if (size > MAX_BUTTONS) {
			throw new IllegalStateException(
					"Until now we manage only 4 buttons");
		}

		viewStub.setLayoutResource(layoutId);

		// ViewStub.inflate replaces the stub in its parent and returns the inflated root, and
		// every slot lookup below searches under that root.
		View r = viewStub.inflate();

		for (int i = 0; i < size; ++i) {
			View layout = r.findViewById(RESOURCES_LAYOUT[i]);
			ImageButton button = (ImageButton) r
					.findViewById(RESOURCES_BUTTONS[i]);
			TextView text = (TextView) r.findViewById(RESOURCES_TEXTS[i]);

			// Each slot below size must provide all three views, so a layout with fewer slots than
			// requested fails here and not later while rendering.
			if ((layout == null) || (button == null) || (text == null)) {
				throw new IllegalStateException("Layout, Button, and text n°"
						+ (i + 1) + "must not be null.");
			}

			holder.layout.add(layout);
			holder.buttons.add(button);
			holder.texts.add(text);
		}

		// internalRender casts this tag back, so the view passed to render must be one returned
		// here.
		r.setTag(holder);

		return r;
	}

	public void renderLayoutClickable(View r, boolean b) {
		internalRender(r, b, true);
	}

	public void render(View r, boolean b) {
		internalRender(r, b, false);
	}

	/**
	 * When the boolean argument is false, each slot is only disabled and keeps its earlier
	 * listeners, while the image, text and extra features are still applied.
	 */
	private void internalRender(View r, boolean b,
			final boolean layoutClickable) {

		ButtonCommandViewHolder buttonCommandViewHolder = (ButtonCommandViewHolder) r
				.getTag();

		for (int i = 0; i < this.commandList.size(); ++i) {
			UIButtonCommandConf command = this.commandList.get(i);

			ImageButton button = buttonCommandViewHolder.buttons.get(i);
			View layout = buttonCommandViewHolder.layout.get(i);
			button.setImageResource(command.getImageResource());

			if (!b) {
				layout.setEnabled(false);
				button.setEnabled(false);
			} else {

				// All four listeners are cleared first, so a slot reused for another command or
				// mode keeps nothing from its previous binding.
				layout.setOnTouchListener(null);
				layout.setOnClickListener(null);
				button.setOnTouchListener(null);
				button.setOnClickListener(null);

				// Only one target receives the command: the layout in layout-clickable mode,
				// otherwise the button.
				command.bindCommand(layoutClickable ? layout : button);
				// Clearing its listener made the button clickable: it lets a tap through to a clickable layout.
				button.setClickable(!layoutClickable);
				layout.setEnabled(true);
				button.setEnabled(true);
			}

			/** text **/
			TextView textView = buttonCommandViewHolder.texts.get(i);
			String text = command.getText();
			// A null text hides the label with GONE so it takes no space; UIEmptyCommandConf
			// returns null here.
			if (text != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(text);
			} else {
				textView.setVisibility(View.GONE);
			}

			// Runs after the default binding, so a status-feedback command can override the image,
			// text, enabled state and listeners just set.
			handleExtraFeatures(command, button, textView, layout,
					layoutClickable);
		}
	}

	/**
	 * The default forwards only to commands whose supportStatusFeedback is true, because the
	 * abstract base throws from bindStatusFeedback.
	 */
	protected void handleExtraFeatures(UIButtonCommandConf command,
			ImageButton button, TextView textView, View layout,
			boolean layoutClickable) {
		if (command.supportStatusFeedback()) {
			command.bindStatusFeedback(layout, button, textView,
					layoutClickable, this.dataObject);
		}
	}

}
