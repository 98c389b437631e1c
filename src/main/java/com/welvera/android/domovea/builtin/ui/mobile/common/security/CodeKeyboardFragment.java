/*
 * Shows a numeric keypad that collects an alarm code and sends it through the command service to
 * arm or disarm an alarm zone or a global alarm control (optionally one of its four groups), or
 * runs a three-step change-code flow. Digit, clear and validate buttons edit the password view on
 * the UI thread. Validate copies the text and queues it on a single-thread executor, where the
 * command calls run and their outcomes are posted back through the handler. The fields
 * isInEditMode, editModePhase, oldCode and newCode decide which validation step runs. A 15-second
 * inactivity runnable closes the keypad and is rescheduled on each interaction, while security
 * status updates drive the remaining-attempts and lock messages.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.security;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.common.ServerType;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandAlarmZone;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusSecurity;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.SecurityNotificationListenerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.security.CodeKeyboardHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Class CodeKeyboardFragment.
 */
public class CodeKeyboardFragment extends SecurityNotificationListenerDomoveaFragment {

	/** The Constant TAG. */
	private static final String TAG = CodeKeyboardFragment.class.getSimpleName();

	/** The Constant INACTIVITY_USER_TIME_MS. */
	private static final int INACTIVITY_USER_TIME_MS = 15 * 1000;

	/** The auto close fragment runnable. */
	private Runnable autoCloseFragmentRunnable = new Runnable() {

		// Closes the keypad in one of two ways: it delegates to the registered CodeKeyboardHandler
		// when there is one, otherwise it finishes the host activity. getActivity() returns null
		// once the fragment is detached, so the catch keeps a late-firing close from crashing the
		// app.
		@Override
		public void run() {
			try {
                if(codeKeyboardHandler==null){
				    getActivity().finish();
                }else{
                    codeKeyboardHandler.closeRequested();
                }
			} catch (Exception ex) {
				Log.w(TAG, "Error on autoClose handling", ex);
			}
		}
	};

	/**
	 * Phases of the change-code flow, entered in the order INPUT_OLD, INPUT_NEW, CONFIRM_NEW;
	 * editModePhase stays null outside edit mode.
	 */
	private enum EditModePhaseEnum {
		INPUT_OLD, INPUT_NEW, CONFIRM_NEW
	}

    /** The handler. */
    private Handler handler = new Handler();
    
    /** Has wrong code been entered. */
    private boolean hasWrongCodeBeenEntered = false;
    
    /** The is in edit mode. */
    private boolean isInEditMode = false;
    
	/** The edit mode phase. */
	private EditModePhaseEnum editModePhase = null;
    
    /** The old code. */
    private String oldCode;
    
    /** The new code. */
    private String newCode;
    
    /** The title message. */
	private TextView titleMessage;
	
	/** The input message. */
	private TextView inputMessage;
	
	/** The help message. */
	private TextView helpMessage;
    
	/** The error message. */
	private TextView errorMessage;
	
	/** The password. */
	private TextView password;
	
	/** The button1. */
	private Button button1;
	
	/** The button2. */
	private Button button2;
	
	/** The button3. */
	private Button button3;
	
	/** The button4. */
	private Button button4;
	
	/** The button5. */
	private Button button5;
	
	/** The button6. */
	private Button button6;
	
	/** The button7. */
	private Button button7;
	
	/** The button8. */
	private Button button8;
	
	/** The button9. */
	private Button button9;
	
	/** The button0. */
	private Button button0;

	/** The clear button. */
	private Button clearButton;
    
    /** The validate button. */
	private Button validateButton;

    /** The close button. */
    private ImageButton closeButton;

	/** The edit button. */
	private ImageButton editButton;

    /** The status security. */
    private StatusSecurity statusSecurity;

	/** The data object. */
	private DataObject dataObject;

	/** The is command start. */
	private Boolean isCommandStart;

    /** The command service. */
    private CommandService commandService;

    /** The status service. */
    private StatusService statusService;

    /**
     * Zero-based alarm group index, used as 0 to 3 both for the title name lookup and for the
     * group command. Null means the command targets the whole object.
     */
    private Integer groupPosition;

