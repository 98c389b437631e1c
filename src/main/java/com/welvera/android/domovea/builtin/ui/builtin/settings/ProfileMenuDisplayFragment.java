/*
 * Lets the user choose which shortcuts of the current profile appear in the menu, using eight
 * button slots in a fixed layout. onCreateView inflates the layout and fills holderList with one
 * ButtonViewHolder per slot. Each holder is paired with a ValueWrapper that reads and writes one
 * shortcut flag through ProfileUpdateUtils. initLayout then shows each slot's selected or
 * unselected image and wires clicks that flip the flag and notify valueChangedListener. Turning
 * off the last selected shortcut among the first six is refused, and a LastMenuItemPopup is shown
 * instead.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.ProfileUpdateUtils;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaDialogPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment displaying settings relative to which shortcut to display in menu
 */
public class ProfileMenuDisplayFragment extends ProfileFragment {

	/**
	 * Number of leading holders, in list order, that count toward the at-least-one rule. With 6,
	 * indices 0 to 5 (dashboard through security) are guarded, while index 6 (settings) and index
	 * 7 (energy) can be turned off without the check.
	 */
	public static final int SETTINGS_POSITION = 6;

	/**
	 * Filled in onCreateView in a fixed order. A holder's index in this list is the position that
	 * initLayout and isLastSelected use, so the order of the adds decides which shortcuts are
	 * guarded.
	 */
	private List<ButtonViewHolder> holderList = new ArrayList<ButtonViewHolder>();

	/**
	 * Class containing different UI elements from each button layout
	 */
	private class ButtonViewHolder {
		private View layout;
		private ImageButton button;
		private ImageView buttonSelected;
		private TextView text;
		/**
		 * Ties this slot to one profile flag. The button and buttonSelected images are toggled so
		 * that one is visible and the other is invisible.
		 */
		public ValueWrapper wrapper;
	}

	/**
	 * Stores selection value for each button
	 */
	private interface ValueWrapper {
		public boolean isSelected();
		public void setSelected(boolean isSelected);
	}

	private SettingsService settingsService;
	private ItemsService itemsService;

	/**
	 * For the system, which re-creates a shown fragment (rotation, process restore) this way,
	 * without the profile, the settings or the title.
	 */
	public ProfileMenuDisplayFragment() {
		this(null, null, null);
	}

	public ProfileMenuDisplayFragment(Profile currentProfile, LocalSettings localSettings, CharSequence title) {
		super(currentProfile, localSettings, title);
	}

