/*
 * Local-mode card whose back face holds two views of the local servers: a plain list and a
 * drag-and-drop list used while editing. Edit mode decides which one is visible. The back face is
 * inflated from the base constructor, but the adapters arrive later through initBackView. That
 * call must come before any edit-mode change, because the change hook refreshes an adapter.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.ListView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.animation.AnimationFactory.FlipDirection;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.dragndrop.DragRoundedRectListView;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.EditLocalServerAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.connection.LocalServerAdapter;

public class LocalConnectionServerItemView extends ConnectionServerItemView {

	/**
	 * These fields have no initializers because inflateBackView sets the two lists during the
	 * super constructor; an initializer would reset them afterwards.
	 */
	private ListView serverListView;
	private DragRoundedRectListView editServerListView;
	private LocalServerAdapter localServerAdapter;
	private EditLocalServerAdapter editLocalServerAdapter;

	public LocalConnectionServerItemView(Context context) {
		super(context);
	}

	public LocalConnectionServerItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocalConnectionServerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getDescriptionResourceId() {
		return R.string.label_localMode;
	}

	@Override
	protected int getImageResourceId() {
		return R.drawable.buttons_o_picmodelocal;
	}

	@Override
	protected FlipDirection getFlipDirection() {
		return FlipDirection.RIGHT_LEFT;
	}

	@Override
	protected void inflateBackView(ViewStub pStub) {
		pStub.setLayoutResource(R.layout.mobile_tablet_connection_view_local_backview);
		pStub.inflate();

		// The lookups search this card's tree, which now contains the inflated back view.
		serverListView = (ListView) findViewById(R.id.serverlistView);
		editServerListView = (DragRoundedRectListView) findViewById(R.id.editServerlistView);
	}

	/**
	 * Starts in the non-editing state, with the plain list visible and the edit list hidden. Each
	 * list keeps its own adapter from then on.
	 */
	public void initBackView(LocalServerAdapter localServerAdapter, EditLocalServerAdapter editLocalServerAdapter) {
		this.localServerAdapter = localServerAdapter;
		this.editLocalServerAdapter = editLocalServerAdapter;
		serverListView.setVisibility(VISIBLE);
		editServerListView.setVisibility(GONE);
		serverListView.setAdapter(localServerAdapter);
		editServerListView.setAdapter(editLocalServerAdapter);
	}

	public ListView getServerListView() {
		return serverListView;
	}

	public DragRoundedRectListView getEditServerListView() {
		return editServerListView;
	}

	@Override
	protected void onEditingModeChanged() {
		// Shows exactly one list and refreshes only that list's adapter, so the list gains any
		// changes made in the other mode. Both adapters must already be set by initBackView.
		if (isEditing) {
			serverListView.setVisibility(GONE);
			editServerListView.setVisibility(VISIBLE);
			editLocalServerAdapter.refresh();
		} else {
			serverListView.setVisibility(VISIBLE);
			editServerListView.setVisibility(GONE);
			localServerAdapter.refresh();
		}
	}
}
