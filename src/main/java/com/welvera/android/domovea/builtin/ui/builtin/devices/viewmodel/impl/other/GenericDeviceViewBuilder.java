/*
 * Builds the state and detail views of a generic device that is sent a single value. State parts
 * are handed to GenericDeviceViewBuilderHelper with a small or a big layout, and the ribbon gets
 * no commands. When the device metadata marks it writable, the detail view gets one send-value
 * button that opens either a text-limited GenericDevicePopup or a keyboard fragment. A value
 * entered in the popup comes back through onValueEntered and is written by a background task,
 * which then dismisses the popup.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other;

import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataFormatEnum;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.ReadWriteModeEnum;
import com.welvera.android.domovea.builtin.bo.RoundModeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandGenericDevice;
import com.welvera.android.domovea.builtin.ui.builtin.devices.popup.GenericDevicePopup;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.DetailCommandViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.KeyboardContextFragment;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;

public class GenericDeviceViewBuilder extends BasicDataObjectViewBuilder<Device> implements GenericDevicePopup.GenericDevicePopupListener {

    private final GenericDeviceViewBuilderHelper genericDeviceViewBuilderHelper;
    /**
     * The last popup opened from the send button, kept so the write task can dismiss it after
     * success or error. It stays null while only the keyboard path has been used.
     */
    private GenericDevicePopup popup;

    public GenericDeviceViewBuilder(Device dataObject, ViewBuilderArgs args) {
        super(dataObject, args);

        // Built after super(...), so the inherited command service, status service and listener
        // are passed in.
        genericDeviceViewBuilderHelper = new GenericDeviceViewBuilderHelper(dataObject,
                commandService,
                statusService,
                statusListener);
    }

    @Override
    protected void prepareSmallStatePart(View baseView, ViewStub statePart, boolean currentlyVisible) {
        // Only the layout differs between the small and big state parts; the helper does the
        // inflation and binding.
        genericDeviceViewBuilderHelper.prepareStatePart(statePart,
                R.layout.builtin_devices_viewmodel_impl_generic_device_small_statepart);
    }

    @Override
    protected void prepareBigStatePart(View baseView, ViewStub statePart) {
        genericDeviceViewBuilderHelper.prepareStatePart(statePart,
                R.layout.builtin_devices_viewmodel_impl_generic_device_big_statepart);
    }

    /**
     * Both ribbon lines are left empty, so a generic device shows no ribbon commands.
     */
    @Override
    protected void prepareCommandFirstLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
    }

    @Override
    protected void prepareCommandSecondLineForRibbon(View baseView, ViewStub commandPart, View commandParentContainer, boolean currentlyVisible) {
    }

    @Override
    protected void prepareCommandForDetail(View baseView, ViewStub commandPart) {
        // Devices whose mode is not WRITE, READ_WRITE or VARIABLE get no command. Returning before
        // render leaves the stub uninflated.
        if (!hasDetailPart()) {
            // nothing to do
            return;
        }

        // get dataformat
        final Device device = dataObject;
        // Read once when the detail view is built and captured by the click handler. Its textLimit
        // decides which input screen opens.
        final DataFormatEnum dataFormat = DataFormatEnum.getByLocalId(device.metadata.get(MetadataEnum.DATA_FORMAT.id));
        RoundModeEnum.getByLocalId(device.metadata.get(MetadataEnum.ROUND_MODE.id));

        DetailCommandViewBuilder viewBuilder = new DetailCommandViewBuilder(context, dataObject);
        viewBuilder.addLine(DetailCommandViewBuilder.SINGLE_BIG_BUTTON,
                new UIClickableButtonCommandConf(R.drawable.builtin_command_edit,
                        resources.getString(R.string.builtin_action_send_value),
                        new Runnable() {
                            @Override
                            public void run() {
                                // A positive textLimit, e.g. 20, opens the popup with a limit of
                                // 20 and this builder as listener. A limit of 0 or less falls back
                                // to the keyboard fragment, which receives the device itself.
                                if(dataFormat.textLimit > 0) {
                                    popup = new GenericDevicePopup();
                                    popup.setTextLimit(dataFormat.textLimit);
                                    // Registering this builder routes the entered value to
                                    // onValueEntered.
                                    popup.setListener(GenericDeviceViewBuilder.this);
                                    popup.show(fragmentManager, "GenericDevice");
                                }
                                else {
                                    KeyboardContextFragment keyboardContextFragment = KeyboardContextFragment.newInstance(dataObject);
                                    keyboardContextFragment.show(fragmentManager, "Keyboard");
                                }
                            }
                        }));

        viewBuilder.render(commandPart, true);
    }

    @Override
    protected void prepareCommandBisForDetail(ViewStub commandPart) {

    }

    private boolean hasDetailPart() {
        // Get access mode
        String readWriteModeValue = dataObject.metadata.get(MetadataEnum.READ_WRITE_MODE.id);
        ReadWriteModeEnum readWriteMode = ReadWriteModeEnum.getByName(readWriteModeValue);

        boolean hasDetail;
        // WRITE, READ_WRITE and VARIABLE allow sending a value; every other mode hides the detail
        // command.
        switch (readWriteMode) {
            case WRITE:
            case READ_WRITE:
            case VARIABLE:
                hasDetail = true;
                break;
            default:
                hasDetail = false;
        }
        return hasDetail;
    }

    /**
     * Task that writes the value given to execute: params[0] is the entered text, sent through
     * CommandGenericDevice for this device's identifier.
     */
    private class WriteValueAsyncTask extends BasicAsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackgroundManaged(String... params) throws Throwable {
            CommandGenericDevice.writeValue(commandService,
                    BaseIdentifier.parse(dataObject),
                    params[0]);
            return null;
        }

        @Override
        protected void doPostExecuteWithResult(Void result) {
            super.doPostExecuteWithResult(result);
            // On success the popup is closed if one was opened.
            if(popup != null) {
                popup.dismiss();
            }
        }

        @Override
        protected void doPostExecuteWithError(Throwable throwable) {
            super.doPostExecuteWithError(throwable);
            // On error the popup is dismissed as well, so a failed write does not leave it open.
            if(popup != null) {
                popup.dismiss();
            }
        }
    }

    @Override
    public void onValueEntered(String value) {
        // A new task is started for each entered value, carrying the text as its single parameter.
        new WriteValueAsyncTask().execute(value);
    }
}
