/*
 * Shows a titled popup with list, ribbon and mosaic buttons and reports the chosen view mode to a
 * Listener. The caller passes the listener and the current mode through the constructor,
 * getTitleResourceId and createContentView supply the title and content layout to AbstractPopup,
 * and onViewCreated wires the buttons. Each mode has a normal button and a selected twin. For the
 * current mode the normal button is hidden and the twin shown, and the twin only closes the popup,
 * so picking the mode already in use reports nothing.
 */
package com.welvera.android.domovea.builtin.ui.builtin.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;

/**
 * Popup to choose the view mode (list, ribbon or mosaic).
 */
public class ViewModePopupFragment extends AbstractPopup {

	/**
	 * CallBacks
	 */
	public interface Listener {

		void onModeSelected(ViewModeEnum viewModeEnum);
	}

	/**
	 * Mode drawn as selected; null or any other value leaves all six buttons as the layout defines
	 * them.
	 */
	private final ViewModeEnum selectedPosition;
	private final Listener listener;

	/**
	 * @param listener
	 *            call back to go back to caller.
	 * @param viewModeEnum
	 *            currently selected view mode
	 */
	public ViewModePopupFragment(Listener listener, ViewModeEnum viewModeEnum) {

		this.selectedPosition = viewModeEnum;
		this.listener = listener;
	}

	/**
	 * For the system, which re-creates a shown popup (rotation, process restore) this way. The
	 * listener and the mode are not kept, so onCreate closes the popup.
	 */
	public ViewModePopupFragment() {

		this.selectedPosition = null;
		this.listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A null listener means the system re-created the popup without its listener and mode, so
		// it is closed at once.
		if (listener == null) {
			dismiss();
		}
	}

	@Override
	protected int getTitleResourceId() {

		return R.string.builtin_display_mode;

	}

	@Override
	protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {

		// The content layout is set on the stub, and inflate puts that layout in the stub's place
		// in the view tree.
		viewStub.setLayoutResource(R.layout.builtin_support_popup_displaychoicepopup_fragment);

		viewStub.inflate();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Shared by the three selected twins: tapping the current mode closes the popup without
		// calling the listener.
		View.OnClickListener onDismissClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();
			}
		};

		// List
		ImageButton listButton = (ImageButton) view.findViewById(R.id.list_button);
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The listener hears the new mode before dismiss runs, while the popup is still
				// attached.
				listener.onModeSelected(ViewModeEnum.LIST);
				dismiss();
			}
		});
		ImageButton listButtonSelected = (ImageButton) view.findViewById(R.id.list_button_selected);
		listButtonSelected.setOnClickListener(onDismissClickListener);

		// Ribbon
		ImageButton ribbonButton = (ImageButton) view.findViewById(R.id.ribbon_button);
		ribbonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				listener.onModeSelected(ViewModeEnum.RIBBON);
				dismiss();
			}
		});
		ImageButton ribbonButtonSelected = (ImageButton) view.findViewById(R.id.ribbon_button_selected);
		ribbonButtonSelected.setOnClickListener(onDismissClickListener);

		// Mosaic
		ImageButton mosaicButton = (ImageButton) view.findViewById(R.id.mosaic_button);
		mosaicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				listener.onModeSelected(ViewModeEnum.MOSAIC);
				dismiss();
			}
		});
		ImageButton mosaicButtonSelected = (ImageButton) view.findViewById(R.id.mosaic_button_selected);
		mosaicButtonSelected.setOnClickListener(onDismissClickListener);

		// Only the current mode's pair is swapped, and INVISIBLE, unlike GONE, keeps the normal
		// button's space. With RIBBON current, ribbon_button is hidden and ribbon_button_selected
		// shown, while the list and mosaic buttons stay untouched.
		if (selectedPosition == ViewModeEnum.LIST) {

			listButton.setVisibility(View.INVISIBLE);
			listButtonSelected.setVisibility(View.VISIBLE);

		} else if (selectedPosition == ViewModeEnum.RIBBON) {

			ribbonButton.setVisibility(View.INVISIBLE);
			ribbonButtonSelected.setVisibility(View.VISIBLE);

		} else if (selectedPosition == ViewModeEnum.MOSAIC) {

			mosaicButton.setVisibility(View.INVISIBLE);
			mosaicButtonSelected.setVisibility(View.VISIBLE);
		}
	}
}
