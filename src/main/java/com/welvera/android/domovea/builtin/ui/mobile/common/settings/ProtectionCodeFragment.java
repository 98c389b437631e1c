/*
 * Shows a modal popup with a number keypad and tells its controller when the typed code matches
 * the protection password kept by the settings service. The layout is inflated into the popup's
 * view stub, and the views are looked up once the view exists. The send button is wired only when
 * the manager is ready, because the password comes from a business service. A wrong code shows the
 * keypad's error message, and the close button dismisses the popup without calling the controller.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.DomoveaTabletActionBarModalPopupFragmentController;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.fragment.DomoveaTabletActionBarModalPopupFragment;

public class ProtectionCodeFragment extends DomoveaTabletActionBarModalPopupFragment<ProtectionCodeFragment.Controller>
{
	/**
	 * The host implements this to learn that the code was accepted; the fragment never dismisses
	 * itself on success.
	 */
	public interface Controller extends DomoveaTabletActionBarModalPopupFragmentController
	{
		/**
		 * Called only when the typed text equals the stored password exactly.
		 */
		void onCorrectCodeTyped();
	}

	// Workspace/Controller
	public static ProtectionCodeFragment newInstance()
	{
		return new ProtectionCodeFragment();
	}

	// Views

	private ImageButton closeButton;
	
	private NumberCodeKeyboardView codeView;
	
	// Static content management

	@Override
	public View prepareContent(LayoutInflater inflater, ViewStub viewStub)
	{
		// The stub needs its layout resource set before inflate; the inflated view replaces the
		// stub and becomes the popup content.
		viewStub.setLayoutResource(R.layout.mobile_common_settings_protectioncodefragment);
		return viewStub.inflate();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		closeButton = (ImageButton) view.findViewById(R.id.close_button);
		codeView = (NumberCodeKeyboardView) view.findViewById(R.id.code_view);
		
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	@Override
	protected void onManagerReady()
	{
		SettingsService settingsService = manager.getBusinessService(SettingsService.class);
		// The password is read once and captured by the listener, so a later change to the stored
		// password is not seen until onManagerReady runs again.
		final String password = settingsService.getProtectionPassword();
		
		codeView.getSendButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String value = codeView.getValueTextView().getText().toString();
				// String.equals is case- and whitespace-sensitive, and it returns false when the
				// stored password is null, so then no typed value matches.
				if(value.equals(password))
				{
					controller.onCorrectCodeTyped();
				}
				else
				{
					codeView.showErrorMessage();
				}
			}
		});
	}
}
