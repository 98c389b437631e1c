/*
 * Shows the favorites list in edit mode, where each row can open a delete button and at most one
 * row is open at a time, because only one open position is stored. A tap on a row's action icon
 * calls handleCellSwipe, which closes the open row if it is a different one, then opens or closes
 * the tapped row by animating the visible cell. prepareCellView re-syncs recycled cells with the
 * stored position, instantly rotating the icon according to the rotation state kept as a view tag.
 * The fragment's drag, touch and pause hooks close the open row by passing NO_DELETE_MODE.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;

/**
 * Adapter for the favorite modifying main screen.
 */
public class ModifyFavoritesAdapter extends AbstractFavoritesAdapter {
	
	/** List of rotation states to swing the delete/menu icon. */
	private static enum RotationState {
		/**
		 * HORIZONTAL is the resting icon pose and VERTICAL the pose after the quarter rotation
		 * shown in delete mode; the value lives in the action image's tag.
		 */
		HORIZONTAL, VERTICAL
	};
	
	/**
	 * Sentinel position meaning no row is open; passing it to handleCellSwipe only closes whatever
	 * row is open.
	 */
	public static final int NO_DELETE_MODE = -1; 
	/**
	 * Adapter position of the single row whose delete button is shown.
	 */
	private int deleteModePosition = NO_DELETE_MODE;
	
	/**
	 * Lets handleCellSwipe reach the on-screen cell for an adapter position.
	 */
	private ListView listView;
	
	/**
	 * Constructor.
	 * 
	 * @param ctx
	 *            application context
	 */
	public ModifyFavoritesAdapter(Context ctx, IconUtils iconUtils,
			ListView listView) {
		super(ctx, iconUtils);
		this.listView = listView;
	}
	
	@Override
	public int getCount() {
		return dataObjectList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dataObjectList.get(position);
	}
	
