/*
 * Base tablet card for one connection mode. It has a front face with an icon and a label, and a
 * back face supplied by a subclass, and it flips between them with a ViewAnimator. Construction
 * inflates the shared layout and then calls the subclass hooks for label, icon, flip direction and
 * back content, in that order. Those hooks run inside the super constructor, before any subclass
 * field initializers, so a field that a hook assigns must have no initializer or the value is
 * overwritten. Edit mode is tracked here; each change calls the subclass hook and then the
 * optional listener.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.animation.AnimationFactory;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.animation.AnimationFactory.FlipDirection;

public abstract class ConnectionServerItemView extends FrameLayout {

	public interface EditModeChangedListener {
		void onEditingModeChanged(boolean editMode, ConnectionServerItemView source);
	}

	protected ImageView serverModeIcon;
	protected TextView serverModeDescription;
	protected Context ctx;
	/**
	 * True while the back face is shown; a flip happens only when this changes, so calling open
	 * twice does not flip back to the front.
	 */
	private boolean isOpen = false;
	protected FlipDirection flipDirection;
	private ViewStub viewStub;
	private ViewAnimator viewAnimator;
	private EditModeChangedListener editModeChangedListener;
	private View view;

	public ConnectionServerItemView(Context context) {
		super(context);
		initView(context, null);
	}

	public ConnectionServerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ConnectionServerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		ctx = context;
		flipDirection = FlipDirection.RIGHT_LEFT;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The card layout is inflated without a parent and then added as the only child of this
		// frame.
		view = inflater.inflate(R.layout.mobile_tablet_connection_view_connectionserveritemview, null);
		addView(view);

		serverModeDescription = (TextView) view.findViewById(R.id.server_mode_label);
		serverModeIcon = (ImageView) view.findViewById(R.id.server_mode_pic);
		serverModeDescription.setText(getDescriptionResourceId());
		serverModeIcon.setImageResource(getImageResourceId());

		flipDirection = getFlipDirection();

		viewStub = (ViewStub) view.findViewById(R.id.serverItemStub);
		// The subclass must inflate the stub here, before the ViewAnimator below is looked up in
		// the same tree.
		inflateBackView(viewStub);
		viewAnimator = (ViewAnimator) view.findViewById(R.id.viewFlipper);
	}

	public void openItemView() {
		if (isOpen) { return; }
		// Starts a 500 ms flip with no listener; isOpen is set as soon as the flip starts, not
		// when it ends.
		AnimationFactory.flipTransition(viewAnimator, flipDirection, null, 500L);

		isOpen = true;
	}

	public void closeItemView() {
		closeItemView(null);
	}

	/**
	 * When the card is open, actionAfterClosing runs when the closing flip ends. When it is
	 * already closed, the action runs at once, so callers get it in both states.
	 */
	public void closeItemView(final Runnable actionAfterClosing) {
		if (isOpen) {
			AnimationListener animationListener;
			if (actionAfterClosing != null) {
				animationListener = new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// Do nothing
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// Do nothing
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						actionAfterClosing.run();
					}
				};
			} else {
				animationListener = null;
			}
			AnimationFactory.flipTransition(viewAnimator, flipDirection, animationListener, 500L);
			isOpen = false;
		} else if (actionAfterClosing != null) {
			actionAfterClosing.run();
		}
	}

	public void setEditingMode(boolean enabled) {
		// Acts only on a real change, so repeated calls with the same value do nothing. The
		// subclass hook runs before the listener, so listeners see views that are already
		// switched.
		if (enabled != isEditing) {
			isEditing = enabled;
			onEditingModeChanged();
			if (editModeChangedListener != null) {
				editModeChangedListener.onEditingModeChanged(enabled, this);
			}
		}
	}

	public boolean isOpen() {
		return isOpen;
	}

	public boolean isEditing() {
		return isEditing;
	}

	/**
	 * Protected so subclasses can read the new mode from inside onEditingModeChanged.
	 */
	protected boolean isEditing = false;

	public void setEditModeChangedListener(EditModeChangedListener editModeChangedListener) {
		this.editModeChangedListener = editModeChangedListener;
	}

	protected void onEditingModeChanged() {
		// Hook for subclasses, does nothing by default
	}

	protected abstract int getDescriptionResourceId();

	protected abstract int getImageResourceId();

	protected abstract FlipDirection getFlipDirection();

	/**
	 * Receives the stub from the shared layout, which the subclass must inflate; it runs during
	 * construction.
	 */
	protected abstract void inflateBackView(ViewStub pStub);

}
