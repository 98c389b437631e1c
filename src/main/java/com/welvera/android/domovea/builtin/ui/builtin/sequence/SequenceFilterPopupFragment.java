/*
 * Offers the sequence categories as four toggle buttons and reports the chosen one to a listener
 * when OK is pressed. Each slot has a plain button and a "selected" image stacked together, and
 * exactly one of them is visible at a time. Tapping the plain button selects that category and
 * clears the previous one. Tapping the selected image clears the choice. selectedCategory is
 * shared by all click handlers and unselectPrevious, and the category at list index n is shown by
 * the holder at index n.
 */
package com.welvera.android.domovea.builtin.ui.builtin.sequence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sequences filter popup
 */
public class SequenceFilterPopupFragment extends AbstractPopup {

	/**
	 * callback
	 */
	public static interface Listener {
		void onCategorySelected(SequenceCategoryEnum category);
	}
	private static List<SequenceCategoryEnum> categories = new ArrayList<SequenceCategoryEnum>();

	static {
		// Adds the categories in enum declaration order, so a category's list index equals its
		// ordinal, which unselectPrevious relies on.
		categories.addAll(Arrays.asList(SequenceCategoryEnum.values()));
	}

	/**
	 * views modelisation to access dynamic layout
	 *
	 */
	private class ButtonViewHolder {
		private View	layout;
		private ImageButton	button;
		private ImageView buttonSelected;
		private TextView	text;
	}
	/**
	 * Filled in onViewCreated in the order of ids 1 to 4, pairing holder n with categories.get(n).
	 */
	private List<ButtonViewHolder>	holderList	= new ArrayList<SequenceFilterPopupFragment.ButtonViewHolder>();
	private SequenceCategoryEnum selectedCategory;
	private final Listener					listener;
	private Button okButton;

	/**
	 * For the system, which re-creates a shown popup (rotation, process restore) this way. The
	 * listener is not kept, so onCreate closes the popup.
	 */
	public SequenceFilterPopupFragment() {
		this.listener = null;
	}

	/**
	 * A null selectedCategory means no category is chosen, and every slot then starts with its
	 * plain button showing.
	 */
	public SequenceFilterPopupFragment(Listener listener, SequenceCategoryEnum  selectedCategory) {
		this.selectedCategory = selectedCategory;
		this.listener = listener;
	}
	@Override
	protected int getTitleResourceId() {
		return R.string.builtin_filter;
	}

	@Override
	protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.builtin_support_popup_sequence_category_fragment);
		viewStub.inflate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			dismiss();
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Exactly four holders are made, and the loop reads categories.get(i) for each one, so the
		// enum needs at least four values. Any beyond the fourth get no button.
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_1, R.id.button_1, R.id.button_selected_1, R.id.button_text_1));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_2, R.id.button_2, R.id.button_selected_2, R.id.button_text_2));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_3, R.id.button_3, R.id.button_selected_3, R.id.button_text_3));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_4, R.id.button_4, R.id.button_selected_4, R.id.button_text_4));
		// Install category
		int i = 0;
		for (final ButtonViewHolder holder : holderList) {
			final SequenceCategoryEnum category = categories.get(i);
			// equals(null) is false, so with no selection every slot takes the else branch.
			if (category.equals(selectedCategory)) {
				holder.buttonSelected.setVisibility(View.VISIBLE);
		        holder.button.setVisibility(View.INVISIBLE);
			} else {
				holder.button.setVisibility(View.VISIBLE);
		        holder.buttonSelected.setVisibility(View.INVISIBLE);
			}
	        int iconResourceId = category.getIconResourceId();
	        holder.button.setImageResource(iconResourceId);
	        holder.buttonSelected.setImageResource(iconResourceId);
	        holder.text.setText(getResources().getString(category.getNameResourceId()));
	        holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must run before selectedCategory is overwritten, because it uses the old
					// value to find which slot to reset.
					unselectPrevious();
					selectedCategory = category;
					holder.buttonSelected.setVisibility(View.VISIBLE);
			        holder.button.setVisibility(View.INVISIBLE);
				}
			});
	        holder.buttonSelected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the choice, so OK then reports null to the listener.
					selectedCategory = null;
					holder.button.setVisibility(View.VISIBLE);
			        holder.buttonSelected.setVisibility(View.INVISIBLE);
				}
			});
			i++;
		}
		// Action buttons
		okButton = (Button) view.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reports whatever is current, possibly null, and then closes the popup.
				listener.onCategorySelected(selectedCategory);
				dismiss();
			}
		});
	}

	private void unselectPrevious() {
		if (null != selectedCategory) {
			// Indexes by ordinal. For example, a previous category with ordinal 2 resets the third
			// holder (button_layout_3).
			ButtonViewHolder viewHolder = holderList.get(selectedCategory.ordinal());
			viewHolder.button.setVisibility(View.VISIBLE);
	        viewHolder.buttonSelected.setVisibility(View.INVISIBLE);
		}
	}

	private ButtonViewHolder fillButtonViewHolder(View view, int layoutId, int buttonId,int buttonSelectedId, int textId) {
		ButtonViewHolder holder = new ButtonViewHolder();
		holder.layout = view.findViewById(layoutId);
		holder.button = (ImageButton)view.findViewById(buttonId);
		holder.buttonSelected = (ImageView)view.findViewById(buttonSelectedId);
		holder.text = (TextView)view.findViewById(textId);
		return holder;
	}
}
