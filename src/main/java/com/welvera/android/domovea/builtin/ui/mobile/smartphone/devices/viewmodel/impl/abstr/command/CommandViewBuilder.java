/*
 * An abstract device view builder whose expandable part is a row of command buttons. On the first
 * call the part arrives as a ViewStub: it is inflated with the command layout, the inner button
 * row is inflated with getCommandNumber() buttons, and an ExpandablePartViewHolder is stored in
 * the view's tag. Later calls get a recycled view and read the holder back from the tag. In both
 * cases the subclass fills the buttons through prepareButtonsPart.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.command;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.tools.ButtonCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.DeviceViewBuilder;

public abstract class CommandViewBuilder extends DeviceViewBuilder {

	/**
	 * Called on every prepare, for fresh and recycled views alike, so it must fully reset the
	 * buttons it fills.
	 */
	protected abstract void prepareButtonsPart(View buttonsView);

	/**
	 * Read only when the stub is inflated, so a recycled view keeps the button count it was built
	 * with.
	 */
	protected abstract int getCommandNumber();

	public static class ExpandablePartViewHolder {
		public View buttonsPart;
	}

	public CommandViewBuilder(Device dataObject, ViewBuilderArgs args) {
		super(dataObject,  args);
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	protected View prepareExpandablePartForCellView(View expandablePartView) {
		ExpandablePartViewHolder holder;
		// A recycled view must carry an ExpandablePartViewHolder tag, or the cast below fails.
		if (expandablePartView instanceof ViewStub) {
			((ViewStub) expandablePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_command_expandablepart_viewmodel);
			// The local is replaced by the inflated view, so the method returns the real layout
			// rather than the stub.
			expandablePartView = ((ViewStub) expandablePartView).inflate();
			holder = new ExpandablePartViewHolder();
			holder.buttonsPart = ButtonCommandViewBuilder.inflate((ViewStub) expandablePartView.findViewById(R.id.buttons_part), getCommandNumber());
			expandablePartView.setTag(holder);
		} else
			holder = (ExpandablePartViewHolder) expandablePartView.getTag();
		prepareButtonsPart(holder.buttonsPart);
		return expandablePartView;
	}

}
