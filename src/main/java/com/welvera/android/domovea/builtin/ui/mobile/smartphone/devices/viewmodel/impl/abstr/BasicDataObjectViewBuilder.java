package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

/**
 * Basic view model that shows the always visible part of a data object: its name, its description,
 * its icon and an optional state part.
 * 
 * @param <T> The data object type
 */
public abstract class BasicDataObjectViewBuilder<T extends DataObject> extends ResourceDataObjectViewBuilder<T> {
	
	/**
	 * Kept as the tag of the inflated cell part so a later call can reuse the looked-up child
	 * views without searching for them again.
	 */
	public static class CellPartViewHolder {
		public TextView deviceName;
		public TextView deviceDescription;
		public ImageView image;
		public View statePart;

	}

	public BasicDataObjectViewBuilder(T dataObject, ViewBuilderArgs args) {
		super(dataObject, args);
	}
	
	@Override
	protected View prepareCellPartForCellView(View viewOrViewStub) {
		return prepareCellPartForCellView(viewOrViewStub, true);
	}

	/**
	 *  The cell part is the always visible part of the data object. It contains its name,
	 *  its description, its icon and, if requested, its state part.
	 * @param viewOrViewStub The view stub to inflate, or the already inflated view
	 * @param renderStatePart true to render status part, false to not render it
	 * @return The inflated cell part view
	 */
	protected final View prepareCellPartForCellView(View viewOrViewStub, boolean renderStatePart) {

		CellPartViewHolder viewHolder;

		// A stub means this cell part has never been filled: it is inflated here and its holder is
		// built. Any other view must be one returned by an earlier call, because only that view
		// carries a CellPartViewHolder tag.
		if (viewOrViewStub instanceof ViewStub) {
			((ViewStub)viewOrViewStub).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_basicdataobjectviewmodel);
			viewOrViewStub = ((ViewStub)viewOrViewStub).inflate();

			viewHolder = new CellPartViewHolder();

			viewHolder.deviceName = (TextView)viewOrViewStub.findViewById(R.id.device_name);
			viewHolder.deviceDescription = (TextView)viewOrViewStub.findViewById(R.id.device_description);
			viewHolder.image = (ImageView)viewOrViewStub.findViewById(R.id.image);
			viewHolder.statePart = viewOrViewStub.findViewById(R.id.state_part);
			viewOrViewStub.setTag(viewHolder);
		} else {
			viewHolder = (CellPartViewHolder) viewOrViewStub.getTag();
		}

		viewHolder.deviceName.setText(dataObject.objectName);
		viewHolder.deviceDescription.setText(getDescription());

		loadDataObjectIcon(viewHolder.image);

		// When false, the state part keeps whatever it last showed, and
		// prepareStatePartForCellView is not called.
		if (renderStatePart) {
			View statePartView = prepareStatePartForCellView(viewHolder.statePart);
			if (statePartView != null) {
				// The state part view has been modified
				viewHolder.statePart = statePartView;
			}
		}

		return viewOrViewStub;
	}

	/**
	 * Implementations can perform states fetching and updates of the cell's state part here.
	 * In other cases, simply don't override this method.
	 * @param viewOrViewStub The view's inflated from R.id.state_part
	 * @return The view passed as parameter or a new view instance. If a new view instance is returned,
	 * it will replace the previous view. If the object returned is null, the previous view is kept.
	 * @see CellPartViewHolder#statePart
	 */
	protected View prepareStatePartForCellView(View viewOrViewStub) {
		// Null keeps the current state part view, so builders without state need nothing.
		return null;
	}

	@Override
	protected View prepareDetailPartForDetailView(LayoutInflater inflater,
			ViewStub viewStub) {
		// These builders have no detail part. The detail view still gets the cell and expandable
		// parts.
		return null;
	}
	
}