    /**
     * A single worker thread runs validate presses one at a time in click order, keeping the
     * command calls off the UI thread; it is shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The code taken from the field when validate was pressed; only used on the executor thread. */
    private String submittedCode;

    /**
     * When set, closing is delegated to this handler instead of finishing the activity.
     */
    private CodeKeyboardHandler codeKeyboardHandler;

    /**
     * The argument keys must match those read in onActivityCreated. groupPosition is left out when
     * null, so its absence can be detected with containsKey.
     */
    public static CodeKeyboardFragment newInstance(DataObject dataObject, boolean isStart, Integer groupPosition){
        CodeKeyboardFragment fragment = new CodeKeyboardFragment();
        Bundle args = new Bundle();
        args.putParcelable("DataObject", dataObject);
        args.putBoolean("startCommand", isStart);
        if(groupPosition!=null){
            args.putInt("groupPosition", groupPosition);
        }
        fragment.setArguments(args);
        return  fragment;
    }

    public void setCodeKeyboardHandler(CodeKeyboardHandler codeKeyboardHandler){
        this.codeKeyboardHandler = codeKeyboardHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // Inflates with no parent; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.mobile_common_security_code_keyboardfragment, null);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Falls back to the host activity's intent extras when the fragment was created without
        // arguments, so the same keys work in both cases.
        Bundle bundle = getArguments();
        if(bundle==null){
            bundle = getActivity().getIntent().getExtras();
        }

		dataObject = (DataObject) bundle.get("DataObject");

        // getBoolean yields false when the key is absent.
        isCommandStart = bundle.getBoolean("startCommand");

		if ((dataObject == null) || (isCommandStart == null)) {
			Log.e(TAG, "This activity must receive DataObject and startCommand inside its intent");
		}

        // containsKey is needed because getInt returns 0 for a missing key, which would silently
        // select group 0.
        if(bundle.containsKey("groupPosition")){
            groupPosition = bundle.getInt("groupPosition");
        }

        titleMessage = (TextView)getView().findViewById(R.id.title_message);
        inputMessage = (TextView)getView().findViewById(R.id.input_message);
        helpMessage = (TextView)getView().findViewById(R.id.help_message);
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
        editButton = (ImageButton)getView().findViewById(R.id.edit_button);
        button0 = (Button)getView().findViewById(R.id.button_0);
        clearButton = (Button)getView().findViewById(R.id.button_clear);
        validateButton = (Button)getView().findViewById(R.id.validate_button);
        closeButton = (ImageButton)getView().findViewById(R.id.close_button);

        // Runs after groupPosition and isCommandStart are read, because the title depends on both.
        titleMessage.setText(createTitleMessage());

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
		prepareEditButton(editButton);
		prepareClearButton(clearButton);
		prepareValidateButton(validateButton);

		// Starts the first inactivity countdown; onUserInteraction replaces it on every press.
		handler.postDelayed(autoCloseFragmentRunnable, INACTIVITY_USER_TIME_MS);
	}