	public static ProfileMenuDisplayFragment newInstance(Profile currentProfile, LocalSettings localSettings, CharSequence title) {
		return new ProfileMenuDisplayFragment(currentProfile, localSettings, title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Get layout and UI elements
		View view = inflater.inflate(R.layout.builtin_settings_profile_menudisplayfragment, null);
		// onCreateView can run again for the same fragment when its view is rebuilt. Clearing
		// first keeps exactly eight holders, so their positions stay 0 to 7.
		holderList.clear();

		// Add and configure UI elements
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_1, R.id.button_1, R.id.button_selected_1, 
				R.id.button_text_1, new ValueWrapper(){
			// Each wrapper reads currentProfile when it is called, not when it is created, so it
			// works on whatever profile the field holds at that moment.
			public boolean isSelected() {
				return ProfileUpdateUtils.showDashboardShortcut(currentProfile);
			}
			public void setSelected(boolean isSelected) {
				ProfileUpdateUtils.setShowDashboardShortcut(currentProfile, isSelected);
			}
		}));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_2, R.id.button_2, R.id.button_selected_2, 
				R.id.button_text_2, new ValueWrapper(){
			public boolean isSelected() {
				return ProfileUpdateUtils.showDevicesShortcut(currentProfile);
			}
			public void setSelected(boolean isSelected) {
				ProfileUpdateUtils.setShowDevicesShortcut(currentProfile, isSelected);
			}
		}));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_3, R.id.button_3, R.id.button_selected_3, 
				R.id.button_text_3, new ValueWrapper(){
			public boolean isSelected() {
				return ProfileUpdateUtils.showAutomationsShortcut(currentProfile);
			}
			public void setSelected(boolean isSelected) {
				ProfileUpdateUtils.setShowAutomationShortcut(currentProfile, isSelected);
			}
		}));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_4, R.id.button_4, R.id.button_selected_4, 
				R.id.button_text_4, new ValueWrapper(){
			public boolean isSelected() {
				return ProfileUpdateUtils.showCamerasShortcut(currentProfile);
			}
			public void setSelected(boolean isSelected) {
				ProfileUpdateUtils.setShowCameraShorcut(currentProfile, isSelected);
			}
		}));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_5, R.id.button_5, R.id.button_selected_5, 
				R.id.button_text_5, new ValueWrapper(){
			public boolean isSelected() {
				return ProfileUpdateUtils.showFavoritesShortcut(currentProfile);
			}
			public void setSelected(boolean isSelected) {
				ProfileUpdateUtils.setShowFavoritesShortcut(currentProfile, isSelected);
			}
		}));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_6, R.id.button_6, R.id.button_selected_6, 
				R.id.button_text_6, new ValueWrapper(){
			public boolean isSelected() {
				return ProfileUpdateUtils.showSecurityShortcut(currentProfile);
			}
			public void setSelected(boolean isSelected) {
				ProfileUpdateUtils.setShowSecurityShortcut(currentProfile, isSelected);
			}
		}));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_7, R.id.button_7, R.id.button_selected_7, 
				R.id.button_text_7, new ValueWrapper(){
			public boolean isSelected() {
				return ProfileUpdateUtils.showSettingsShortcut(currentProfile);
			}
			public void setSelected(boolean isSelected) {
				ProfileUpdateUtils.setShowSettingsShortcut(currentProfile, isSelected);
			}
		}));
		holderList.add(fillButtonViewHolder(view, R.id.button_layout_8, R.id.button_8, R.id.button_selected_8, 
				R.id.button_text_8, new ValueWrapper(){
			public boolean isSelected() {
				return ProfileUpdateUtils.showEnergyShortcut(currentProfile);
			}
			public void setSelected(boolean isSelected) {
				ProfileUpdateUtils.setShowEnergyShortcut(currentProfile, isSelected);
			}
		}));

		return view;
	}

	/**
	 * Looks up the four views of one slot in the inflated layout by id. The ids must exist there
	 * with these view types, or the casts and the later visibility calls fail.
	 */
	private ButtonViewHolder fillButtonViewHolder(View view, int layoutId, int buttonId, int selectedId, int textId, ValueWrapper wrapper) {
		ButtonViewHolder holder = new ButtonViewHolder();
		holder.layout = view.findViewById(layoutId);
		holder.button = (ImageButton)view.findViewById(buttonId);
		holder.buttonSelected = (ImageView)view.findViewById(selectedId);
		holder.text = (TextView)view.findViewById(textId);
		holder.wrapper = wrapper;
		return holder;
	}

	@Override
	void initLayout() {
		super.initLayout();
		// Configure UI elements
		final List<ButtonViewHolder> holders = holderList;
		// The index is copied into a final local for each holder because the anonymous listeners
		// need a fixed position. holderList must already be filled by onCreateView; on an empty
		// list this loop does nothing.
		int index = 0;
		for (final ButtonViewHolder holder : holders) {
			final int position = index;
			// Sets the starting state: the selected image shows when the flag is on, and the plain
			// button shows when it is off.
			if (holder.wrapper.isSelected()) {
				holder.buttonSelected.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
			} else {
				holder.button.setVisibility(View.VISIBLE);
				holder.buttonSelected.setVisibility(View.INVISIBLE);
			}
			// Selecting is never refused. The views are swapped before the flag is written, and
			// the listener is told only if one is set.
			holder.button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					holder.buttonSelected.setVisibility(View.VISIBLE);
					holder.button.setVisibility(View.INVISIBLE);
					holder.wrapper.setSelected(true);
					if (valueChangedListener != null) {
						valueChangedListener.onValueChanged();
					}
				}
			});
			holder.buttonSelected.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deselecting is refused when this is one of the first six slots and no other
					// of those six is on. For example, if only devices (position 1) is on,
					// isLastSelected(1) finds indices 0 and 2 to 5 off, returns true, and the
					// popup shows instead.
					if (position < SETTINGS_POSITION && isLastSelected(position)) {
						// Last menu item
						displayErrorMessage();
					} else {
						holder.button.setVisibility(View.VISIBLE);
						holder.buttonSelected.setVisibility(View.INVISIBLE);
						holder.wrapper.setSelected(false);
						if (valueChangedListener != null) {
							valueChangedListener.onValueChanged();
						}
					}
				}
			});
			index++;
		}
	}

	/**
	 * Displays error message when deselecting the last menu item
	 */
	private void displayErrorMessage() {
		// A new popup is built for each refused deselect, and its only button dismisses it.
		final AbstractDomoveaDialogPopup popup = new LastMenuItemPopup();
		popup.addButton(getResources().getString(R.string.builtin_popup_ok), new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		popup.show(getFragmentManager(), "popup");
	}

	/**
	 * A public static class, as the support library adds no anonymous fragment.
	 */
	public static class LastMenuItemPopup extends AbstractDomoveaDialogPopup {
		@Override
		protected String getMessage() {
			// Both texts are read from resources when the dialog asks for them, so the dialog must
			// be attached by then.
			return getResources().getString(R.string.builtin_at_least_one_menu_item);
		}
		@Override
		protected String getTitle() {
			return getResources().getString(R.string.builtin_unsupported_framework_error_title);
		}
	}

	/**
	 * Returns true unless some holder other than position, with an index below SETTINGS_POSITION,
	 * reports that it is selected. It stops at the first such holder, and it returns true on an
	 * empty list.
	 */
	private boolean isLastSelected(int position) {
		boolean result = true;
		int index = 0;
		for (ButtonViewHolder holder : holderList) {
			if (index != position) {
				if (index < SETTINGS_POSITION) {
					if (holder.wrapper.isSelected()) {
						result = false;
						break;
					}
				}
			}
			index++;
		}
		return result;
	}

	@Override
	protected void initServices() {
		// Both services are fetched by type from the inherited manager.
		settingsService = manager.getBusinessService(SettingsService.class);
		itemsService = manager.getBusinessService(ItemsService.class);
	}
}
