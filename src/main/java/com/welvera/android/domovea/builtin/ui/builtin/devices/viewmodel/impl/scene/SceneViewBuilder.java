/*
 * Builds the command views for a scene device. The ribbon's first line gets a single play button.
 * The detail view gets a big play button and, when the device metadata flags KNX learning as true,
 * a record button that asks for confirmation before sending a learn command. The state parts, the
 * second ribbon line and the bis line are left empty, so a scene shows commands only. Every button
 * parses the identifier from the wrapped device when it is clicked.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.scene;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.scene.CommandScene;
import com.welvera.android.domovea.builtin.ui.builtin.devices.popup.SceneConfirmationPopup;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;

/**
 * Scene View Builder
 */
public class SceneViewBuilder extends BasicDataObjectViewBuilder<Device> {
	/**
	 * Only forwards to the base class. The overrides below read dataObject, resources, context,
	 * commandService and fragmentManager, which are not declared here and so come from it.
	 */
	public SceneViewBuilder(Device dataObject, ViewBuilderArgs params) {
		super(dataObject, params);
	}

	/**
	 * Small state part is not used
	 */
	@Override
	protected void prepareSmallStatePart(View fragmentbasicView,
			ViewStub statePart, boolean refreshNecessary) {
	}

	/**
	 * Big state part is not used
	 */
	@Override
	protected void prepareBigStatePart(View fragmentbasicView,
			ViewStub statePart) {
	}

	/**
	 * Ribbon : command first line => play action
	 */
	@Override
	protected void prepareCommandFirstLineForRibbon(View fragmentbasicView,
			ViewStub commandPart, View basicFooterView,
			boolean refreshNecessary) {
		// A new ribbon builder is made on each call, so buttons added here never pile up across
		// refreshes.
		RibbonCommandLineViewBuilder builder = new RibbonCommandLineViewBuilder(
				dataObject, resources, context.getPackageName());

		// The Runnable runs only on click, and BaseIdentifier.parse is called at that moment
		// rather than when the view is built.
		builder.addButtonCommand(new UIClickableButtonCommandConf(
				R.drawable.builtin_command_play, resources
						.getString(R.string.builtin_action_scene_launch),
				new Runnable() {
					@Override
					public void run() {
						CommandScene.play(commandService,
								BaseIdentifier.parse(dataObject));
					}
				}));

		builder.render(commandPart, basicFooterView, true);
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(View fragmentbasicView,
			ViewStub commandPart, View basicFooterView,
			boolean refreshNecessary) {
	}

	/**
	 * Detail : Play action
	 */
	@Override
	protected void prepareCommandForDetail(View fragmentbasicView,
			ViewStub commandPart) {
		DetailCommandViewBuilder builder = new DetailCommandViewBuilder(context, dataObject);

		// Lines appear in the order they are added, so play always comes before the optional learn
		// button.
		builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, new UIClickableButtonCommandConf(
				R.drawable.builtin_command_play, resources
						.getString(R.string.builtin_action_scene_launch),
				new Runnable() {
					@Override
					public void run() {
						CommandScene.play(commandService,
								BaseIdentifier.parse(dataObject));
					}
				}));

		// KNX only : enable records
		if (dataObject.metadata
						.containsKey(MetadataEnum.SCENE_KNX_ALLOW_LEARNING
								.ordinal())
				&& dataObject.metadata
						.get(MetadataEnum.SCENE_KNX_ALLOW_LEARNING.ordinal())
						.toLowerCase()
						.equals(new Boolean(true).toString().toLowerCase())) {
			// This is reached only if the metadata holds the key at SCENE_KNX_ALLOW_LEARNING's
			// ordinal and its value lowercased equals "true". For example, "TRUE" or "True" add
			// the button, while "yes", "1" or a missing key leave the detail view with play only.
			builder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON, new UIClickableButtonCommandConf(
					R.drawable.builtin_command_record,
					resources.getString(R.string.builtin_action_scene_learn),
					new Runnable() {
						@Override
						public void run() {
							// Start a confirmation popup
							SceneConfirmationPopup.newInstance(
									new SceneConfirmationPopup.Listener() {
										@Override
										public void onYes() {
											// The learn command runs on a new thread, so onYes
											// returns without waiting for it. Play, by contrast,
											// runs directly inside the click callback.
											new Thread(
													new Runnable() {
														@Override
														public void run() {
															CommandScene
																	.learn(commandService,
																			BaseIdentifier
																					.parse(dataObject));
														}
													}).start();
										}

										// Declining sends no command.
										@Override
										public void onNo() {
										}
									}).show(fragmentManager,
									"confirmation_popup");
						}
					}));
		}

		// Render is called only after every line has been added, so the learn button is included
		// whenever the metadata check passed.
		builder.render(commandPart, true);
	}

	/**
	 * No bis line
	 */
	@Override
	protected void prepareCommandBisForDetail(ViewStub commandPart) {
	}

}
