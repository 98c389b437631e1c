/*
 * Lets the user set a timer duration and, for ventilation devices, a boost speed, then sends a
 * timer command for the device whose id was given to newInstance. The whole duration lives in
 * secondValue. Every step button goes through setSecondValue, which re-derives which buttons are
 * enabled and the two-digit hour, minute and second texts. onViewCreated finds the views and wires
 * the step buttons. onManagerReady then uses those views to load the stored duration and speed and
 * to wire the apply and speed buttons, so it must run after onViewCreated. Apply builds a duration
 * string, sends the command on a background thread and closes the popup.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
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
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaPopup;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.support.view.AutoFireOnTouchListener;
import com.welvera.android.domovea.builtin.utils.async.AsyncThreadHelper;
import com.welvera.open.client.enumerations.TimerMode;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class FanTimerPopup extends AbstractDomoveaPopup {
	
	/**
	 * Both delays are passed to each AutoFireOnTouchListener built in onViewCreated; the initial
	 * one is the longer of the two.
	 */
	private final static int INITIAL_AUTO_INCREMENT_DELAY_MS = 300;
    private final static int AUTO_INCREMENT_DELAY_MS = 80;
	
	/**
	 * Read from the arguments in onCreate and used in onManagerReady to look up the device.
	 */
	private int deviceId;
	
	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;
	
	private ImageButton hourPlusButton;
	private ImageButton hourMinusButton;
	private ImageButton minutePlusButton;
	private ImageButton minuteMinusButton;
	private ImageButton secondPlusButton;
	private ImageButton secondMinusButton;
	
	private DropDownButton speedSelectionButton;
	/**
	 * Null until the user picks a speed in the list. Only then is a boost speed sent on apply, and
	 * only for ventilation devices.
	 */
	private Integer newSpeed;
	/**
	 * Assigned in showSpeedSelection and dismissed from the adapter's selection callback, which
	 * can only run after the assignment.
	 */
	private RightListPanelContextFragment rightPanelContextFragment;
	
	private Button applyButton;
	private Button cancelButton;
	
	/**
	 * Total duration in seconds, the one value the texts and button states are derived from. Each
	 * change is followed by setSecondValue so the view stays in step.
	 */
	private int secondValue = 0;
	
	public static FanTimerPopup newInstance(final int dataObjectId) {

        // Save attributes
        Bundle b = new Bundle();
        // The id goes into the arguments bundle so it is restored with the fragment; onCreate
        // rejects an instance created without it.
        b.putInt("id", dataObjectId);

        // Create popup
        FanTimerPopup newPopup = new FanTimerPopup();
        newPopup.setArguments(b);
        return newPopup;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Must have an item id!
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
        // An instance created with the plain constructor has no "id" key and fails here.
        if (!b.containsKey("id")) {
            throw new IllegalStateException("You must use the newInstance method");
        }

        // Get linked data object ID
        deviceId = b.getInt("id");
		
	}
	
	@Override
	protected String getTitle() {
		return getResources().getString(R.string.builtin_timer);
	}
	
	@Override
    protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.builtin_devices_popup_fan_timer);
        viewStub.inflate();
    }
	
	@Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Get layout elements
        hourText = (TextView) view.findViewById(R.id.hour_text);
        minuteText = (TextView) view.findViewById(R.id.minute_text);
        secondText = (TextView) view.findViewById(R.id.second_text);
        hourPlusButton = (ImageButton) view.findViewById(R.id.hour_plus_button);
        hourMinusButton = (ImageButton) view.findViewById(R.id.hour_minus_button);
        minutePlusButton = (ImageButton) view.findViewById(R.id.minute_plus_button);
        minuteMinusButton = (ImageButton) view.findViewById(R.id.minute_minus_button);
        secondPlusButton = (ImageButton) view.findViewById(R.id.second_plus_button);
        secondMinusButton = (ImageButton) view.findViewById(R.id.second_minus_button);
        applyButton = (Button) view.findViewById(R.id.apply_button);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        speedSelectionButton = (DropDownButton) view.findViewById(R.id.speed_selection_button);
        
        // Listeners
        
        hourPlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
          @Override
          public boolean runAndGetNeedRepeating() {
            
            // Each step button adds or removes its unit (3600, 60 or 1 second) on every fire while
            // held. handleButtonsVisibility disables a button once another step would leave
            // 0..86399, and returning isEnabled() then stops the repeat.
            setSecondValue(secondValue + 3600);
            
            // Keep repeating while the button is enabled
            return hourPlusButton.isEnabled();
            
          }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        
        hourMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
          @Override
          public boolean runAndGetNeedRepeating() {
            
            // This runs only while the button is enabled, which is at 3600 or more, so the value
            // does not drop below 0.
            setSecondValue(secondValue - 3600);
            
            // Keep repeating while the button is enabled
            return hourMinusButton.isEnabled();
            
          }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        
        minutePlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
          @Override
          public boolean runAndGetNeedRepeating() {
            
            setSecondValue(secondValue + 60);
            
            // Keep repeating while the button is enabled
            return minutePlusButton.isEnabled();
            
          }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        
        minuteMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
          @Override
          public boolean runAndGetNeedRepeating() {
            
            setSecondValue(secondValue - 60);
            
            // Keep repeating while the button is enabled
            return minuteMinusButton.isEnabled();
            
          }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        
        secondPlusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
          @Override
          public boolean runAndGetNeedRepeating() {
            
            setSecondValue(secondValue + 1);
            
            // Keep repeating while the button is enabled
            return secondPlusButton.isEnabled();
            
          }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        
        secondMinusButton.setOnTouchListener(new AutoFireOnTouchListener(new AutoFireOnTouchListener.AutoFireRunnable() {
          @Override
          public boolean runAndGetNeedRepeating() {
            
            setSecondValue(secondValue - 1);
            
            // Keep repeating while the button is enabled
            return secondMinusButton.isEnabled();
            
          }
        }, AUTO_INCREMENT_DELAY_MS, INITIAL_AUTO_INCREMENT_DELAY_MS));
        
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
       
    }
	
	@Override
    protected void onManagerReady() {
		
		// Get services
		final ItemsService itemsService = this.manager.getBusinessService(ItemsService.class);
		final CommandService commandService = this.manager.getBusinessService(CommandService.class);
		
		// Get linked device
		final Device device = (Device) itemsService.getDataObjectById(deviceId);
		// Expects "H:M:S", e.g. "01:30:05" gives 3600 + 1800 + 5 = 5405 seconds. A missing value
		// leaves the duration at 0; fewer than three parts or a non-number throws here. The value
		// is not limited to the 0-86399 range.
		String duration = device.metadata.get(MetadataEnum.TIMER_DURATION.id);
		if (duration != null) {
			String[] durationArray = duration.split(":");
			int hour = Integer.parseInt(durationArray[0]);
			int minute = Integer.parseInt(durationArray[1]);
			int second = Integer.parseInt(durationArray[2]);
			secondValue = (hour * 60 * 60) + (minute * 60) + second;
		}
		// Called even when no duration is stored, so the texts show 00:00:00 and all minus buttons
		// start disabled.
		setSecondValue(secondValue);
		
		// Get speed
		Integer speed = 0;
        // A missing boost speed shows as 0 on the button; a non-numeric value throws
        // NumberFormatException here.
        if (device.metadata.get(MetadataEnum.VENTILATION_BOOST_SPEED.id) != null) {
            speed = Integer.valueOf(device.metadata.get(MetadataEnum.VENTILATION_BOOST_SPEED.id));
        }
        speedSelectionButton.setText(MessageFormat.format(getActivity().getResources().getString(R.string.builtin_ventilation_speed_label), speed));
        speedSelectionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSpeedSelection(device, commandService);
            }
        });
		
		// Button
		applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// The command is sent on a background thread; the popup is dismissed right away
            	// without waiting for the result.
            	AsyncThreadHelper.launch(new Runnable() {

					@Override
					public void run() {
						
						// Create time duration
						StringBuilder builder = new StringBuilder();
						builder.append("PT");
						if (!hourText.getText().equals("0")) {
							builder.append(hourText.getText());
							builder.append("H");
						}
						if (!minuteText.getText().equals("0")) {
							builder.append(minuteText.getText());
							builder.append("M");
						}
						if (!secondText.getText().equals("0")) {
							builder.append(secondText.getText());
							builder.append("S");
						}
						
						// Start timer
						if (device.objectType == ItemTypeEnum.BINARY_OUTPUT.id) {
							CommandBinaryOutput.configureTimer(commandService, 
		                            BaseIdentifier.parse(device), 
		                            builder.toString(), 
		                            TimerMode.TimerON);
						}
						else if (device.objectType == ItemTypeEnum.VENTILATION.id) {
							CommandVentilation.configureTimer(commandService, 
		                            BaseIdentifier.parse(device), 
		                            builder.toString(), 
		                            TimerMode.TimerON);
		            		// Associate speed
		            		if (newSpeed != null) {
		            			CommandVentilation.setBoostSpeed(
		                                commandService, 
		                                BaseIdentifier.parse(device), 
		                                newSpeed);
							}
						}
						else {
							CommandBinaryLight.configureTimer(commandService, 
		                            BaseIdentifier.parse(device), 
		                            builder.toString(), 
		                            TimerMode.TimerON);
						}
						
					}
				});
                dismiss();
            }

        });
		
	}
	
	/**
     * Display speed selection
     */
	@SuppressWarnings("unchecked")
	private void showSpeedSelection(final Device device, final CommandService commandService) {
		// Get maximum speed
        Integer maxSpeed = 6;
        // Without a stored maximum speed, the list offers 1 to 6. A stored value of 0 or less
        // gives an empty list, and a non-numeric one throws.
        if (device.metadata.get(MetadataEnum.VENTILATION_MAXIMUM_SPEED.id) != null) {
            maxSpeed = Integer.valueOf(device.metadata.get(MetadataEnum.VENTILATION_MAXIMUM_SPEED.id));
        }
		
		// Create list
        List<Integer> speedList = new ArrayList<Integer>();
        // Lists speeds 1..maxSpeed inclusive; for example, maxSpeed 4 gives [1, 2, 3, 4].
        for (int i = 1 ; i < maxSpeed +1 ; i++) {
            speedList.add(i);
        }
        
        // Init adapter
        RightListViewAdapter<Integer> adapter = new RightListViewAdapter<Integer>(getActivity(), speedList) {

            @Override
            protected String format(Integer item) {
            	return MessageFormat.format(getActivity().getResources().getString(R.string.builtin_ventilation_speed_label), item);
            }

            @Override
            protected Integer getImageRessource(Integer item) {
                // Nothing in list
                return null;
            }

            // Only records the choice and updates the label here. newSpeed is sent when apply is
            // pressed, and cancel discards it.
            @Override
            protected void onSelectedItem(Integer item) {
                // Mark as selected
                setSelectedItem(item);
                
                // Dismiss popup
                rightPanelContextFragment.dismiss();
                
                // Update button
                speedSelectionButton.setText(format(item));
                
                // Set new value
                newSpeed = item;

            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // nothing
            }
        };

        // Display speed selection
        Integer speed = 0;
        if (device.metadata.get(MetadataEnum.VENTILATION_BOOST_SPEED.id) != null) {
            speed = Integer.valueOf(device.metadata.get(MetadataEnum.VENTILATION_BOOST_SPEED.id));
        }
        // Preselects the stored boost speed. With none stored this is 0, which is not in the
        // 1..maxSpeed list.
        adapter.setSelectedItem(speed);
        rightPanelContextFragment = new RightListPanelContextFragment<Integer>(adapter);
        rightPanelContextFragment.show(getActivity().getSupportFragmentManager(), "DisplayMode");
		
	}
	
	/**
	 * Stores the duration, then refreshes the button states and the texts from it.
	 */
	private void setSecondValue(int newValue) {
		
		secondValue = newValue;
		
		handleButtonsVisibility();
		handleTextNumbers();
		
	}
	
	/**
	 * All buttons are re-enabled first, so a button disabled near one limit comes back once the
	 * value moves away. The checks form one else-if chain, so at most one limit rule applies; the
	 * low and high ranges do not overlap.
	 */
	private void handleButtonsVisibility() {
		
		// Init
		hourPlusButton.setEnabled(true);
		hourMinusButton.setEnabled(true);
		minutePlusButton.setEnabled(true);
		minuteMinusButton.setEnabled(true);
		secondPlusButton.setEnabled(true);
		secondMinusButton.setEnabled(true);
		
		// Handle minus button when time min is set
		if (secondValue == 0) {
			hourMinusButton.setEnabled(false);
			minuteMinusButton.setEnabled(false);
			secondMinusButton.setEnabled(false);
		}
		else if (secondValue >= 1 && secondValue < 60) {
			hourMinusButton.setEnabled(false);
			minuteMinusButton.setEnabled(false);
		}
		else if (secondValue >= 60 && secondValue < 3600) {
			hourMinusButton.setEnabled(false);			
		}
		
		// Handle plus button when time max is set
		else if (secondValue == (24 * 3600 - 1)) {
			hourPlusButton.setEnabled(false);
			minutePlusButton.setEnabled(false);
			secondPlusButton.setEnabled(false);
		}
		else if (secondValue >= ((3600 * 23) + (60 * 59))) {
			hourPlusButton.setEnabled(false);
			minutePlusButton.setEnabled(false);
		}
		else if (secondValue >= (3600 * 23)) {
			hourPlusButton.setEnabled(false);
		}
		
	}
	
	/**
	 * Splits the total into parts. For example, 5405 gives 1 hour, 5 minutes and 5 seconds, shown
	 * as "01", "05", "05". The divisions are already integer divisions, so Math.floor does not
	 * change them.
	 */
	private void handleTextNumbers() {
		
		// Get values		
		int hour = (int) Math.floor(secondValue / (3600));
		int minute = (int) Math.floor((secondValue - (hour * 60 * 60)) / 60);
		int second = secondValue % 60;
		
		// Set values to view
		hourText.setText(toString(hour));
		minuteText.setText(toString(minute));
		secondText.setText(toString(second));
		
	}
	
	/**
	 * Pads single-digit values to two characters. Longer values, such as hours of 100 or more from
	 * a stored duration, are returned unchanged.
	 */
	private String toString(int integer) {
		String value = Integer.toString(integer);
		if (value.length() == 1) {
			value = "0" + value;
		}
		return value;
	}

}