    /**
     * A global alarm control with a group gets a title naming that group: groupPosition 2 selects
     * ALARM_NAME_G3, and the device metadata under that id gives the name. If the stored name
     * still equals the enum's default localName, a localized string is looked up by the lowercased
     * name; otherwise the custom name is used. Every other case uses the object name.
     * isCommandStart picks the "on" or "off" title string.
     */
    private String createTitleMessage() {
        String message;
        ItemTypeEnum itemType = ItemTypeEnum.getById(dataObject.objectType);
        if (ItemTypeEnum.GLOBAL_ALARM_CONTROL.equals(itemType) && groupPosition != null) {
            List<MetadataEnum> alarmZoneIndex = new ArrayList<>();
            alarmZoneIndex.add(MetadataEnum.ALARM_NAME_G1);
            alarmZoneIndex.add(MetadataEnum.ALARM_NAME_G2);
            alarmZoneIndex.add(MetadataEnum.ALARM_NAME_G3);
            alarmZoneIndex.add(MetadataEnum.ALARM_NAME_G4);

            //group position starting from 0
            MetadataEnum metadataIndex = alarmZoneIndex.get(groupPosition);

            // The cast requires the DataObject of a global alarm control to be a Device carrying
            // metadata.
            String zoneName = ((Device) dataObject).metadata.get(metadataIndex.id);
            final String finalZoneName;

            String metadataIndexDefaultName = metadataIndex.localName;
            if (metadataIndexDefaultName.equals(zoneName)) {
                int id = resourceIdByNameResolver.getStringIdByName(metadataIndexDefaultName.toLowerCase());
                finalZoneName = getResources().getString(id);
            } else {
                finalZoneName = zoneName;
            }

            message = isCommandStart ? getResources().getString(R.string.alarm_key_pad_title_state_on, finalZoneName) :
                    getResources().getString(R.string.alarm_key_pad_title_state_off, finalZoneName);
        } else {
           message = isCommandStart ? getResources().getString(R.string.alarm_key_pad_title_state_on, dataObject.objectName) :
                    getResources().getString(R.string.alarm_key_pad_title_state_off, dataObject.objectName);
        }
        return message;
    }

