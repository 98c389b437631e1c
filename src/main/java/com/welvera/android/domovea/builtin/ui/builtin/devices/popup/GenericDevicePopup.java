/*
 * Shows a plain-text field without suggestions and passes the entered text to a listener when the
 * keyboard's editor action fires. The caller sets the listener and an optional length limit on the
 * instance; the limit is read only in onViewCreated. The soft keyboard is opened shortly after the
 * popup resumes and hidden again on dismiss.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;

public class GenericDevicePopup extends AbstractPopup {

    private EditText editText;

    /**
     * Null means no length filter. It must be set before onViewCreated to take effect.
     */
    private Integer textLimit;

    /**
     * May be null. In that case the editor action is consumed without sending the text or hiding
     * the keyboard.
     */
    private GenericDevicePopupListener listener;

    public void setListener(final GenericDevicePopupListener listener) {
        this.listener = listener;
    }

    public void setTextLimit(int textLimit) {
        this.textLimit = textLimit;
    }

    @Override
    protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.builtin_devices_popup_generic_device_text);
        viewStub.inflate();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_action_send_value;
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get layout elements
        editText = (EditText) view.findViewById(R.id.text_field);
        // Plain text class with the no-suggestions flag.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        if (textLimit != null) {
            // setFilters replaces any filters the layout defined with just this length filter.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(textLimit);
            editText.setFilters(filterArray);
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(listener != null) {
                	listener.onValueEntered(v.getText().toString());
                	
                	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                			Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                
                // Returns true in both cases, so the editor action is always consumed.
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Display keyboard
        editText.requestFocusFromTouch();
        // Runs 400 ms later, when the popup may already be detached, so the activity is checked
        // for null first. Non-portrait orientations force the keyboard open; portrait only
        // requests it implicitly.
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                InputMethodManager keyboard = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                int orientation = PlatformInfo.getOrientation(getActivity());
                int mode = InputMethodManager.SHOW_IMPLICIT;
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    mode = InputMethodManager.SHOW_FORCED;
                }
                keyboard.toggleSoftInputFromWindow(
                        editText.getApplicationWindowToken(),
                        mode, 0);
            }
        }, 400);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Hide keyboard
    	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
    			Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the superclass handles the dismissal.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
       
        super.onDismiss(dialog);
    }

    /**
     * Receives the field's full text each time the editor action fires; the text may be empty.
     */
    public static interface GenericDevicePopupListener  {
        public void onValueEntered(String text);
    }
}
