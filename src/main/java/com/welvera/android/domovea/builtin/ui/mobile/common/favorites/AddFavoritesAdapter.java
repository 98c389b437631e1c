/*
 * Concrete adapter for the flat add-favorites lists. Each cell shows a device with an add icon and
 * hides the add-item and drag views. The first row gets a top divider and the last row a bottom
 * divider. A tap slides the row out, then removes it and runs its command on a new thread.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.favorites;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;

/**
 * Adapter for the add favorites list.
 */
public class AddFavoritesAdapter extends AbstractFavoritesAdapter {
	public AddFavoritesAdapter(Context context, IconUtils iconUtils) {
		super(context, iconUtils);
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
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Prepare the layout associated with a DataObject.
	 */
	@Override
	protected void prepareCellView(CellHolder cellHolder, int position) {
		cellHolder.addItem.setVisibility(View.GONE);
		cellHolder.deviceLayout.setVisibility(View.VISIBLE);
		cellHolder.actionImage.setImageResource(R.drawable.buttons_b_add);
		cellHolder.slideImage.setVisibility(View.GONE);

		final ModifyFavoriteModel model = dataObjectList.get(position);

		iconUtils.asyncloadDataObjectIcon(model.dataObject, cellHolder.deviceImage);
		cellHolder.deviceName.setText(model.dataObject.objectName);
		cellHolder.deviceDescription.setText(model.getDescription());

		// recycled cells may still show a divider from a previous position
		cellHolder.topDivider.setVisibility(View.GONE);
		cellHolder.bottomDivider.setVisibility(View.GONE);
		// With a single row, only the top divider shows, because the last-row case is an else-if.
		// With three rows, row 0 gets the top divider and row 2 the bottom one.
		if (position == 0)
			cellHolder.topDivider.setVisibility(View.VISIBLE);
		else if (position == getCount() - 1)
			cellHolder.bottomDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * Listen on click action on the adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
		final ModifyFavoriteModel model = dataObjectList.get(position);
		final Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_out_right);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the row whose model was captured at click time, once the animation has
				// finished.
				if (!dataObjectList.remove(model))
					return;
				// remove compares by identity, since ModifyFavoriteModel does not override equals.
				// A second animation for the same row finds nothing and returns, so the command
				// starts at most once per model here.
				new Thread(model.command).start();
				notifyDataSetChanged();
			}
		});
		view.startAnimation(animation);
	}
}