	/**
	 * Prepare button.
	 * 
	 * @param button
	 *            the button
	 */
	private void prepareButton(final Button button) {
		// Each digit key appends its own label text, so the digit entered is whatever the button
		// shows.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence currentPass = password.getText();
				// Caps entry at six characters; extra presses are ignored but still restart the
				// inactivity timer.
				if (currentPass.length() < 6) {
					password.setText(TextUtils.concat(password.getText(), button.getText()));
					password.requestLayout();
				}
				onUserInteraction();
			}
		});
	}

	/**
	 * Prepare edit button.
	 * 
	 * @param editButton
	 *            the edit button
	 */
	private void prepareEditButton(final ImageButton editButton) {
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enableEditMode();
				onUserInteraction();
			}

		});
	}

	/**
	 * Prepare clear button.
	 * 
	 * @param clearButton
	 *            the button
	 */
	private void prepareClearButton(final Button clearButton) {

        clearButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Removes the last character. A one-character or empty field becomes empty.
                final String cs = password.getText().toString();
                if (cs.length() > 1) {
                    password.setText(cs.substring(0, cs.length() - 1));
                } else {
                    password.setText("");
                }
                onUserInteraction();
            }
        });
	}

	/**
	 * Prepare validate button.
	 * 
	 * @param validateButton
	 *            the button
	 */
	private void prepareValidateButton(final Button validateButton) {
        validateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is read here on the UI thread at click time. The task stores it in
                // submittedCode, so each queued task works on the value captured for its own
                // click. The mode and phase, however, are read when the task runs, not when the
                // button is clicked.
                final String code = password.getText().toString();
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        submittedCode = code;
                        if (isInEditMode == false) {
                            handleCodeValidation();
                        } else {
                            switch (editModePhase) {
                                case INPUT_OLD:
                                    handleOldCodeValidation();
                                    break;
                                case INPUT_NEW:
                                    handleNewCodeValidation();
                                    break;
                                case CONFIRM_NEW:
                                    handleNewCodeConfirmation();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                };
                // Presses made while an earlier command is still running wait in the executor
                // queue.
                executor.execute( task);

                // Called with the field unchanged, so it only restarts the timer and refreshes the
                // button states.
                onUserInteraction();
            }
        });
	}

	/**
	 * Handle code validation.
	 */
	private void handleCodeValidation() {
        // Runs on the executor thread. For a global control with a group, only the argument at
        // groupPosition carries isCommandStart and the other three are null. For example,
        // groupPosition 1 gives (null, isCommandStart, null, null). An item type that is neither
        // global control nor zone leaves result null, and nothing further happens.
        CheckCodeResult result = null;
        ItemTypeEnum itemType = ItemTypeEnum.getById(dataObject.objectType);
        if (ItemTypeEnum.GLOBAL_ALARM_CONTROL.equals(itemType)) {
            if (groupPosition == null) {
                result = CommandGlobalAlarmControl.setTarget(commandService, BaseIdentifier.parse(dataObject), submittedCode, isCommandStart);
            } else {
                result = CommandGlobalAlarmControl.setAlarmGroupTarget(commandService, BaseIdentifier.parse(dataObject), submittedCode, groupPosition==0?isCommandStart:null, groupPosition==1?isCommandStart:null, groupPosition==2?isCommandStart:null, groupPosition==3?isCommandStart:null);
            }

        } else if (ItemTypeEnum.ALARM_ZONE.equals(itemType)) {
            result = CommandAlarmZone.setTarget(commandService, BaseIdentifier.parse(dataObject), submittedCode, isCommandStart);
        }

        // Results that were not executed are ignored, so the entered code stays in the field. A
        // valid code closes the keypad at once by posting the close runnable. An invalid one sets
        // the flag that switches the attempts message to its "bad code" wording.
        if (result != null && result.isExecuted) {
            if (result.isValid) {
                handler.post(autoCloseFragmentRunnable);
            } else {
                hasWrongCodeBeenEntered = true;
                handler.post(new Runnable() {
                    public void run() {
                        password.setText("");
                        handleRemainingTries();
                    }
                });
            }
        }
	}

	/**
	 * Handle the validation of the old code that's the first phase of the code edition
	 */
	private void handleOldCodeValidation() {
        // Checks the current code without arming or disarming. On success the UI thread moves to
        // INPUT_NEW; on failure the field is cleared and the attempts message is refreshed, as in
        // normal validation.
        CheckCodeResult result = null;
        ItemTypeEnum itemType = ItemTypeEnum.getById(dataObject.objectType);
        if (ItemTypeEnum.GLOBAL_ALARM_CONTROL.equals(itemType)) {
            result = CommandGlobalAlarmControl.checkCode(commandService, BaseIdentifier.parse(dataObject), submittedCode);
        } else if (ItemTypeEnum.ALARM_ZONE.equals(itemType)) {
            result = CommandAlarmZone.checkCode(commandService, BaseIdentifier.parse(dataObject), submittedCode);
        }

        if (result != null && result.isExecuted) {
            if (result.isValid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // switchToNewCode stores the field text as oldCode when it runs on the UI
                        // thread.
                        switchToNewCode();
                    }
                });
            } else {
                hasWrongCodeBeenEntered = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        password.setText("");
                        handleRemainingTries();
                    }
                });
            }
        }
	}

	/**
	 * Handle the first validation of the new code to edit that's the second case of the code edition
	 */
	private void handleNewCodeValidation() {
        // A new code must be 4 to 6 characters long. Out of range, a warning replaces the input
        // message and the phase stays INPUT_NEW with the field untouched.
        if(submittedCode.length()<4||submittedCode.length()>6){
            handler.post(new Runnable(){

                @Override
                public void run() {
                    inputMessage.setText(R.string.alarm_key_pad_number_chars_warning);
                }
             });

        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switchToNewCodeConfirmation();
                }
            });
        }
	}

	/**
	 * Handle the confirmation of the new code to edit that's the third case of the code edition
	 */
	private void handleNewCodeConfirmation() {

        // Compares the confirmation with newCode, which was saved when entering CONFIRM_NEW. On a
        // match the change command is sent with oldCode and newCode, and the keypad closes only if
        // the command was executed and its result field is 0; otherwise the phase stays
        // CONFIRM_NEW. On a mismatch the field is cleared and the confirm error and help are
        // shown, so the user re-enters the confirmation.
        if (newCode.equals(submittedCode)) {
            ChangeCodeResult result = null;
            ItemTypeEnum itemType = ItemTypeEnum.getById(dataObject.objectType);
            if (ItemTypeEnum.GLOBAL_ALARM_CONTROL.equals(itemType) ) {
                result = CommandGlobalAlarmControl.changeCode(commandService, BaseIdentifier.parse(dataObject), oldCode, newCode);
            } else if (ItemTypeEnum.ALARM_ZONE.equals(itemType)) {
                result = CommandAlarmZone.changeCode(commandService, BaseIdentifier.parse(dataObject), oldCode, newCode);
            }

            if (result != null && result.isExecuted) {
                if (result.result == 0) {
                    handler.post(autoCloseFragmentRunnable);
                }
            }
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    password.setText("");
                    inputMessage.setText(R.string.alarm_key_pad_message_error_confirm);
					displayHelpMessage();                    
                }
            });
        }
	}

	/**
	 * Prepare the edit mode
	 */
	private void enableEditMode() {
		// Starts the change-code flow at INPUT_OLD. Disabling the edit button stops the flow from
		// being restarted part-way through.
		password.setText("");
		isInEditMode = true;
        editModePhase = EditModePhaseEnum.INPUT_OLD; 
        titleMessage.setText(R.string.alarm_key_pad_title_edit);
        inputMessage.setText(R.string.alarm_key_pad_message_code_edit_old);
		editButton.setEnabled(false);
	}
	

	/**
	 *  Switch to enter a new code
	 */
	protected void switchToNewCode() {
		// Saves the validated old code from the field, then clears the field for the new one.
		oldCode = password.getText().toString();
        password.setText("");
		editModePhase = EditModePhaseEnum.INPUT_NEW;
        inputMessage.setText(R.string.alarm_key_pad_message_code_edit_new);
		displayHelpMessage();
        
  	}
	
	/**
	 * Display help message that explain the domain of number allowed for the code.
	 */
	private void displayHelpMessage() {
		// The bounds 4 and 6 match the length checks in handleNewCodeValidation and
		// onUserInteraction. Any visible error is hidden and emptied, so only one of the two
		// messages shows.
		helpMessage.setText(getResources().getString(R.string.alarm_key_pad_number_chars, 4, 6));
  		helpMessage.setVisibility(View.VISIBLE);
		//hide the error message display
		if(errorMessage.getVisibility()==View.VISIBLE){
			errorMessage.setVisibility(View.GONE);
			errorMessage.setText("");
		}
	}


	/**
	 *  Switch to confirm the new code
	 */
	protected void switchToNewCodeConfirmation() {
		// Saves the new code from the field; the confirmation step compares against this value.
		newCode = password.getText().toString();
        password.setText("");
		editModePhase = EditModePhaseEnum.CONFIRM_NEW;
		inputMessage.setText(R.string.alarm_key_pad_message_code_edit_new_confirmed);
		hideHelpMessage();
	}
	
	/**
	 * Hide help message.
	 */
	private void hideHelpMessage() {
		// INVISIBLE keeps the layout space, unlike the GONE used in makeGoneHelpMessage.
		helpMessage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Handle remaining tries.
	 */
	private void handleRemainingTries() {
		// Called after a wrong code and on each security status update; with no status received
		// yet it does nothing. A blocked state always shows the lock message. Otherwise a message
		// appears only when at most 4 attempts remain, and only outside edit mode or during
		// INPUT_OLD. For example, 3 left after a wrong entry gives the plural bad-code text with
		// 3, while 1 left before any wrong entry gives the single remaining-attempt text.
		if (statusSecurity != null) {
			if(statusSecurity.isBlocked) {
				String expectedDisplay = getResources().getString(R.string.alarm_key_security_devices_locked);
				switchHelpToErrorDisplaying(expectedDisplay);
			} else if (statusSecurity.numberOfLeftAttempts <= 4) {
                if (!this.isInEditMode || EditModePhaseEnum.INPUT_OLD.equals(this.editModePhase)) {
                    //display only outside edit mode or while the old code is entered
                    String text;
                    if (hasWrongCodeBeenEntered) {
                        int numberOfLeftsAttemps = statusSecurity.numberOfLeftAttempts;
                        if (numberOfLeftsAttemps > 1) {
                            text = getResources().getString(R.string.alarm_key_pad_message_bad_codes, numberOfLeftsAttemps);
                        } else {
                            text = getResources().getString(R.string.alarm_key_pad_message_bad_code, numberOfLeftsAttemps);
                        }
                    } else {
                        if (statusSecurity.numberOfLeftAttempts > 1) {
                            text = getResources().getString(R.string.alarm_key_pad_message_remaining_attempts, statusSecurity.numberOfLeftAttempts);
                        }
                        else {
                            text = getResources().getString(R.string.alarm_key_pad_message_remaining_single_attempts);
                        }
                    }
                    switchHelpToErrorDisplaying(text);
                }
			}
		}
	}

	/**
	 * Switch the display of help message to error message. 
	 * @param errorMessage Error message to be displayed.
	 */
	private void switchHelpToErrorDisplaying(String errorMessage) {
		// Hides the help text with GONE so that the error message takes its place.
		makeGoneHelpMessage();
		displayErrorMessage(errorMessage);
	}

	/**
	 * Make the help message view gone.
	 */
	private void makeGoneHelpMessage() {
		helpMessage.setVisibility(View.GONE);
	}

	/**
	 * Display a message.
	 */
	private void displayErrorMessage(String message) {
		errorMessage.setText(message);
        errorMessage.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onManagerReady() {
		// The edit button is disabled when the connection's server type is WEB.
		commandService = manager.getBusinessService(CommandService.class);
		statusService = manager.getBusinessService(StatusService.class);
        ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
        editButton.setEnabled(!ServerType.WEB.equals(connectionService.getServerType()));

		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Posting rather than calling directly runs the close after the current click
                    // handling.
                    handler.post(autoCloseFragmentRunnable);
				}
			});
		}
		// Listens to the global security status. Each update stores the latest StatusSecurity and
		// recomputes the attempts or lock message, so the field read by handleRemainingTries
		// follows the server.
		StatusSubsetListenerImpl bindingAlarmResultListener = new StatusSubsetListenerImpl(BaseIdentifier.SECURITY_STATUS_IDENTIFIER, statusService);
		StatusChangedBinder<BaseIdentifier, StatusSecurity> bindingAlarmResultBinder = new StatusChangedBinder<BaseIdentifier, StatusSecurity>(
				BaseIdentifier.SECURITY_STATUS_IDENTIFIER) {
            @Override
            protected void statusChangedHandler(StatusSecurity item) {
                statusSecurity = item;
                handleRemainingTries();
            }
        };
		bindingAlarmResultListener.addStatusChangedBinder(bindingAlarmResultBinder, true);
		registerStatusListener(bindingAlarmResultListener, statusService);
	}

	/**
	 * Update UI after a user interaction. these "interactions" includes:
	 * <ul>
	 * <li>Click on any password button (can be number or 'clear' button)</li>
	 * <li>Click on edit or validate button</li>
	 * </ul>
	 * Each time one of this interactions occurs, the current task to close this
	 * fragment dialog is re-scheduled in order to avoid close while user is not
	 * idle.
	 */
	private void onUserInteraction() {
		// Removing the pending close before posting a new one keeps only one close scheduled,
		// restarting the 15-second countdown from this interaction. An empty field disables both
		// buttons. In INPUT_NEW and CONFIRM_NEW, validate is enabled only for 4 to 6 characters:
		// "123" disables it and "1234" enables it. In every other state, any non-empty text
		// enables it.
		handler.removeCallbacks(autoCloseFragmentRunnable);
		handler.postDelayed(autoCloseFragmentRunnable, INACTIVITY_USER_TIME_MS);

		final CharSequence currentPass = password.getText();
		if (currentPass.length() == 0) {
			validateButton.setEnabled(false);
			clearButton.setEnabled(false);
		} else {
			if  (EditModePhaseEnum.CONFIRM_NEW.equals(editModePhase) || EditModePhaseEnum.INPUT_NEW.equals(editModePhase)) {
				if ((currentPass.length() >= 4) && (currentPass.length() <= 6)) {
					validateButton.setEnabled(true);
				} else {
					validateButton.setEnabled(false);
				}
			} else {
				validateButton.setEnabled(true);	
			}
			clearButton.setEnabled(true);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any pending auto-close so it cannot fire after destruction. shutdown stops the
		// executor from accepting new tasks but lets queued tasks finish.
		handler.removeCallbacks(autoCloseFragmentRunnable);
		executor.shutdown();
		super.onDestroy();
	}
}
