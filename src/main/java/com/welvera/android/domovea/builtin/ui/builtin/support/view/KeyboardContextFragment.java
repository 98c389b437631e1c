/*
 * A right-panel fragment where the user types a number for a device, which is then written to it.
 * newInstance stores the DataObject in the arguments, and onCreate reads it back. onViewCreated
 * then sets up the keyboard from the device's format, rounding and unit metadata. Pressing send
 * calls onSendValue, which starts a task that writes the value through CommandService and
 * dismisses the fragment whether the write succeeds or fails.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.view;

import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataFormatEnum;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.RoundModeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandGenericDevice;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other.NumberKeyboardView;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.AbstractRightPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;

public class KeyboardContextFragment extends AbstractRightPanelContextFragment implements RightPanelKeyboard.KeyboardListener {

	private DataObject dataObject;
	private NumberKeyboardView numberKeyboardView;
	private RightPanelKeyboard rightPanelKeyboard;
	
	/**
	 * Create the fragment through this method, because onCreate reads the DataObject from the
	 * arguments under this same key.
	 */
	public static KeyboardContextFragment newInstance(DataObject dataObject) {
		KeyboardContextFragment fragment = new KeyboardContextFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("dataObject", dataObject);
        fragment.setArguments(bundle);
        return fragment;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dataObject = getArguments().getParcelable("dataObject");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		rightPanelKeyboard = (RightPanelKeyboard)view.findViewById(R.id.keyboardPanel);
        // The fragment listens for both panel requests and sent values.
        rightPanelKeyboard.setListener(this);
        rightPanelKeyboard.setKeyboardListener(this);
        
        // The cast requires the DataObject given to newInstance to be a Device.
        final Device dev = (Device) dataObject;
        DataFormatEnum dataFormat = DataFormatEnum.getByLocalId(dev.metadata.get(MetadataEnum.DATA_FORMAT.id));
        RoundModeEnum roundMode = RoundModeEnum.getByLocalId(dev.metadata.get(MetadataEnum.ROUND_MODE.id));
        
        // Entry starts at "0" and is shown with the device's unit.
        rightPanelKeyboard.setKeyboardParams("0", dev.metadata.get(MetadataEnum.UNIT.id), dataFormat, roundMode);
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.builtin_numkeyboard_fragment;
	}
	
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		
		// This uses the panel assigned in onViewCreated.
		rightPanelKeyboard.setTitleText(R.string.builtin_action_send_value);
	}

	@Override
	public void onSendValue(String value) {
		new WriteValueAsyncTask().execute(value);
	}
	
	private class WriteValueAsyncTask extends BasicAsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackgroundManaged(String... params) throws Throwable {
			// params[0] is the raw text from the keyboard, and the target device is identified
			// from the stored DataObject.
			CommandGenericDevice.writeValue(manager.getBusinessService(CommandService.class), BaseIdentifier.parse(dataObject), params[0]);
			
			return null;
		}
		
		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			dismiss();
		}
		
		@Override
		protected void doPostExecuteWithError(Throwable error) {
			super.doPostExecuteWithError(error);
			// Dismissing on error too means the panel closes after every write attempt.
			dismiss();
		}
	}
}
