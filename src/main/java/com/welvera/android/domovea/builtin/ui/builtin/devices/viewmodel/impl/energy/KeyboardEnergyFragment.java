/*
 * Shows a right panel with a numeric energy keyboard and passes the typed text to a Listener when
 * send is pressed. newInstance stores the title, value, unit and optional limits in the arguments,
 * onCreate reads them back, and onViewCreated initialises the keyboard with them and sets the
 * title.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.other.NumberEnergyKeyboardView;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.AbstractRightPanelFragment;

public class KeyboardEnergyFragment extends AbstractRightPanelFragment {

    private int titleId;
    private String value;
    private Integer maxDecimals;
    private String unit;
    private Double maxValue;

    public static KeyboardEnergyFragment newInstance(int title, String value, String unit, Double maxValue, Integer maxDecimals) {
        KeyboardEnergyFragment f = new KeyboardEnergyFragment();
        Bundle args = new Bundle();
        args.putInt("Title", title);
        args.putString("Value", value);
        args.putString("Unit", unit);
        // The optional limits are stored only when given, so a missing key in the bundle means
        // null after onCreate.
        if (maxValue != null) {
            args.putDouble("MaxValue", maxValue);
        }
        if (maxDecimals != null) {
            args.putInt("MaxDecimals", maxDecimals);
        }

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get data from arguments
        final Bundle b = getArguments();
        // Bundle.getString returns the default both for a missing key and for a stored null, so a
        // null value passed to newInstance shows as "0".
        value = b.getString("Value", "0");
        unit = b.getString("Unit");
        titleId = b.getInt("Title");
        // containsKey keeps maxValue and maxDecimals null unless they were supplied, so
        // keyboard.init receives null rather than 0.
        if (b.containsKey("MaxValue")) {
            maxValue = b.getDouble("MaxValue");
        }
        if (b.containsKey("MaxDecimals")) {
            maxDecimals = b.getInt("MaxDecimals");
        }
    }

    private NumberEnergyKeyboardView keyboard;

    public interface Listener {
        void onValueSent(String value);
    }

    private Listener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Get all controls
        keyboard = (NumberEnergyKeyboardView) view.findViewById(R.id.keyboard);

        // Init with value
        keyboard.init(value, unit, maxValue, maxDecimals);

        keyboard.getSendButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the entered value
                String str = keyboard.getValueTextView().getText().toString();
                onValueSend(str);
            }
        });

        setTitleText(titleId);
    }

    @Override
    protected void buildContentView(ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.common_support_view_right_panel_keyboard_energy_view);
        viewStub.inflate();
    }

    /**
     * With no listener set, the value is dropped without notice.
     */
    protected void onValueSend(String value) {
        if (listener != null) {
            listener.onValueSent(value);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
