/*
 * Supplies the shortcut-specific parts of the shared data-object view builder: a category drawable
 * and the group detail layout, with every state and command hook left empty so none of those stubs
 * is inflated here. The one added behavior is in prepareDetailView, which takes the detail view
 * built by the parent class and makes the whole of it touch-reactive and clickable through the
 * inherited clickListener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.shortcut;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Shortcut;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;

public class ShortcutViewBuilder extends BasicDataObjectViewBuilder<Shortcut> {

	private static final String TAG = ShortcutViewBuilder.class.getSimpleName();
	
	public ShortcutViewBuilder(Shortcut dataObject, ViewBuilderArgs args) {
        super(dataObject, args);
    }
	
	//=====================================
	// BEGIN : Specific behavior methods
	//=====================================
	
	@Override
	protected int getCategoryResourceId() {
		// Category icon handed back to the parent builder for every shortcut, whatever its
		// content.
		return R.drawable.l0_a_a_0000;
	}

	/**
	 * This and the following hooks are no-ops, so a shortcut leaves its state and command
	 * ViewStubs uninflated.
	 */
	@Override
	protected void prepareSmallStatePart(View baseView, ViewStub statePart,
			boolean currentlyVisible) {		
	}

	@Override
	protected void prepareBigStatePart(View baseView, ViewStub statePart) {
	}

	@Override
	protected void prepareCommandFirstLineForRibbon(View baseView,
			ViewStub commandPart, View commandParentContainer,
			boolean currentlyVisible) {		
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(View baseView,
			ViewStub commandPart, View commandParentContainer,
			boolean currentlyVisible) {		
	}

	@Override
	protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
	}
	
	@Override
	protected int getDetailViewResourceId() {
		// Shortcuts reuse the group detail layout rather than a layout of their own.
		return R.layout.builtin_devices_viewmodel_impl_group_detail;
	}

	@Override
	protected void prepareCommandBisForDetail(ViewStub commandPart) {
	}
	
	//=====================================
	// END : Specific behavior methods
	//=====================================
	
	//=====================================
	// BEGIN : Additionnal click handling
	//=====================================
	
	@Override
	public View prepareDetailView(LayoutInflater inflater,
			ViewStub viewStub,
			boolean currentlyVisible) {
		// The parent inflates and fills the detail view first; the listeners are then attached to
		// the returned root, so they cover the entire detail area.
		View detailView = super.prepareDetailView(inflater, viewStub, currentlyVisible);
		
		detailView.setOnTouchListener(new DomoTouchListener(0.99f));
		// Taps anywhere on the detail view go to the inherited clickListener; 0.99f above is
		// passed to DomoTouchListener as is.
		detailView.setOnClickListener(clickListener);

		return detailView;
	}

}
