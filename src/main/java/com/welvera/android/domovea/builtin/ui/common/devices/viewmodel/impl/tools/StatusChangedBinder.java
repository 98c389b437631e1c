/*
 * Status listener base that drops updates meant for a recycled view. The constructor stamps the
 * view with the identifier, and statusChanged compares the view's current tag with its own
 * identifier before calling statusChangedHandler.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools;

import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;

public abstract class StatusChangedBinder<IdentifierType, StatusType extends AbstractPropertyObject> implements
        GenericStatusListener<StatusType> {

	private View view;
	public IdentifierType baseIdentifier;

	public StatusChangedBinder(IdentifierType baseIdentifier) {
		this(null, baseIdentifier);
	}

	public StatusChangedBinder(View viewToCheckRecycling, IdentifierType baseIdentifier) {
		this.view = viewToCheckRecycling;
		this.baseIdentifier = baseIdentifier;
		if(this.view != null) {
			this.view.setTag(R.id.status_check_recycling, this.baseIdentifier);
		}
	}

	public boolean isBoundToResource() {
		return false;
	}

    @SuppressWarnings("unchecked")
	@Override
	public final boolean statusChanged(AbstractPropertyObject abstractPropertyObject) {
		StatusType status = (StatusType) abstractPropertyObject;
		boolean treatHolder = true;

		if (view != null) {
			IdentifierType refBaseIdentifier;
			try {
                refBaseIdentifier = (IdentifierType) view.getTag(R.id.status_check_recycling);
			} catch (ClassCastException e) {
				return false;
			}

			// A null identifier accepts every update. Otherwise a newer binder that retagged the
			// view makes this one return false without handling: if binder A tagged id 5 and the
			// view was later rebound to id 8, A's updates are ignored.
			if(baseIdentifier != null && !baseIdentifier.equals(refBaseIdentifier)){
				treatHolder = false;
			}
		}

		if (treatHolder) {
			statusChangedHandler(status);
		}
		return treatHolder;
	}

	protected abstract void statusChangedHandler(StatusType status);
}