	@Override
	protected void prepareCellView(CellHolder cellHolder, final int position) {
		
		ModifyFavoriteModel model = dataObjectList.get(position);
		
		// Same as usual data cell
		cellHolder.addItem.setVisibility(View.GONE);
		cellHolder.deviceLayout.setVisibility(View.VISIBLE);
		
		// Prepare the image of delete/menu button
		cellHolder.actionImage.setImageResource(R.drawable.buttons_b_remove);

		// Toggles the delete mode of this cell
		cellHolder.actionImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handleCellSwipe(position);
			}
		});
		// Prepare the animation
		RotationState rotationState = (RotationState) cellHolder.actionImage
				.getTag(R.id.image_rotation_state);
		// A recycled view still carries the previous row's tag, so its icon is realigned without
		// animation. A null tag means the icon was never rotated and counts as horizontal.
		// Example: a view left VERTICAL for row 2 and reused for row 7 while row 2 is open goes
		// back to horizontal.
		if ((rotationState == null
				|| RotationState.HORIZONTAL.equals(rotationState))
				&& position == deleteModePosition) {
			showDeleteActionIcon(cellHolder, false);
		} else if (RotationState.VERTICAL.equals(rotationState)
				&& position != deleteModePosition) {
			hideDeleteActionIcon(cellHolder, false);
		}
		
		// The 'delete' button
		cellHolder.deleteButton.setVisibility(position == deleteModePosition ? View.VISIBLE : View.GONE);
		cellHolder.slideImage.setVisibility(position == deleteModePosition ? View.GONE : View.VISIBLE);

		// The row's removal command goes to the listener along with the slide-out animation.
		cellHolder.deleteButton.setOnClickListener(new BackgroundOnClickListener(
				model.command, R.anim.slide_out_right, 2));

		// Slide image
		cellHolder.slideImage.setImageResource(R.drawable.buttons_b_sort);

		iconUtils.asyncloadDataObjectIcon(model.dataObject, cellHolder.deviceImage);

		cellHolder.deviceName.setText(model.dataObject.objectName);
		cellHolder.deviceDescription.setText(model.getDescription());
		
		// bottom separator
		cellHolder.bottomDivider.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a row's body closes any open delete button instead of opening one.
		handleCellSwipe(NO_DELETE_MODE);
	}
	
	/**
	 * Shows the delete button and hides the sort image.
	 * 
	 * @param cellHolder
	 *            cellholder of the cell
	 */
	private void showDeleteButton(CellHolder cellHolder) {
		// The visibility changes right away so the button is visible while it slides in and the
		// icon rotates.
		Animation rotationAnim = AnimationUtils.loadAnimation(
				cellHolder.deleteButton.getContext(), R.anim.slide_in_right);
		showDeleteActionIcon(cellHolder, true);
		cellHolder.deleteButton.startAnimation(rotationAnim);
		cellHolder.deleteButton.setVisibility(View.VISIBLE);
		cellHolder.slideImage.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the delete button and shows the sort image back.
	 * 
	 * @param cellHolder
	 *            cellholder of the cell
	 */
	private void hideDeleteButton(final CellHolder cellHolder) {
		Animation rotationAnim = AnimationUtils.loadAnimation(
				cellHolder.deleteButton.getContext(), R.anim.slide_out_right);
		// The button is hidden only when the slide-out ends, so it stays visible during the
		// animation.
		rotationAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				cellHolder.slideImage.setVisibility(View.VISIBLE);
				cellHolder.deleteButton.setVisibility(View.GONE);
			}
		});
		
		hideDeleteActionIcon(cellHolder, true);
		cellHolder.deleteButton.startAnimation(rotationAnim);
	}
	
	private void showDeleteActionIcon(final CellHolder cellHolder,
			boolean withAnimation) {
		Animation rotationAnim = AnimationUtils.loadAnimation(
				cellHolder.actionImage.getContext(),
				R.anim.rotate_quarter_on_left);
		rotationAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The tag changes only at the end of the rotation, so a rebind during the
				// animation still sees the old state.
				cellHolder.actionImage.setTag(R.id.image_rotation_state,
						RotationState.VERTICAL);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		if (!withAnimation) {
			// A zero duration jumps to the end pose; prepareCellView uses this when rebinding
			// cells.
			rotationAnim.setDuration(0);
		}
		cellHolder.actionImage.startAnimation(rotationAnim);
	}
	
	private void hideDeleteActionIcon(final CellHolder cellHolder,
			boolean withAnimation) {
		Animation rotationAnim = AnimationUtils.loadAnimation(
				cellHolder.actionImage.getContext(),
				R.anim.rotate_quarter_on_left_back);
		rotationAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				cellHolder.actionImage.setTag(R.id.image_rotation_state,
						RotationState.HORIZONTAL);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		if (!withAnimation) {
			rotationAnim.setDuration(0);
		}
		cellHolder.actionImage.startAnimation(rotationAnim);
	}
	
	public boolean isInDeleteMode() {
		return deleteModePosition != NO_DELETE_MODE;
	}
	
	/**
	 * Handles the user action on the menu button of an item: does the
	 * animation, hiding or showing the appropriate buttons.
	 * 
	 * @param position
	 *            the cell position
	 */
	public void handleCellSwipe(int position) {
		// The first block closes a different open row. The later branches then open the tapped
		// row, or close it if it was already open. Example: row 2 is open and row 4 is tapped: row
		// 2 is hidden, then row 4 is shown and stored. Tapping row 4 again takes the last branch.
		// Passing NO_DELETE_MODE runs only the first block.
		if (deleteModePosition != NO_DELETE_MODE && deleteModePosition != position) {
			// Child index is the position minus the first visible position plus the header count:
			// position 5, first visible 3 and one header give child 3.
			RelativeLayout clickedCell = (RelativeLayout) listView
					.getChildAt(deleteModePosition
							- listView.getFirstVisiblePosition()
							+ listView.getHeaderViewsCount());
			// A null cell means the row is scrolled off screen; the stored position is still
			// updated, and prepareCellView applies it when the row is bound again.
			if (clickedCell != null) {
				CellHolder cellHolder = (CellHolder) clickedCell
						.getChildAt(0).getTag();
				hideDeleteButton(cellHolder);
			}
			deleteModePosition = NO_DELETE_MODE;
		}
		if (position != NO_DELETE_MODE && deleteModePosition != position) {
			RelativeLayout clickedCell = (RelativeLayout) listView
					.getChildAt(position
							- listView.getFirstVisiblePosition()
							+ listView.getHeaderViewsCount());
			if (clickedCell != null) {
				CellHolder cellHolder = (CellHolder) clickedCell
						.getChildAt(0).getTag();
				showDeleteButton(cellHolder);
			}
			deleteModePosition = position;
		} else if (position != NO_DELETE_MODE && deleteModePosition == position) {
			RelativeLayout clickedCell = (RelativeLayout) listView
					.getChildAt(deleteModePosition
							- listView.getFirstVisiblePosition()
							+ listView.getHeaderViewsCount());
			if (clickedCell != null) {
				CellHolder cellHolder = (CellHolder) clickedCell
						.getChildAt(0).getTag();
				hideDeleteButton(cellHolder);
			}
			deleteModePosition = NO_DELETE_MODE;
		}
	}
}
