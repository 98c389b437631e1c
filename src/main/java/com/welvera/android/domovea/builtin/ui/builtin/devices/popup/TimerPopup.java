/*
 * Lets the user pick a timer duration from 00:00:00 to 23:59:59 with hold-to-repeat plus and minus
 * buttons for hours, minutes and seconds, then sends it to one device as a timer-on command. The
 * duration is kept as one total-seconds count, and every change goes through setSecondValue, which
 * refreshes the enabled state of the buttons and the three text fields. newInstance stores the
 * device id, onCreate reads it back, onViewCreated binds the views and step listeners, and
 * onManagerReady loads the device, seeds the value from its timer metadata and arms the apply
 * button.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.hvac.CommandVentilation;
import com.welvera.android.domovea.builtin.services.command.proxy.light.CommandBinaryLight;
import com.welvera.android.domovea.builtin.services.command.proxy.output.CommandBinaryOutput;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaPopup;
import com.welvera.android.domovea.builtin.ui.common.support.view.AutoFireOnTouchListener;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

public class TimerPopup extends AbstractDomoveaPopup {

    /**
     * The two delays passed to every AutoFireOnTouchListener below, shared by all six step
     * buttons.
     */
    private static final int INITIAL_AUTO_INCREMENT_DELAY_MS = 300;
    private static final int AUTO_INCREMENT_DELAY_MS = 80;

    private int deviceId;

    /**
     * Total duration in seconds; the hour, minute and second texts are derived from it, and the
     * button limits keep it between 0 and 86399.
     */
    private int secondValue = 0;

    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;

    private ImageButton hourPlusButton;
    private ImageButton hourMinusButton;
    private ImageButton minutePlusButton;
    private ImageButton minuteMinusButton;
    private ImageButton secondPlusButton;
    private ImageButton secondMinusButton;

    private Button applyButton;
    private Button cancelButton;

    /**
     * The id is stored under the "id" key, the same key onCreate requires, so a popup built any
     * other way fails on creation.
     */
    public static TimerPopup newInstance(int deviceId) {
        Bundle args = new Bundle();
        args.putInt("id", deviceId);

        TimerPopup popup = new TimerPopup();
        popup.setArguments(args);
        return popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(!args.containsKey("id")){
            throw new IllegalStateException("You must use the newInstance method");
        }
        this.deviceId = args.getInt("id");
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.builtin_timer);
    }

    @Override
    protected void createContentView(LayoutInflater inflater, ViewStub viewStub){
        // The base popup supplies the stub; the view ids looked up in onViewCreated must exist in
        // this layout.
        viewStub.setLayoutResource(R.layout.builtin_devices_popup_timer);
        viewStub.inflate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hourText = (TextView) view.findViewById(R.id.hour_text);
        minuteText = (TextView) view.findViewById(R.id.minute_text);
        secondText = (TextView) view.findViewById(R.id.second_text);

        hourPlusButton = (ImageButton) view.findViewById(R.id.hour_plus_button);
        hourMinusButton = (ImageButton) view.findViewById(R.id.hour_minus_button);
        minutePlusButton = (ImageButton) view.findViewById(R.id.minute_plus_button);
        minuteMinusButton = (ImageButton) view.findViewById(R.id.minute_minus_button);
        secondPlusButton = (ImageButton) view.findViewById(R.id.second_plus_button);
        secondMinusButton = (ImageButton) view.findViewById(R.id.second_minus_button);

        applyButton= (Button) view.findViewById(R.id.apply_button);
        cancelButton= (Button) view.findViewById(R.id.cancel_button);

        //actions for plus minus buttons
        hourPlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
            // Adds one hour and lets setSecondValue re-evaluate the limits. Returning the button's
            // new enabled state stops the repeat at the edge: from 82799, adding 3600 gives 86399,
            // which disables hour plus, so this returns false.
            @Override public boolean runAndGetNeedRepeating() {
                setSecondValue(secondValue += 3600);
                return hourPlusButton.isEnabled();
            }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        hourMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
            @Override public boolean runAndGetNeedRepeating() {
                // From 3600, subtracting gives 0, which disables all three minus buttons and ends
                // the repeat.
                setSecondValue(secondValue -= 3600);
                return hourMinusButton.isEnabled();
            }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        minutePlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
            @Override public boolean runAndGetNeedRepeating() {
                setSecondValue(secondValue += 60);
                return minutePlusButton.isEnabled();
            }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        minuteMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
            @Override public boolean runAndGetNeedRepeating() {
                setSecondValue(secondValue -= 60);
                return minuteMinusButton.isEnabled();
            }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        secondPlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
            @Override public boolean runAndGetNeedRepeating() {
                setSecondValue(secondValue += 1);
                return secondPlusButton.isEnabled();
            }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        secondMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
            @Override public boolean runAndGetNeedRepeating() {
                setSecondValue(secondValue -= 1);
                return secondMinusButton.isEnabled();
            }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));

        // Closes the popup without sending anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onManagerReady() {
        // manager comes from the base popup; these services are only fetched here, once it is
        // ready.
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        final CommandService commandService = manager.getBusinessService(CommandService.class);

        final Device device = (Device) itemsService.getDataObjectById(deviceId);

        //initialize the configured value
        String duration = device.metadata.get(MetadataEnum.TIMER_DURATION.id);
        // The metadata must hold three colon-separated integers. A missing value leaves the
        // duration at 0; fewer than three parts or a non-number throws here.
        if (duration != null) {
            String[] times = duration.split(":");
            int hours = Integer.parseInt(times[0]);
            int minutes = Integer.parseInt(times[1]);
            int seconds = Integer.parseInt(times[2]);
            // For example "01:30:15" gives 3600 + 1800 + 15 = 5415 seconds.
            secondValue = hours*(60*60) + minutes*60 + seconds;
        }
        // Runs even when no duration is stored, so the texts and buttons show the zero state; it
        // touches the views bound in onViewCreated, so those must already be set.
        setSecondValue(secondValue);

        // Wired here rather than in onViewCreated because it needs the loaded device and the
        // command service.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command is sent on a background thread, and the popup is dismissed right
                // away without waiting for it.
                AsyncThreadHelper.launch(new Runnable() {
                    @Override public void run() {
                        // Builds a duration string: "PT", then each displayed part with its unit
                        // letter H, M or S when that part's text is not "0". With the padded texts
                        // "01", "05", "00" this yields "PT01H05M00S".
                        StringBuilder sb = new StringBuilder();
                        sb.append("PT");
                        if(!hourText.getText().equals("0")){
                            sb.append(hourText.getText());
                            sb.append("H");
                        }
                        if(!minuteText.getText().equals("0")){
                            sb.append(minuteText.getText());
                            sb.append("M");
                        }
                        if(!secondText.getText().equals("0")){
                            sb.append(secondText.getText());
                            sb.append("S");
                        }
                        // Binary outputs and ventilations use their own command proxies; any other
                        // device type is sent as a binary light.
                        if(device.dataObjectType == ItemTypeEnum.BINARY_OUTPUT.id){
                            CommandBinaryOutput.configureTimer(commandService, BaseIdentifier.parse(device), sb.toString(), TimerMode.TimerON);
                        }else if(device.dataObjectType == ItemTypeEnum.VENTILATION.id){
                            CommandVentilation.configureTimer(commandService, BaseIdentifier.parse(device), sb.toString(), TimerMode.TimerON);
                        }else{
                            CommandBinaryLight.configureTimer(commandService, BaseIdentifier.parse(device), sb.toString(), TimerMode.TimerON);
                        }
                    }
                });
                dismiss();
            }
        });
    }

    /**
     * The single entry point for changing the duration, so the buttons and texts never lag behind
     * secondValue.
     */
    private void setSecondValue(int newValue){
        secondValue = newValue;

        handleButtonsVisibility();
        handleTextNumbers();
    }

    private void handleButtonsVisibility(){
        //reinit
        hourPlusButton.setEnabled(true);
        hourMinusButton.setEnabled(true);
        minutePlusButton.setEnabled(true);
        minuteMinusButton.setEnabled(true);
        secondPlusButton.setEnabled(true);
        secondMinusButton.setEnabled(true);

        // Branches are tested in order and only the first match applies. Low values disable the
        // minus buttons whose step would go below zero, and high values disable the plus buttons
        // whose step would pass 86399; for example, 86350 disables hour and minute plus while
        // seconds can still rise.
        if(secondValue==0){
            hourMinusButton.setEnabled(false);
            minuteMinusButton.setEnabled(false);
            secondMinusButton.setEnabled(false);
        }else if(secondValue>=1 && secondValue<60){
            hourMinusButton.setEnabled(false);
            minuteMinusButton.setEnabled(false);
        }else if(secondValue>=60 && secondValue<3600){
            hourMinusButton.setEnabled(false);
        }else if(secondValue==86399){//maximum
            hourPlusButton.setEnabled(false);
            minutePlusButton.setEnabled(false);
            secondPlusButton.setEnabled(false);
        }else if(secondValue>=86340){
            hourPlusButton.setEnabled(false);
            minutePlusButton.setEnabled(false);
        }else if(secondValue>=82800){
            hourPlusButton.setEnabled(false);
        }
    }

    private void handleTextNumbers() {
        // Integer division already drops the remainder. For example, 3725 gives 1 hour, (3725 -
        // 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds, shown as "01", "02", "05".
        int hourNumber = (int)Math.floor(secondValue/3600);
        int minuteNumber = (int)Math.floor((secondValue-hourNumber*60*60)/60);
        int secondNumber = secondValue % 60;

        hourText.setText(toString(hourNumber));
        minuteText.setText(toString(minuteNumber));
        secondText.setText(toString(secondNumber));
    }

    /**
     * Add a 0 when needed to have 2 char numbers.
     */
    private String toString(int value) {
        String result = Integer.toString(value);
        // Only single-character results get a leading zero; 7 becomes "07" and 12 stays "12".
        if(result.length()==1){
            result = "0"+result;
        }
        return result;
    }
}
