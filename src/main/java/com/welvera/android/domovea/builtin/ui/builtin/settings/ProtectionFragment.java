/*
 * Shows a keypad dialog pinned to the top right that asks for the protection code. Digit keys
 * append their label to the code field, up to six characters, and Clear removes the last
 * character. After each key, Validate is enabled only for four to six characters, and Clear is
 * enabled whenever the field is non-empty. Validate compares the field with the settings service's
 * protection password. A match sets `rightCodeEntered` and runs `onRightCodeAction`; a mismatch
 * shows the error and empties the field. Any dismissal runs `onCloseAction` unless the right code
 * was entered. Key listeners are attached in `onManagerReady`, so the keypad gets no actions from
 * this class until then.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

public class ProtectionFragment extends DialogDomoveaFragment {

    private DomoImageButton closeButton;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button button0;
    private Button validateButton;
    private ImageButton editButton;
    private Button clearButton;
    private TextView errorMessage;
    private TextView password;
    private SettingsService settingsService;
    /**
     * Set on a correct code so that `onDismiss` can tell a successful unlock from a plain close.
     */
    private boolean rightCodeEntered = false;
    private Runnable onCloseAction;
    private Runnable onRightCodeAction;

    public static ProtectionFragment newInstance() {
        return new ProtectionFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // align dialog to the right of the screen
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Pins the dialog window to the top-right corner of the screen.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setAttributes(lp);

        dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.builtin_settings_protection_keyboardfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeButton = (DomoImageButton)view.findViewById(R.id.close_button);
        errorMessage = (TextView)getView().findViewById(R.id.error_message);
        password = (TextView)getView().findViewById(R.id.password);
        button1 = (Button)getView().findViewById(R.id.button_1);
        button2 = (Button)getView().findViewById(R.id.button_2);
        button3 = (Button)getView().findViewById(R.id.button_3);
        button4 = (Button)getView().findViewById(R.id.button_4);
        button5 = (Button)getView().findViewById(R.id.button_5);
        button6 = (Button)getView().findViewById(R.id.button_6);
        button7 = (Button)getView().findViewById(R.id.button_7);
        button8 = (Button)getView().findViewById(R.id.button_8);
        button9 = (Button)getView().findViewById(R.id.button_9);
        button0 = (Button)getView().findViewById(R.id.button_0);
        clearButton = (Button)getView().findViewById(R.id.button_clear);
        validateButton = (Button)getView().findViewById(R.id.validate_button);

        // Tapping the left area outside the keypad closes the dialog, which runs the close action
        // through `onDismiss`.
        view.findViewById(R.id.left_part).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.right_part).setOnClickListener(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Example: the user types the right code, then closes, and `onCloseAction` is skipped.
        // Closing after only wrong codes runs it.
        if (onCloseAction != null && !rightCodeEntered){
            onCloseAction.run();
        }
    }

    @Override
    protected void onManagerReady() {
        settingsService = manager.getBusinessService(SettingsService.class);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        prepareButton(button1);
        prepareButton(button2);
        prepareButton(button3);
        prepareButton(button4);
        prepareButton(button5);
        prepareButton(button6);
        prepareButton(button7);
        prepareButton(button8);
        prepareButton(button9);
        prepareButton(button0);
        prepareClearButton(clearButton);
        prepareValidateButton(validateButton);
    }

    private void prepareButton(final Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence currentPass = password.getText();
                // Caps the code at six characters. For example, with "123456" shown, pressing 7
                // leaves the text unchanged. The character appended is the button's own label.
                if (currentPass.length()<6) {
                    password.setText(TextUtils.concat(password.getText(), button.getText()));
                    password.requestLayout();
                }
                // Runs after every key so that the enabled state of Validate and Clear tracks the
                // new length.
                onUserInteraction();
            }
        });
    }

    private void prepareClearButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = password.getText().toString();
                // Drops the last character, for example "1234" becomes "123". With one character
                // or none the field is set to empty.
                if (text.length()>1) {
                    password.setText(text.substring(0, text.length()-1));
                }
                else {
                    password.setText("");
                }
                onUserInteraction();
            }
        });
    }

    private void prepareValidateButton(Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so a wrong code that empties the field leaves Validate
                // and Clear disabled by the call below.
                handleCodeValidation();
                onUserInteraction();
            }
        });
    }

    private void handleCodeValidation() {
        String value = password.getText().toString();
        // Exact string match against the stored protection password; any difference, such as a
        // missing digit, counts as wrong.
        if (value.equals(settingsService.getProtectionPassword())) {
            errorMessage.setVisibility(View.INVISIBLE);
            // The dialog is not dismissed here; it stays open unless the right-code action closes
            // it.
            rightCodeEntered = true;
            if (onRightCodeAction != null) {
                onRightCodeAction.run();
            }
        } else {
            errorMessage.setVisibility(View.VISIBLE);
            password.setText("");
        }
    }

    private void onUserInteraction()
    {
        CharSequence currentPass = password.getText();
        if (currentPass.length() == 0) {
            validateButton.setEnabled(false);
            clearButton.setEnabled(false);
        } else {
            // Validate accepts lengths 4 to 6. For example, "123" leaves it disabled and "1234"
            // enables it. Before the first key press, both buttons keep whatever state the layout
            // gives them.
            if (currentPass.length() >= 4 && currentPass.length() <= 6) {
                validateButton.setEnabled(true);
            } else {
                validateButton.setEnabled(false);
            }
            clearButton.setEnabled(true);
        }   
    }

    /**
     * Runs on dismissal only when no correct code was entered.
     */
    public void setOnCloseAction(Runnable onCloseAction) {
        this.onCloseAction = onCloseAction;
    }

    /**
     * Runs on each correct validation, before any dismissal.
     */
    public void setOnRightCodeAction(Runnable onRightCodeAction){
        this.onRightCodeAction = onRightCodeAction;
    }
}
