/*
 * Builds the list-cell status display and the value-entry detail view for a generic device, and
 * writes entered values back to it. The cell part shows the device's unit from metadata and its
 * textual state, or "---" when there is none. The detail part picks a free-text editor or a
 * numeric keypad from the device's data format. Both send the entered string through
 * WriteValueAsyncTask, which writes it in the background, then hides the soft keyboard and runs
 * the caller's close callback. The keyboardView field is the only mutable state: the text branch
 * sets it and that task reads it.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.other;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataFormatEnum;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.RoundModeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.other.CommandGenericDevice;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.other.StatusGenericDevice;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.devices.viewmodel.impl.other.NumberKeyboardView;

public class GenericDeviceViewBuilderHelper {

    /**
     * Held as a DataObject but cast to Device in both prepare methods, so only a Device instance
     * works there.
     */
    private final DataObject               dataObject;
    private final StatusService            statusService;
    private final CommandService           commandService;
    private final StatusSubsetListenerImpl statusListener;
    /**
     * Null until a text detail part is built. The number branch leaves it untouched, which is why
     * the write task checks it before hiding the keyboard.
     */
    private EditText                       keyboardView;

    public GenericDeviceViewBuilderHelper(final DataObject dataObject, final CommandService commandService,
            final StatusService statusService, final StatusSubsetListenerImpl statusListener) {
        super();
        this.dataObject = dataObject;
        this.commandService = commandService;
        this.statusService = statusService;
        this.statusListener = statusListener;
    }

    public static class StatusPartViewHolder {
        public TextView statusText;
        public TextView statusUnit;
    }

    /**
     * Pass the ViewStub on the first call and the returned view afterwards, since the holder is
     * only created at inflation and is read back from the tag.
     */
    public View prepareStatePartForCellView(final View statePartContainer) {
        View view = statePartContainer;
        final StatusPartViewHolder statusPartViewHolder;
        if (view instanceof ViewStub) {
            ((ViewStub)view).setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_generic_device_statepart);
            view = ((ViewStub)view).inflate();
            statusPartViewHolder = new StatusPartViewHolder();
            statusPartViewHolder.statusUnit = (TextView)view.findViewById(R.id.status_unit);
            statusPartViewHolder.statusText = (TextView)view.findViewById(R.id.status_text);
            view.setTag(statusPartViewHolder);
        } else {
            statusPartViewHolder = (StatusPartViewHolder)view.getTag();
        }
        // Set on every call, not only at inflation, so a reused cell picks up this device's unit.
        statusPartViewHolder.statusUnit.setText(((Device)dataObject).metadata.get(MetadataEnum.UNIT.id));
        // The callbacks write through this captured holder rather than their holder parameter, so
        // they always update the views bound in this call.
        final StatusPartViewHolder viewHolder = statusPartViewHolder;
        final StatusHandlerPattern<StatusGenericDevice, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusGenericDevice, StatusPartViewHolder, BaseIdentifier>() {
            @Override
            protected void handleHolderRecycling(final StatusPartViewHolder holder) {
                viewHolder.statusText.setText("---");
            };

            @Override
            protected void handleStatus(final StatusPartViewHolder holder, final StatusGenericDevice status) {
                // A null or empty state both show "---", the same text used on recycling and for
                // the default status.
                if (null == status.state || status.state.isEmpty()) {
                    viewHolder.statusText.setText("---");
                } else {
                    viewHolder.statusText.setText(status.state);
                }
            }

            @Override
            protected void handleDefaultStatus(final StatusPartViewHolder holder) {
                viewHolder.statusText.setText("---");
            }
        };
        statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject),
                statusPartViewHolder.statusText, statusPartViewHolder);

        return view;
    }

    /**
     * Inflates the stub directly, so it can run only once per stub. closeDetail runs after every
     * write attempt, whether it succeeds or fails.
     */
    public View prepareDetailPartForDetailView(final ViewStub detailPartContainer, final Runnable closeDetail) {
        final View view;
        final Device device = (Device)this.dataObject;
        final DataFormatEnum dataFormat = DataFormatEnum
                .getByLocalId(device.metadata.get(MetadataEnum.DATA_FORMAT.id));

        final RoundModeEnum roundMode = RoundModeEnum.getByLocalId(device.metadata.get(MetadataEnum.ROUND_MODE.id));
        // A positive textLimit selects the text editor; for example, 20 caps input at 20
        // characters. A limit of zero or less selects the numeric keypad.
        if (dataFormat.textLimit > 0) {
            detailPartContainer
                    .setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_generic_device_text_detailpart_viewmodel);
            view = detailPartContainer.inflate();
            this.keyboardView = (EditText)view.findViewById(R.id.keyboard_text);

            final InputFilter maxLengthFilter = new InputFilter.LengthFilter(dataFormat.textLimit);
            this.keyboardView.setFilters(new InputFilter[] { maxLengthFilter });
            // The field starts empty, so sending at once writes an empty string.
            this.keyboardView.setText("");
            this.keyboardView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    // Every editor action, whatever its id, is consumed and sends the text, except
                    // a hardware key release. Each sending action starts a separate write.
                    if (null != event && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    // The write runs asynchronously; returning true only tells the editor that the
                    // action was handled.
                    new WriteValueAsyncTask(closeDetail).execute(v.getText().toString());
                    return true;
                }
            });
            // Show the soft keyboard once the view has been laid out
            this.keyboardView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)GenericDeviceViewBuilderHelper.this.keyboardView.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_IMPLICIT only requests the keyboard; the system may still not show it.
                    imm.showSoftInput(GenericDeviceViewBuilderHelper.this.keyboardView, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300L);
        } else {
            detailPartContainer
                    .setLayoutResource(R.layout.mobile_common_devices_viewmodel_impl_generic_device_number_detailpart_viewmodel);
            view = detailPartContainer.inflate();
            // This local shadows the keyboardView field and leaves it unchanged, so the write task
            // only hides a keyboard if this helper built a text editor earlier.
            final NumberKeyboardView keyboardView = (NumberKeyboardView)view.findViewById(R.id.keyboard);
            // Starts the keypad at "0", with the device's unit, data format and round mode taken
            // from metadata.
            keyboardView.init("0", device.metadata.get(MetadataEnum.UNIT.id), dataFormat, roundMode);
            keyboardView.getSendButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The value is read at click time, so each tap sends, as a string, whatever
                    // the keypad shows at that moment.
                    final String newValue = keyboardView.getValueTextView().getText().toString();
                    new WriteValueAsyncTask(closeDetail).execute(newValue);
                }
            });
        }
        return view;
    }

    /**
     * Writes one value in the background, then on either outcome hides the soft keyboard and
     * closes the detail view. As an inner class, it reads the helper's commandService, dataObject
     * and keyboardView.
     */
    private class WriteValueAsyncTask extends BasicAsyncTask<String, Void, Void> {

        private final Runnable closeDetail;

        private WriteValueAsyncTask(final Runnable closeDetail) {
            super();
            this.closeDetail = closeDetail;
        }

        @Override
        protected Void doInBackgroundManaged(final String... params) throws Throwable {
            // Only the first parameter is written; both callers pass exactly one string.
            CommandGenericDevice.writeValue(commandService, BaseIdentifier.parse(dataObject), params[0]);
            return null;
        }

        @Override
        protected void doPostExecuteWithResult(final Void result) {
            super.doPostExecuteWithResult(result);
            if (null != keyboardView) {
                InputMethodManager imm = (InputMethodManager)keyboardView.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keyboardView.getWindowToken(), 0);
            }
            // Runs after super, so the base class handles the result before the detail closes.
            this.closeDetail.run();
        }

        @Override
        protected void doPostExecuteWithError(final Throwable error) {
            // A failure ends the same way as a success: the keyboard is hidden and the detail is
            // closed, with the error left to the base class.
            super.doPostExecuteWithError(error);
            if (null != keyboardView) {
                InputMethodManager imm = (InputMethodManager)keyboardView.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keyboardView.getWindowToken(), 0);
            }
            this.closeDetail.run();
        }
    }
}
