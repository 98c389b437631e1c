/*
 * Shows a popup that lets the user toggle a set of categories on a fixed grid of fifteen slots and
 * reports the chosen set to a listener when OK is pressed. The constructor removes GROUPED_COMMAND
 * from the available list and sorts the list in place by each category's order, and that order
 * decides which slot shows which category. onViewCreated binds the slots in that order, hides the
 * unused ones and wires click handlers. The selection lives in one list that the clicks change and
 * that OK hands to the listener. When the popup is built with the no-argument constructor,
 * onCreate dismisses it before any view is bound.
 */
package com.welvera.android.domovea.builtin.ui.builtin.navigation;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryPopupFragment extends AbstractPopup {

	/**
	 * Maps a CategoryEnum ordinal to the drawable shared by both states of a slot, filled by the
	 * static block at the end; SparseIntArray.get returns 0 for an ordinal with no entry.
	 */
	private static final SparseIntArray iconsSparseArray = new SparseIntArray();
/**
	 * callback interface
	 */
	public interface Listener {
		/**
		 * Receives the popup's own selection list object, not a copy.
		 */
		public void onCategoriesSelected(List<CategoryEnum> categories);
	}
	/**
	 * One grid slot: the unselected button and the selected image sit in the same place, and
	 * exactly one of them is visible at a time.
	 */
	private class ButtonViewHolder {
		private View layout;
		private ImageButton button;
		private ImageView buttonSelected;
		private TextView text;
	}

	private final Listener listener;

	private Button okButton;

	private List<ButtonViewHolder> holderList = new ArrayList<ButtonViewHolder>();

	private final List<CategoryEnum> categories;

	/**
	 * The current selection; the click handlers add to and remove from it, and OK hands it over as
	 * it stands.
	 */
	private final List<CategoryEnum> selectedCategories;

	public CategoryPopupFragment(Listener listener, List<CategoryEnum> selectedCategories, List<CategoryEnum> availableCategories)
	{
		// A null selection starts empty; otherwise the caller's list object is kept and changed
		// directly by the clicks.
		if(selectedCategories == null)
		{
			this.selectedCategories = new ArrayList<CategoryEnum>();
		}
		else
		{
			this.selectedCategories = selectedCategories;
		}

		this.listener = listener;
		this.categories = availableCategories;
		// This removes from the list passed in, so the caller's availableCategories also loses the
		// first GROUPED_COMMAND it holds.
		this.categories.remove(CategoryEnum.GROUPED_COMMAND);

		// Sorts ascending by getOrder, in place on that same list; slot n shows the category at
		// index n-1 after the sort.
		Collections.sort(categories, new Comparator<CategoryEnum>() {
			public int compare(CategoryEnum lhs, CategoryEnum rhs) {
				return lhs.getOrder().compareTo(rhs.getOrder());
			}});
	}

	/**
	 * For the system, which re-creates a shown popup (rotation, process restore) this way. The
	 * listener and the lists are not kept, so onCreate closes the popup.
	 */
	public CategoryPopupFragment()
	{
		this.listener = null;
		this.selectedCategories = null;
		this.categories = null;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.builtin_main_menu_devices_filter;
	}

	@Override
	protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.builtin_support_popup_category_fragment);
		viewStub.inflate();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (listener == null) {
			dismiss();
		}
	}

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The slot order in holderList follows the numeric ids 1 to 15, so a category past the
		// fifteenth is never shown.
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_1, R.id.button_1, R.id.button_selected_1, R.id.button_text_1));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_2, R.id.button_2, R.id.button_selected_2, R.id.button_text_2));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_3, R.id.button_3, R.id.button_selected_3, R.id.button_text_3));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_4, R.id.button_4, R.id.button_selected_4, R.id.button_text_4));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_5, R.id.button_5, R.id.button_selected_5, R.id.button_text_5));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_6, R.id.button_6, R.id.button_selected_6, R.id.button_text_6));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_7, R.id.button_7, R.id.button_selected_7, R.id.button_text_7));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_8, R.id.button_8, R.id.button_selected_8, R.id.button_text_8));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_9, R.id.button_9, R.id.button_selected_9, R.id.button_text_9));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_10, R.id.button_10, R.id.button_selected_10, R.id.button_text_10));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_11, R.id.button_11, R.id.button_selected_11, R.id.button_text_11));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_12, R.id.button_12, R.id.button_selected_12, R.id.button_text_12));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_13, R.id.button_13, R.id.button_selected_13, R.id.button_text_13));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_14, R.id.button_14, R.id.button_selected_14, R.id.button_text_14));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_15, R.id.button_15, R.id.button_selected_15, R.id.button_text_15));

		int i = 0;
		for(final ButtonViewHolder holder : holderList)
		{
			// With 12 categories, for example, holders 0 to 11 get a category and slots 13 to 15
			// are hidden with GONE.
			if(categories.size() > i)
			{
				final CategoryEnum category = categories.get(i);

				// The initial state comes from the selection list through equals, so a preselected
				// category shows its selected image.
				if(selectedCategories.contains(category))
				{
					holder.buttonSelected.setVisibility(View.VISIBLE);
					holder.button.setVisibility(View.INVISIBLE);
				}
				else
				{
					holder.button.setVisibility(View.VISIBLE);
					holder.buttonSelected.setVisibility(View.INVISIBLE);
				}

				// A category with no entry in the map gets resource id 0 here.
				int iconResourceId = iconsSparseArray.get(category.ordinal());
				holder.button.setImageResource(iconResourceId);
				holder.buttonSelected.setImageResource(iconResourceId);

				holder.text.setText(getResources().getString(category.getNameResourceId()));

				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The button is hidden right after the add, so this handler cannot add the
						// same category twice in a row.
						selectedCategories.add(category);
						holder.buttonSelected.setVisibility(View.VISIBLE);
						holder.button.setVisibility(View.INVISIBLE);
					}
				});

				holder.buttonSelected.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// List.remove(Object) drops only the first matching entry.
						selectedCategories.remove(category);
						holder.button.setVisibility(View.VISIBLE);
						holder.buttonSelected.setVisibility(View.INVISIBLE);
					}
				});
			}
			else
			{
				holder.layout.setVisibility(View.GONE);
			}

			i++;
		}

		okButton = (Button)view.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The listener gets the live list, then the popup closes.
				listener.onCategoriesSelected(selectedCategories);
				CategoryPopupFragment.this.dismiss();
			}
		});
	}

	/**
	 * Looks up one slot's four views by id; the casts throw if the layout uses other view types
	 * for these ids.
	 */
	private ButtonViewHolder fillButtonViewHolder(View view, int layoutId, int buttonId, int buttonSelectedId, int textId)
	{
		ButtonViewHolder holder = new ButtonViewHolder();
		holder.layout = view.findViewById(layoutId);
		holder.button = (ImageButton)view.findViewById(buttonId);
		holder.buttonSelected = (ImageView)view.findViewById(buttonSelectedId);
		holder.text = (TextView)view.findViewById(textId);

		return holder;
	}

	static {
		// Covers twelve categories; GROUPED_COMMAND has no entry and is removed by the constructor
		// anyway.
		iconsSparseArray.put(CategoryEnum.AUTOMATION.ordinal(), R.drawable.builtin_category_sequence);
		iconsSparseArray.put(CategoryEnum.APPLIANCES.ordinal(), R.drawable.builtin_category_output);
		iconsSparseArray.put(CategoryEnum.CAMERA.ordinal(), R.drawable.builtin_category_camera);
		iconsSparseArray.put(CategoryEnum.COMMAND.ordinal(), R.drawable.builtin_category_trigger);
		iconsSparseArray.put(CategoryEnum.ENERGY_MANAGEMENT.ordinal(), R.drawable.builtin_category_energymanagement);
		iconsSparseArray.put(CategoryEnum.HVAC.ordinal(), R.drawable.builtin_category_thermostat);
		iconsSparseArray.put(CategoryEnum.KNXSCENE.ordinal(), R.drawable.builtin_category_scene);
		iconsSparseArray.put(CategoryEnum.LIGHTNINGS.ordinal(), R.drawable.builtin_category_lights);
		iconsSparseArray.put(CategoryEnum.OTHERS.ordinal(), R.drawable.builtin_category_other);
		iconsSparseArray.put(CategoryEnum.SAFETY.ordinal(), R.drawable.builtin_category_sensor);
		iconsSparseArray.put(CategoryEnum.SECURITY.ordinal(), R.drawable.builtin_category_security);
		iconsSparseArray.put(CategoryEnum.SHUTTER.ordinal(), R.drawable.builtin_category_blind);
	}
}
