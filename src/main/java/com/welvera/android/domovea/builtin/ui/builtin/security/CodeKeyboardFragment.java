/*
 * A top-right dialog with a numeric keypad that arms or disarms an alarm device with a code, and
 * can change that code. The device can be a global alarm control (the whole control or one of four
 * groups) or an alarm zone. newInstance packs the arguments, onCreateDialog reads them,
 * onViewCreated binds the views, and onManagerReady then attaches listeners and services, so it
 * needs the bound views. Digit, clear and edit clicks change the field on the UI thread. Validate
 * hands the entered code to a single-thread executor, which calls CommandService synchronously and
 * posts UI changes back with runOnUiThread. Edit mode steps through INPUT_OLD, INPUT_NEW and
 * CONFIRM_NEW, carrying oldCode and newCode between the steps, while a security status listener
 * refreshes the lock and remaining-attempts messages.
 */
package com.welvera.android.domovea.builtin.ui.builtin.security;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandAlarmZone;
import com.welvera.android.domovea.builtin.services.command.proxy.alarm.CommandGlobalAlarmControl;
import com.welvera.android.domovea.builtin.services.command.response.ChangeCodeResult;
import com.welvera.android.domovea.builtin.services.command.response.CheckCodeResult;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.alarm.StatusSecurity;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.security.CodeKeyboardHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CodeKeyboardFragment extends DialogDomoveaFragment {
	/**
	 * True when the entered code should start (arm) the target, false to stop it; it selects both
	 * the title template and the value sent with the command.
	 */
	private Boolean isCommandStart;
	private DataObject dataObject;
	/**
	 * Set by switchToNewCodeConfirmation and compared against the confirmation entry in
	 * handleNewCodeConfirmation.
	 */
	private String newCode;
	/**
	 * Recorded by switchToNewCode once the old code is accepted, and sent with newCode in the
	 * change-code command.
	 */
	private String oldCode;
	private Runnable onSaveAction;

	/**
	 * Optional alarm group index (0 to 3 for G1 to G4); null means the command targets the whole
	 * device.
	 */
	private Integer groupPosition;
	private DomoImageButton closeButton;
	private Button button0;
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private ImageButton editButton;
	private Button clearButton;
	private Button validateButton;
	private TextView password;
	private TextView errorMessage;
	private TextView helpMessage;
	private TextView inputMessage;
	private TextView titleMessage;

	private StatusSecurity statusSecurity;
	/**
	 * Set after a code is rejected and never reset, so from then on handleRemainingTries shows the
	 * wrong-code help line with the attempts count.
	 */
	private boolean hasWrongCodeBeenEntered = false;

	private CommandService commandService;
	private CodeKeyboardHandler codeKeyboardHandler;
	private StatusService statusService;
	private boolean isInEditMode = false;
	/**
	 * Null until the edit button is pressed; enableEditMode sets it together with isInEditMode.
	 */
	private EditModePhaseEnum editModePhase = null;

	/** Manage commands to actuators */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/** The code taken from the field when validate was pressed; only used on the executor thread. */
	private String submittedCode;

	// Tag used to construct a device
	protected static final String KEY_DATAOBJECT = "DataObject";

	/** Start command key */
	protected static final String START_COMMAND = "startCommand";

	/** Group position key */
	protected static final String GROUP_POSITION = "groupPosition";

	/**
	 * groupPosition is written only when non-null, so a missing GROUP_POSITION key is what tells
	 * onCreateDialog that no group was chosen.
	 */
	public static CodeKeyboardFragment newInstance(DataObject dataObject, boolean startCommand, Integer groupPosition) {
		CodeKeyboardFragment dialogFragment = new CodeKeyboardFragment();

		Bundle argument = new Bundle();
		argument.putParcelable(KEY_DATAOBJECT, dataObject);
		argument.putBoolean(START_COMMAND, startCommand);
		if (groupPosition != null) {
			argument.putInt(GROUP_POSITION, groupPosition);
		}

		// Affect argument to object
		dialogFragment.setArguments(argument);

		return dialogFragment;

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		Bundle argument = getArguments();
		if (argument == null) {
			throw new IllegalStateException("CodeKeyboardFragment no arguments found");
		}

		// The arguments were already checked non-null above, so extras is always the arguments
		// bundle.
		Bundle extras = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();

		dataObject = (DataObject) extras.get(KEY_DATAOBJECT);
		isCommandStart = extras.getBoolean(START_COMMAND);

		if (dataObject == null || isCommandStart == null) {
			throw new IllegalStateException(
					"CodeKeyboardFragment must receive DataObject and startCommand inside its bundle");
		}

		// The group position is optional
		if (extras.containsKey(GROUP_POSITION)) {
			groupPosition = extras.getInt(GROUP_POSITION);
		}

		Window window = dialog.getWindow();
		// Fresh LayoutParams with TOP | RIGHT gravity replace the window attributes, pinning the
		// dialog to the top-right corner where the right-panel animation plays.
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.TOP | Gravity.RIGHT;
		window.setAttributes(wlp);
		dialog.getWindow().setWindowAnimations(R.style.Builtin_RightPanel);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.builtin_security_code_keyboardfragment, null);

	}

	@Override
	public void onDestroy() {
		// shutdown lets an already queued validation finish but refuses new tasks.
		executor.shutdown();
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The title feature is requested before the dialog's content is shown; the transparent
		// background lets the layout draw the whole panel.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Retrieve components
		closeButton = (DomoImageButton) view.findViewById(R.id.close_button);

		titleMessage = (TextView) getView().findViewById(R.id.title_message);
		inputMessage = (TextView) getView().findViewById(R.id.input_message);
		helpMessage = (TextView) getView().findViewById(R.id.help_message);
		errorMessage = (TextView) getView().findViewById(R.id.error_message);
		password = (TextView) getView().findViewById(R.id.password);

		button1 = (Button) getView().findViewById(R.id.button_1);
		button2 = (Button) getView().findViewById(R.id.button_2);
		button3 = (Button) getView().findViewById(R.id.button_3);
		button4 = (Button) getView().findViewById(R.id.button_4);
		button5 = (Button) getView().findViewById(R.id.button_5);
		button6 = (Button) getView().findViewById(R.id.button_6);
		button7 = (Button) getView().findViewById(R.id.button_7);
		button8 = (Button) getView().findViewById(R.id.button_8);
		button9 = (Button) getView().findViewById(R.id.button_9);
		editButton = (ImageButton) getView().findViewById(R.id.edit_button);
		button0 = (Button) getView().findViewById(R.id.button_0);
		clearButton = (Button) getView().findViewById(R.id.button_clear);
		validateButton = (Button) getView().findViewById(R.id.validate_button);

		// left_part is the area beside the keypad; tapping it closes the dialog like the close
		// button does.
		view.findViewById(R.id.left_part).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeKeyboardFragment.this.dismiss();
			}
		});

		// setOnClickListener also makes the view clickable, so taps on the right panel are
		// consumed there.
		view.findViewById(R.id.right_part).setOnClickListener(null);
	}

	@Override
	protected void onManagerReady() {

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CodeKeyboardFragment.this.dismiss();
			}
		});

		// The title needs dataObject, groupPosition and isCommandStart, all read earlier in
		// onCreateDialog.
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

		// Both services come from manager, which is only available from this callback on;
		// validation tasks rely on commandService being set here.
		commandService = manager.getBusinessService(CommandService.class);
		statusService = manager.getBusinessService(StatusService.class);

		// Re-enabled on every manager callback; enableEditMode disables it so edit mode cannot be
		// restarted mid-sequence.
		editButton.setEnabled(true);

		StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(
				BaseIdentifier.SECURITY_STATUS_IDENTIFIER, statusService);

		// Each security status update is stored and then used to refresh the lock and attempts
		// messages, so that state follows the latest status.
		StatusChangedBinder<BaseIdentifier, StatusSecurity> statusChangedBinder = new StatusChangedBinder<BaseIdentifier, StatusSecurity>(
				BaseIdentifier.SECURITY_STATUS_IDENTIFIER) {

			@Override
			protected void statusChangedHandler(StatusSecurity status) {
				CodeKeyboardFragment.this.statusSecurity = status;
				handleRemainingTries();

			}
		};

		statusListener.addStatusChangedBinder(statusChangedBinder, true);

		registerStatusListener(statusListener, statusService);
	}

	/**
	 * For a global alarm with a group, groupPosition picks the group's name key, for example 2
	 * gives ALARM_NAME_G3. If the device metadata still holds that key's default localName, the
	 * lowercased default is resolved to a localized string resource instead. Every other case uses
	 * the object's name. isCommandStart picks the "on" or "off" title template.
	 */
	private String createTitleMessage() {
		String titleMessage;
		ItemTypeEnum itemTypeEnum = ItemTypeEnum.getById(dataObject.objectType);
		if (ItemTypeEnum.GLOBAL_ALARM_CONTROL.equals(itemTypeEnum) && groupPosition != null) {
			List<MetadataEnum> namesKeys = new ArrayList<MetadataEnum>();
			namesKeys.add(MetadataEnum.ALARM_NAME_G1);
			namesKeys.add(MetadataEnum.ALARM_NAME_G2);
			namesKeys.add(MetadataEnum.ALARM_NAME_G3);
			namesKeys.add(MetadataEnum.ALARM_NAME_G4);

			// groupPosition must be 0 to 3 here; any other value makes get throw
			// IndexOutOfBoundsException.
			MetadataEnum nameMetadata = namesKeys.get(groupPosition);
			String groupName = ((Device) dataObject).metadata.get(nameMetadata.id);
			String defaultGroupName = nameMetadata.localName;
			if (defaultGroupName.equals(groupName)) {
				int alarmNameRessourceId = resourceIdByNameResolver.getStringIdByName(defaultGroupName.toLowerCase());
				groupName = getResources().getString(alarmNameRessourceId);
			}

			titleMessage = isCommandStart ? getResources().getString(R.string.alarm_key_pad_title_state_on, groupName)
					: getResources().getString(R.string.alarm_key_pad_title_state_off, groupName);

		} else {
			titleMessage = isCommandStart ? getResources().getString(R.string.alarm_key_pad_title_state_on,
					dataObject.objectName) : getResources().getString(R.string.alarm_key_pad_title_state_off,
					dataObject.objectName);
		}
		return titleMessage;

	}

	private void prepareButton(final Button button) {
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CharSequence currentPass = password.getText();
				// Caps the code at six characters: a seventh digit press adds nothing but still
				// refreshes the button states.
				if (currentPass.length() < 6) {
					// Concat the new char
					password.setText(TextUtils.concat(password.getText(), button.getText()));
					password.requestLayout();
				}
				onUserInteraction();
			}
		});

	}

	private void prepareEditButton(final ImageButton button) {
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enableEditMode();
				onUserInteraction();

			}
		});
	}

	private void prepareClearButton(final Button button) {
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = password.getText().toString();
				// Removes the last character; with one or no characters the field simply becomes
				// empty.
				if (text.length() > 1) {
					password.setText(text.substring(0, text.length() - 1));
				} else {
					password.setText("");
				}
				onUserInteraction();
			}
		});

	}

	private void prepareValidateButton(final Button button) {
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is read on the UI thread, so the worker task never touches the
				// TextView.
				final String code = password.getText().toString();
				Runnable runnable = new Runnable() {

					@Override
					public void run() {
						// The single-thread executor runs validations one at a time, so each
						// handler reads the code of its own click from submittedCode.
						submittedCode = code;
						if (!isInEditMode) {
							handleCodeValidation();
						} else {
							// isInEditMode is only set by enableEditMode, which also sets the
							// phase to INPUT_OLD, so the phase is non-null here.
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
							}
						}
					}

				};

				executor.execute(runnable);
				onUserInteraction();
			}
		});

	}

	/**
	 * Runs on the executor thread. A global control without a group gets a whole-device target.
	 * With a group, isCommandStart goes only in the slot of that group and null in the others, for
	 * example position 2 gives (null, null, isCommandStart, null). An alarm zone uses its own
	 * command. Any other item type leaves the result null and nothing happens. An accepted code
	 * dismisses the dialog. A rejected one flags the wrong entry, clears the field and refreshes
	 * the attempts message on the UI thread.
	 */
	private void handleCodeValidation() {
		CheckCodeResult checkCodeResult = null;
		ItemTypeEnum itemTypeEnum = ItemTypeEnum.getById(dataObject.objectType);
		if (ItemTypeEnum.GLOBAL_ALARM_CONTROL.equals(itemTypeEnum)) {
			if (groupPosition == null) {

				checkCodeResult = CommandGlobalAlarmControl.setTarget(commandService,
						BaseIdentifier.parse(dataObject), submittedCode, isCommandStart);
			} else {
				checkCodeResult = CommandGlobalAlarmControl.setAlarmGroupTarget(commandService,
						BaseIdentifier.parse(dataObject), submittedCode,
						groupPosition == 0 ? isCommandStart : null, groupPosition == 1 ? isCommandStart : null,
						groupPosition == 2 ? isCommandStart : null, groupPosition == 3 ? isCommandStart : null);

			}
		} else if (ItemTypeEnum.ALARM_ZONE.equals(itemTypeEnum)) {
			checkCodeResult = CommandAlarmZone.setTarget(commandService, BaseIdentifier.parse(dataObject), submittedCode,
					isCommandStart);
		}

		if (checkCodeResult != null && checkCodeResult.isExecuted) {
			if (checkCodeResult.isValid) {
				CodeKeyboardFragment.this.dismiss();
			} else {
				hasWrongCodeBeenEntered = true;
				final Activity activity = getActivity();
				// The fragment may have been detached while the command ran; with no activity the
				// UI update is skipped.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CodeKeyboardFragment.this.password.setText("");
						handleRemainingTries();
					}
				});

			}

		}
	}

	/**
	 * Only checks the old code without arming anything. Acceptance moves to INPUT_NEW on the UI
	 * thread, where switchToNewCode keeps the field's contents as oldCode. Rejection is handled
	 * like a wrong arming code.
	 */
	private void handleOldCodeValidation() {
		CheckCodeResult checkCodeResult = null;
		ItemTypeEnum itemTypeEnum = ItemTypeEnum.getById(dataObject.objectType);
		if (ItemTypeEnum.GLOBAL_ALARM_CONTROL.equals(itemTypeEnum)) {
			checkCodeResult = CommandGlobalAlarmControl.checkCode(commandService, BaseIdentifier.parse(dataObject),
					submittedCode);

		} else if (ItemTypeEnum.ALARM_ZONE.equals(itemTypeEnum)) {
			checkCodeResult = CommandAlarmZone.checkCode(commandService, BaseIdentifier.parse(dataObject), submittedCode);

		}
		if (checkCodeResult != null && checkCodeResult.isExecuted) {
			if (checkCodeResult.isValid) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {

						switchToNewCode();
					}
				});
			} else {

				hasWrongCodeBeenEntered = true;
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CodeKeyboardFragment.this.password.setText("");
						handleRemainingTries();
					}
				});

			}

		}
	}

	private void handleNewCodeValidation() {
		// A new code must be 4 to 6 characters; only then does the dialog move to the confirmation
		// step.
		if (submittedCode.length() < 4 || submittedCode.length() > 6) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		} else {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switchToNewCodeConfirmation();
				}
			});
		}

	}

	/**
	 * A matching confirmation sends oldCode and newCode to the device's change-code command, and a
	 * result of 0 closes the dialog; other results leave it open. A mismatch clears the field and
	 * shows the confirm error while staying in CONFIRM_NEW, so the user can type the confirmation
	 * again.
	 */
	private void handleNewCodeConfirmation() {
		if (newCode.equals(submittedCode)) {
			ChangeCodeResult changeCodeResult = null;
			ItemTypeEnum itemTypeEnum = ItemTypeEnum.getById(dataObject.objectType);
			if (ItemTypeEnum.GLOBAL_ALARM_CONTROL.equals(itemTypeEnum)) {
				changeCodeResult = CommandGlobalAlarmControl.changeCode(commandService,
						BaseIdentifier.parse(dataObject), oldCode, newCode);
			} else if (ItemTypeEnum.ALARM_ZONE.equals(itemTypeEnum)) {
				changeCodeResult = CommandAlarmZone.changeCode(commandService, BaseIdentifier.parse(dataObject),
						oldCode, newCode);

			}
			if (changeCodeResult != null && changeCodeResult.isExecuted) {
				if (changeCodeResult.result == 0) {
					CodeKeyboardFragment.this.dismiss();

				}
			}
		} else {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CodeKeyboardFragment.this.password.setText("");
					inputMessage.setText(R.string.builtin_alarm_key_pad_message_error_confirm);
				}
			});
		}

	}

	/**
	 * Starts the change-code sequence: the next validation is checked as the old code instead of
	 * arming or disarming.
	 */
	private void enableEditMode() {
		password.setText("");
		isInEditMode = true;
		editModePhase = EditModePhaseEnum.INPUT_OLD;
		titleMessage.setText(R.string.builtin_alarm_key_pad_title_edit_global_code);
		inputMessage.setText(R.string.builtin_alarm_key_pad_message_code_edit_old);
		editButton.setEnabled(false);

	}

	protected void switchToNewCode() {
		// The field is read before it is cleared; that order is what keeps the accepted old code.
		oldCode = password.getText().toString();
		password.setText("");
		editModePhase = EditModePhaseEnum.INPUT_NEW;
		inputMessage.setText(R.string.builtin_alarm_key_pad_message_code_edit_new);
		helpMessage.setVisibility(View.INVISIBLE);
		errorMessage.setVisibility(View.GONE);
		errorMessage.setText("");
	}

	protected void switchToNewCodeConfirmation() {
		// Same order as switchToNewCode: keep the typed value as newCode, then clear it for the
		// confirmation.
		newCode = password.getText().toString();
		password.setText("");
		editModePhase = EditModePhaseEnum.CONFIRM_NEW;
		inputMessage.setText(R.string.builtin_alarm_key_pad_message_code_edit_new_confirmed);
		hideHelpMessage();
	}

	private void hideHelpMessage() {
		helpMessage.setVisibility(View.INVISIBLE);
	}

	/**
	 * A blocked status replaces the help line with the locked message. Otherwise, when 4 or fewer
	 * attempts remain and the user is not entering a new code, the remaining count is shown. The
	 * wrong-code help text is shown only after a rejection. For example 3 attempts uses the plural
	 * template, while 1 or fewer uses the single-attempt string. It is called from status updates
	 * and after a rejected code.
	 */
	private void handleRemainingTries() {
		if (statusSecurity != null) {
			if (statusSecurity.isBlocked == true) {
				switchHelpToErrorDisplaying(getResources().getString(R.string.builtin_security_devices_locked));
			} else if (statusSecurity.numberOfLeftAttempts <= 4
					&& (!isInEditMode || EditModePhaseEnum.INPUT_OLD.equals(editModePhase))) {
				String messageToDisplay = null;
				if (hasWrongCodeBeenEntered) {
					helpMessage.setText(getResources().getString(R.string.builtin_alarm_key_pad_message_error) + " ");
					helpMessage.setVisibility(View.VISIBLE);
				} else {

					helpMessage.setVisibility(View.INVISIBLE);
				}
				if (statusSecurity.numberOfLeftAttempts > 1) {

					// MessageFormat puts numberOfLeftAttempts into the template's placeholder.
					messageToDisplay = MessageFormat.format(getResources().getString(
							R.string.builtin_alarm_key_pad_message_remaining_attempts),
							statusSecurity.numberOfLeftAttempts);
				} else {
					messageToDisplay = getResources().getString(
							R.string.builtin_alarm_key_pad_message_remaining_single_attempt);
				}

				displayErrorMessage(messageToDisplay);
			}

		}
	}

	private void switchHelpToErrorDisplaying(String messageTodisplay) {
		makeGoneHelpMessage();
		displayErrorMessage(messageTodisplay);
	}

	private void makeGoneHelpMessage() {
		// GONE also frees the line's layout space, unlike the INVISIBLE used when only hiding the
		// help text.
		helpMessage.setVisibility(View.GONE);
	}

	private void displayErrorMessage(String message) {
		errorMessage.setText(message);
		errorMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Enables or disables the validate and clear buttons according to the current input.
	 */
	private void onUserInteraction() {
		CharSequence currentPass = password.getText();
		// With an empty field there is nothing to send or delete, so both buttons are disabled.
		if (currentPass.length() == 0) {
			validateButton.setEnabled(false);
			clearButton.setEnabled(false);
		} else {
			// While entering or confirming a new code, validate is only enabled for 4 to 6
			// characters, for example "123" keeps it disabled and "1234" enables it. Other phases
			// accept any non-empty entry.
			if (EditModePhaseEnum.CONFIRM_NEW.equals(editModePhase)
					|| EditModePhaseEnum.INPUT_NEW.equals(editModePhase)) {
				if (currentPass.length() < 4 || currentPass.length() > 6) {

					validateButton.setEnabled(false);
				} else {
					validateButton.setEnabled(true);
				}
			} else {

				validateButton.setEnabled(true);
			}

			clearButton.setEnabled(true);
		}

	}

	/**
	 * Edit-mode steps in the order they are taken: check the old code, type a new one, confirm it.
	 */
	private enum EditModePhaseEnum {
		INPUT_OLD, INPUT_NEW, CONFIRM_NEW
	}

}
