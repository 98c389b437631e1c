/*
 * Builds every view for one sequence device: the small and big cell state parts, two ribbon
 * command lines, and a detail view with start and stop, an auto/manual toggle, up to four
 * occurrence buttons and a trigger editor. The trigger editor loads the sequence's triggers in a
 * background task and keeps two triggers in triggerHolder: futureTrigger, which every popup edits,
 * and originalTrigger, the stored one it came from, or null for a new one. Each edit ends in
 * refreshTriggerDisplay, which redraws the buttons and shows apply and cancel when the two
 * triggers differ. Apply updates the trigger when originalTrigger exists and creates it otherwise.
 * Status updates for the sequence drive the occurrence buttons, the toggle and the second ribbon
 * line, and in the detail view they also reload the triggers.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.automation.model.Trigger;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerEphemerideModeEnum;
import com.welvera.android.domovea.builtin.services.automation.model.TriggerRecursivityEnum;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.automation.StatusSequence;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.abstr.BasicDataObjectViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools.RibbonCommandLineViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.BuiltinSizeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.support.data.PlatformInfo;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaDialogPopup;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoHorizontalTextButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoVerticalTextButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.AsyncTaskHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SequenceViewBuilder extends BasicDataObjectViewBuilder<Sequence> {
	/**
	 * Tag for the warnings logged when a NotConnectedException is caught and ignored.
	 */
	private static final String TAG = SequenceViewBuilder.class.getSimpleName();
	
	/**
	 * Supplies the start, stop and edit command configurations, the cell state part, and the
	 * static date formatting and occurrence bound helpers used below.
	 */
	private final SequenceViewBuilderHelper sequenceViewBuilderHelper ;
	
	/**
	 * Views of the second ribbon line: the edit button and the text showing an occurrence date.
	 */
	private class SecondLineViewHolder{
		public DomoVerticalTextButton button ;
		public TextView text ;
	}
	
	public SequenceViewBuilder(Sequence dataObject,
			ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// The helper is handed the inherited services, listener, fragment manager, image worker
		// and context, so it is built after the super constructor call.
		sequenceViewBuilderHelper = new SequenceViewBuilderHelper(dataObject,
				commandService, resources, statusService, resourceService,
				statusListener, fragmentManager, imageWorker, context);
	}
	
	@Override
	protected int getDetailViewResourceId() {
		return R.layout.builtin_devices_viewmodel_impl_sequence_detail;
	}
	
	@Override
	protected void prepareSmallStatePart(View componentRoot, ViewStub statePartStub, boolean ovberlayMode) {
		// The small and big cell views share one helper method; the boolean argument selects the
		// big variant.
		sequenceViewBuilderHelper.prepareStatePartForCellView(statePartStub, false);
	}

	@Override
	protected void prepareBigStatePart(View componentRoot, ViewStub statePartStub) {
		sequenceViewBuilderHelper.prepareStatePartForCellView(statePartStub, true);
	}
	
	
	@Override
	protected void prepareCommandFirstLineForRibbon(View componentRoot, ViewStub commandStub, View commandZone, boolean overlayMode){
		// The first ribbon line holds the start command and then the stop command, rendered into
		// the stub inside the command zone.
		RibbonCommandLineViewBuilder ribbonCommandLineViewBuilder = new RibbonCommandLineViewBuilder(dataObject, resources, context.getPackageName()) ;
		ribbonCommandLineViewBuilder.addButtonCommand(sequenceViewBuilderHelper.getStartCommand()) ;
		ribbonCommandLineViewBuilder.addButtonCommand(sequenceViewBuilderHelper.getStopCommand()) ;
		ribbonCommandLineViewBuilder.render(commandStub, commandZone, true) ;
	}

	@Override
	protected void prepareCommandSecondLineForRibbon(View componentRoot,ViewStub commandStub, View commandZone, boolean overlayMode) {
		// The second ribbon line always inflates its layout. Its button and text are shown only
		// while the status is in AUTO mode with a non-empty occurrence list.
		final SecondLineViewHolder secondLineViewHolder = new SecondLineViewHolder() ;
		UIButtonCommandConf button2 = sequenceViewBuilderHelper.getEditCommand() ;
		commandStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_sequence_line2_commandpart);
		View inflated = commandStub.inflate() ;
		// The zone itself stays visible; only the views inside it are hidden or shown by the
		// status handler below.
		commandZone.setVisibility(View.VISIBLE) ;
		
		secondLineViewHolder.button = (DomoVerticalTextButton) inflated.findViewById(R.id.button_1) ;
		secondLineViewHolder.button.fill(button2.getImageResource(), button2.getText()) ;
		secondLineViewHolder.button.setEnabled(true) ;
		button2.bindCommand(secondLineViewHolder.button);
		// Status feedback is bound only when the edit command supports it. The start button in the
		// detail view binds it without this check.
		if (button2.supportStatusFeedback()) {
			button2.bindStatusFeedback(secondLineViewHolder.button, secondLineViewHolder.button.getImage(), secondLineViewHolder.button.getText(), true, dataObject);
		}
		
		secondLineViewHolder.text = (TextView) inflated.findViewById(R.id.text_1) ;
		// The callbacks use the captured secondLineViewHolder rather than their holder parameter;
		// both are the same object, passed to bind below.
		StatusHandlerPattern<StatusSequence, SecondLineViewHolder, BaseIdentifier> statusHandlerPattern = new StatusHandlerPattern<StatusSequence, SecondLineViewHolder, BaseIdentifier>() {
			
			@Override
			protected void handleStatus(SecondLineViewHolder holder, StatusSequence status) {
				// The null checks come first, so status fields are read only when present. Only
				// the first entry of occurenceList is displayed.
				if (status==null || status.occurenceList==null || status.occurenceList.isEmpty() || !SequenceModeEnum.AUTO.equals(status.mode)) {
					secondLineViewHolder.text.setVisibility(View.GONE) ;
					secondLineViewHolder.button.setVisibility(View.GONE) ;
				} else {
					// The true flag selects a variant of the helper's formatting; the occurrence
					// buttons in the detail view pass false.
					String occurenceFormattedDate = SequenceViewBuilderHelper.getOccurenceFormattedDate(status.occurenceList.get(0).scheduledDate, resources, true);
					secondLineViewHolder.text.setText(occurenceFormattedDate);
					secondLineViewHolder.text.setVisibility(View.VISIBLE) ;
					secondLineViewHolder.button.setVisibility(View.VISIBLE) ;
				}
			}
			
			@Override
			protected void handleHolderRecycling(SecondLineViewHolder holder) {
				
			}
			
			@Override
			protected void handleDefaultStatus(SecondLineViewHolder holder) {
				// Without a status the line is empty, just as for a status that is not in AUTO
				// mode.
				secondLineViewHolder.text.setVisibility(View.GONE) ;
				secondLineViewHolder.button.setVisibility(View.GONE) ;
			}
		} ;
		// The handler listens for the status under the identifier parsed from this data object;
		// the text view is the view handed to bind.
		statusHandlerPattern.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), secondLineViewHolder.text, secondLineViewHolder);
}
	
	/**
	 * Apply and cancel belong to the trigger editor in the second frame; they are shown only while
	 * that frame is visible.
	 */
	private DomoButton apply ;
	private DomoButton cancel ;
	/**
	 * The two frames are switched by button1 (show the trigger editor) and button2 (go back to the
	 * first frame).
	 */
	private View firstFrame ;
	private View secondFrame ;
	
	private DomoImageButton button1 ;
	private DomoImageButton button2 ;


	@Override
	public View prepareDetailView(LayoutInflater inflater,
			ViewStub detailStub, boolean overlayMode) {
		// The super class inflates the detail layout; the frames and trigger stub are looked up in
		// the view it returns.
		View view = super.prepareDetailView(inflater, detailStub, overlayMode);
		
		this.firstFrame = view.findViewById(R.id.first_frame) ;
		this.secondFrame = view.findViewById(R.id.second_frame) ;
		
		
		ViewStub trigger = (ViewStub) view.findViewById(R.id.trigger_part) ;
		// The trigger load started here finishes later and then uses apply and cancel, which
		// prepareContextCommand looks up next.
		prepareTriggerPart(trigger);
		prepareContextCommand(view);
		return view;
		
	}
	
	
	private void prepareContextCommand(View view) {
		this.apply = (DomoButton) view.findViewById(R.id.apply_button);
		this.cancel = (DomoButton) view.findViewById(R.id.cancel_button);
		this.button1 = (DomoImageButton) view.findViewById(R.id.button_shift_1);
		// Without device configuration rights button1 is hidden, so the trigger editor in the
		// second frame cannot be opened from here.
		if ( settingsService.isDeviceConfigAllowed()) {
			button1.setVisibility(View.VISIBLE) ;
		} else {
			button1.setVisibility(View.GONE) ;
		}
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to the trigger editor restores apply and cancel from the flags last
				// computed by refreshTriggerDisplay, since they stay hidden while the first frame
				// is shown.
				firstFrame.setVisibility(View.GONE) ;
				secondFrame.setVisibility(View.VISIBLE) ;
				apply.setVisibility(applyVisible?View.VISIBLE:View.GONE);
				cancel.setVisibility(cancelVisible?View.VISIBLE:View.GONE);
			}
		});
		this.button2 = (DomoImageButton) view.findViewById(R.id.button_shift_2);
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				secondFrame.setVisibility(View.GONE) ;
				firstFrame.setVisibility(View.VISIBLE) ;
				// Both buttons are hidden while the first frame is shown; the flags keep their
				// values for the next switch.
				apply.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Inflates the trigger editor, fills triggerHolder with its views and starts the first trigger
	 * load. Once triggerHolder is set, status updates in the detail view also reload the triggers.
	 */
	private void prepareTriggerPart(ViewStub trigger) {
		trigger.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_sequence_triggerpart);
		View view = trigger.inflate();
		this.triggerHolder = new TriggerPartViewHolder() ;
		triggerHolder.mainView = view.findViewById(R.id.main_layout) ;
		triggerHolder.subView = view.findViewById(R.id.sub_layout) ;
		triggerHolder.message = view.findViewById(R.id.message) ;
		triggerHolder.triggerButton = (DomoButton) view.findViewById(R.id.button_select_trigger)  ;
		triggerHolder.deleteButton = (DomoImageButton) view.findViewById(R.id.button_delete_trigger) ;
		triggerHolder.startDateButton = (DomoHorizontalTextButton) view.findViewById(R.id.button_select_start_date)  ;
		triggerHolder.startTimeButton = (DomoHorizontalTextButton) view.findViewById(R.id.button_select_start_time)  ;
		triggerHolder.recursivity = (DomoButton) view.findViewById(R.id.button_recursivity)  ;
		triggerHolder.endDateZone = view.findViewById(R.id.end_date_zone) ;
		triggerHolder.endDateButton = (DomoHorizontalTextButton) view.findViewById(R.id.button_select_end_date)  ;
		
		refreshTrigger();
	}


	private void refreshTrigger() {
		AsyncTask<?, ?, ?> initTask = new BasicAsyncTask() {
			@Override
			protected Object doInBackgroundManaged(Object[] params) throws Throwable {
				List<Trigger> triggers ;
				try {
					// A NotConnectedException leaves triggers null, which the result step treats
					// the same as an empty list: a new trigger is edited.
					triggers = automationService.getTriggers(dataObject);
				} catch (NotConnectedException e) {
					Log.w(TAG, "NotConnected exception ignored", e);
					triggers = null ;
				}
				return triggers;
			}
			protected void doPostExecuteWithResult(Object o) {
				List<Trigger> triggers = (List<Trigger>) o;
				// A new trigger is made on every load. It is used both as the fallback to edit and
				// as the "add" entry at the top of the selection list.
				final Trigger newTrigger = Trigger.createNewTrigger(dataObject);
				if (triggers==null || triggers.isEmpty()) {
					triggerHolder.futureTrigger=newTrigger;
					triggerHolder.originalTrigger=null;
				} else {
					// When triggers exist, only the first one is edited. futureTrigger and
					// originalTrigger come from separate duplicate() calls, and originalTrigger is
					// taken before any edit, so hasSameContent compares the edited state with the
					// loaded one.
					triggerHolder.futureTrigger=triggers.get(0).duplicate();
					triggerHolder.originalTrigger=triggerHolder.futureTrigger.duplicate() ;
				}
				refreshTriggerDisplay(triggerHolder.futureTrigger, triggerHolder.originalTrigger);
				// The selection listener captures this load's list and new trigger; a later reload
				// installs a new listener.
				triggerHolder.triggerButton.setOnClickListener(displayTriggerSelection(triggers, newTrigger));
				// With confirmation enabled, delete goes through a popup that receives
				// originalTrigger at click time. Otherwise the runnable reads originalTrigger when
				// it runs and deletes it directly.
				if (settingsService.isConfirmationEnabled()) {
					triggerHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showConfirmDeletionPopup(triggerHolder.originalTrigger) ;
						}
					});
				} else {
					triggerHolder.deleteButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
						@Override
						public void run() {
							try {
								automationService.deleteTrigger(triggerHolder.originalTrigger);
							} catch (NotConnectedException e) {
								Log.w(TAG, "NotConnected exception ignored", e);
							} 
						}
					}));
				}
				// Delete is enabled only for a trigger that came from the service;
				// refreshTriggerDisplay repeats this rule on each redraw.
				triggerHolder.deleteButton.setEnabled(triggerHolder.originalTrigger!=null) ;
				// Each of these listeners builds a fresh popup on every click and reads
				// futureTrigger at that moment.
				triggerHolder.startDateButton.setOnClickListener(showStartDatePopup()) ;
				triggerHolder.startTimeButton.setOnClickListener(showTimeSelectionPopup()) ;
				triggerHolder.recursivity.setOnClickListener(showRecursivityList()) ;
				triggerHolder.endDateButton.setOnClickListener(showEndDatePopup()) ;
				// The editor's main layout is made visible here, after a trigger is in place for
				// every button to work on.
				triggerHolder.mainView.setVisibility(View.VISIBLE) ;
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel copies originalTrigger back into futureTrigger. This code shows
						// cancel only when cancelVisible is true, which requires a non-null
						// originalTrigger.
						triggerHolder.futureTrigger.loadFrom(triggerHolder.originalTrigger) ;
						refreshTriggerDisplay(triggerHolder.futureTrigger, triggerHolder.originalTrigger);
					}
				});
				// Whether apply creates or updates is decided when it is clicked, not here.
				apply.setOnClickListener(applyChanges());
			}

			// Builds the trigger picker. Entry 0 wraps the new trigger with alreadyExisting false,
			// and the loaded triggers follow in service order.
			private View.OnClickListener displayTriggerSelection(List<Trigger> triggers, final Trigger newTrigger) {
				return new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ArrayList<TriggerWrapper> wrappers = new ArrayList<TriggerWrapper>();
						wrappers.add(new TriggerWrapper(newTrigger, false)) ;
						if (triggers!=null) {
							for (Trigger trigger : triggers) {
								wrappers.add(new TriggerWrapper(trigger, true)) ;
							}
						}
						// The adapter is rebuilt on each click and kept in a field so
						// onSelectedItem can reach the panel stored in triggersFragment.
						triggersAdapter = new TriggerAdapter<TriggerWrapper>(context.getApplicationContext(), wrappers) {
							protected String format(TriggerWrapper object) { return object.getName(resources); } ;
							
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
							}
							
							@Override
							protected int getPlusVisibility(int position) {
								TriggerWrapper item = (TriggerWrapper) getItem(position );
								return item.alreadyExisting?View.GONE:View.VISIBLE ;
							}
							
							@Override
							protected void onSelectedItem(TriggerWrapper newTriggerWrapper) {
								// wrappers counts the new entry too, so adding is refused once 20
								// triggers exist. Example: 20 loaded triggers give a size of 21
								// and the max popup; 19 give 20 and the add goes ahead.
								if (!newTriggerWrapper.alreadyExisting && wrappers.size()>20) {
									showMaxTriggerPopup() ;
								} else {
									setSelectedItem(newTriggerWrapper) ;
									// Picking an existing trigger sets originalTrigger, so apply
									// will update it. Picking the new entry clears
									// originalTrigger, so apply will create a trigger.
									triggerHolder.originalTrigger=newTriggerWrapper.alreadyExisting?newTriggerWrapper.trigger.duplicate():null;
									triggerHolder.futureTrigger=newTriggerWrapper.trigger.duplicate() ;
									triggersFragment.dismiss();
									refreshTriggerDisplay(triggerHolder.futureTrigger, triggerHolder.originalTrigger);
								}
							}
						};
						// The loaded position is shifted by one for the new entry at index 0.
						// indexOf matches with Trigger.equals, and a miss gives -1 + 1 = 0, the
						// new entry. Example: an original equal to triggers.get(2) selects index
						// 3.
						int defaultIndex = (triggerHolder.originalTrigger==null)?0:triggers.indexOf(triggerHolder.originalTrigger)+1;
						// With only the new entry in the list, index 0 is selected whatever
						// defaultIndex holds.
						triggersAdapter.setSelectedItem(wrappers.get(wrappers.size()<=1?0:defaultIndex));
						triggersFragment = RightListPanelContextFragment.newInstance(triggersAdapter) ;
						triggersFragment.show(fragmentManager, "TriggersFragment");
					}
				};
			}
		};
		AsyncTaskHelper.execute(initTask);
}


	private void showMaxTriggerPopup() {
		// Shown when a new trigger is picked while the limit is reached; its OK button only closes
		// it.
		final AbstractDomoveaDialogPopup popup = new MaxTriggerPopup(context);
		
		popup.addButton(context.getString(R.string.builtin_popup_ok), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		
		popup.show(fragmentManager,
				"popup");
	}

	/**
	 * A public static class, as the support library adds no anonymous fragment.
	 */
	public static class MaxTriggerPopup extends AbstractDomoveaDialogPopup {
		/**
		 * Context that getMessage reads its string resource from; null after a system re-creation,
		 * when onCreate dismisses the popup.
		 */
		private final Context context;

		public MaxTriggerPopup(Context context) {
			this.context = context;
		}

		/**
		 * For the system, which re-creates a shown popup (rotation, process restore) this way. The
		 * context and the button are not kept, so onCreate closes the popup.
		 */
		public MaxTriggerPopup() {
			this.context = null;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (context == null) {
				dismiss();
			}
		}

			@Override
			protected String getTitle() {
				// This popup has no title; only the message is shown.
				return null;
			}
			
			@Override
			protected String getMessage() {
				final Resources res = context.getResources();
				// The limit given in the text must stay in step with the wrappers.size() > 20
				// check in the trigger picker.
				final String maxTriggerNumber = "20";
				return MessageFormat.format(res.getString(R.string.builtin_max_sequence_triggers), maxTriggerNumber);
			}
	}


	private OnClickListener showStartDatePopup() {
		return new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The start date cannot be earlier than now, nor later than the end date when
					// one is set; with no end date there is no upper bound.
					Long minDate = (new Date()).getTime() ;
					Long maxDate = (triggerHolder.futureTrigger.endDate==null)? null: triggerHolder.futureTrigger.endDate.getTimeInMillis() ;
					final TriggerDateFragment triggerDateFragment = TriggerDateFragment.newInstance((triggerHolder.futureTrigger.beginDate==null)?null:triggerHolder.futureTrigger.beginDate.getTimeInMillis(), minDate, maxDate, false) ;
					
					triggerDateFragment.setOnSaveAction(new Runnable() {
						@Override
						public void run() {
							// The picked date replaces beginDate, time part included, and the
							// redraw then compares the result with originalTrigger.
							triggerHolder.futureTrigger.beginDate=triggerDateFragment.getDate();
							refreshTriggerDisplay(triggerHolder.futureTrigger, triggerHolder.originalTrigger);
						}
					});
					triggerDateFragment.show(fragmentManager, "triggerDate");
				}
			};
	}


	private OnClickListener showEndDatePopup() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentDate = (new Date()).getTime() ;
				// The end date must be on or after both the start date and now. Example: a start
				// yesterday gives now as the minimum; a start next week gives next week.
				Long minDate = (triggerHolder.futureTrigger.beginDate==null)? currentDate: triggerHolder.futureTrigger.beginDate.getTimeInMillis() ;
				final TriggerDateFragment triggerDateFragment = TriggerDateFragment.newInstance((triggerHolder.futureTrigger.endDate==null)?null:triggerHolder.futureTrigger.endDate.getTimeInMillis(), Math.max(minDate, currentDate), null, true) ;
				
				triggerDateFragment.setOnSaveAction(new Runnable() {
					@Override
					public void run() {
						triggerHolder.futureTrigger.endDate=triggerDateFragment.getDate();
						refreshTriggerDisplay(triggerHolder.futureTrigger, triggerHolder.originalTrigger);
					}
				});
				triggerDateFragment.show(fragmentManager, "triggerDate");
			}
		};
	}


	private BackgroundOnClickListener applyChanges() {
		return new BackgroundOnClickListener(new Runnable() {
						@Override
						public void run() {
							try {
								// A non-null originalTrigger means the trigger came from the
								// service, so it is updated; otherwise futureTrigger is created.
								// triggerHolder is left as is here.
								if (triggerHolder.originalTrigger!=null) {
									automationService.updateTrigger(triggerHolder.futureTrigger);
								} else {
									automationService.createTrigger(triggerHolder.futureTrigger);
								}
							} catch (NotConnectedException e) {
								Log.w(TAG, "NotConnected exception ignored", e);
							}
						}
		});
	}


	private OnClickListener showTimeSelectionPopup() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the stored offset to one signed minute count. The sign is carried by
				// hourOffset, and minuteOffset is non-negative but for a zero hour. Example: hourOffset -1,
				// minuteOffset 30 gives -60 + (-1)*30 = -90; a zero hour counts as positive, so 0 and 30
				// give 30 and 0 and -30 give -30. With no ephemeride mode, 0 is passed
				// and the time comes from beginDate.
				int minuteValue = triggerHolder.futureTrigger.ephemerideMode==null?0:triggerHolder.futureTrigger.hourOffset*60+(triggerHolder.futureTrigger.hourOffset<0?-1:1)*triggerHolder.futureTrigger.minuteOffset;
				// Passes the current start time in milliseconds, or null, with the ephemeride mode
				// and the signed minute offset computed above.
				final TriggerTimeFragment timeFragment = TriggerTimeFragment.newInstance((triggerHolder.futureTrigger.beginDate==null)?null:triggerHolder.futureTrigger.beginDate.getTimeInMillis(), triggerHolder.futureTrigger.ephemerideMode, minuteValue) ;
				timeFragment.setOnSaveAction(new Runnable() {
					@Override
					public void run() {
						// The mode is stored first because it decides whether beginDate or the two
						// offsets take the value that was picked.
						triggerHolder.futureTrigger.ephemerideMode=timeFragment.getEphemerideMode();
						if (triggerHolder.futureTrigger.ephemerideMode==null) {
							triggerHolder.futureTrigger.beginDate=timeFragment.getDate();
						} else {
							// Inverse of the conversion above. Integer division truncates toward
							// zero. Example: -90 gives hourOffset -1 and minuteOffset abs(-30) =
							// 30. A zero hour has no sign, so -30 keeps it on minuteOffset.
							triggerHolder.futureTrigger.hourOffset=timeFragment.getMinuteValue()/60;
							triggerHolder.futureTrigger.minuteOffset=triggerHolder.futureTrigger.hourOffset==0?timeFragment.getMinuteValue() % 60:Math.abs(timeFragment.getMinuteValue() % 60);
						}
						refreshTriggerDisplay(triggerHolder.futureTrigger, triggerHolder.originalTrigger);
					}
				});
				timeFragment.show(fragmentManager, "triggerTime");
			}
		};
	}


	private OnClickListener showRecursivityList() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lists every RecursivityWrapperEnum value. Custom always gets its fixed label;
				// the other entries are named from the trigger's current step and enabled days.
				recursivityAdapter = new RightListViewAdapter<RecursivityWrapperEnum>(context.getApplicationContext(), Arrays.asList(RecursivityWrapperEnum.values())) {

					protected String format(RecursivityWrapperEnum object) {
						return RecursivityWrapperEnum.Custom.equals(object)?resources.getString(R.string.builtin_recursivity_type___custom):object.getName(resources, triggerHolder.futureTrigger.step, triggerHolder.futureTrigger.daysEnabled);
					};

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
					}

					// Recurrence entries carry no image.
					protected Integer getImageRessource(RecursivityWrapperEnum object) { return null; };

					@Override
					protected void onSelectedItem(RecursivityWrapperEnum item) {
						changeCurrentRecursivity(item, triggerHolder.futureTrigger, triggerHolder.originalTrigger) ;
					}
				};
				
				// The entry matching futureTrigger is preselected; refreshTriggerDisplay moves
				// this selection after each change.
				recursivityAdapter.setSelectedItem(RecursivityWrapperEnum.wrap(triggerHolder.futureTrigger));
				recursivityFragment = RightListPanelContextFragment.newInstance(recursivityAdapter) ;
				recursivityFragment.show(fragmentManager, "RecursivityFragment");
			}
		};
	}


	private void changeCurrentRecursivity(RecursivityWrapperEnum item, final Trigger futureTrigger, final Trigger originalTrigger) {
		// The panel closes first, whichever branch follows.
		recursivityFragment.dismiss();
		
		// Every-X-weeks and every-X-days ask for a step. Step and recurrence are written only on
		// save, so a popup closed without saving leaves futureTrigger unchanged.
		if (RecursivityWrapperEnum.EveryXWeeks.equals(item) || RecursivityWrapperEnum.EveryXDays.equals(item)) {
			TriggerStepFragment stepFragment = TriggerStepFragment.newInstance(item, futureTrigger.step);
			// Final copies are taken for use inside the anonymous Runnable.
			final TriggerStepFragment triggerStepFragment = stepFragment ;
			final RecursivityWrapperEnum currentItem = item;
			final Trigger currentTrigger = futureTrigger;
			triggerStepFragment.setOnSaveAction(new Runnable() {
				@Override
				public void run() {
					currentTrigger.step=triggerStepFragment.getStep() ;
					currentTrigger.recursivity=currentItem.recursivity ;
					refreshTriggerDisplay(currentTrigger, originalTrigger);
				}
			});
			triggerStepFragment.show(fragmentManager, "stepFragment") ;
		} else if (RecursivityWrapperEnum.Custom.equals(item)) {
			// Custom opens the weekday picker with the current step and days; step, recurrence and
			// days are all written on save.
			TriggerWeekDaysFragment triggerWeekDaysFragment = TriggerWeekDaysFragment.newInstance(futureTrigger.step, futureTrigger.daysEnabled) ;
			final TriggerWeekDaysFragment triggerWeekDaysFragmentBis = triggerWeekDaysFragment ;
			final RecursivityWrapperEnum currentItem = item;
			final Trigger currentTrigger = futureTrigger;
			triggerWeekDaysFragmentBis.setOnSaveAction(new Runnable() {
				@Override
				public void run() {
					currentTrigger.step=triggerWeekDaysFragmentBis.getStep() ;
					currentTrigger.recursivity=currentItem.recursivity ;
					currentTrigger.daysEnabled=triggerWeekDaysFragmentBis.getDaysEnabled() ;
					refreshTriggerDisplay(currentTrigger, originalTrigger);
				}
			});
			triggerWeekDaysFragmentBis.show(fragmentManager, "recursivityFragment") ;
		} else {
			// The other recurrences take effect at once, with step reset to 1.
			futureTrigger.step=1 ;
			futureTrigger.recursivity=item.recursivity ;
			refreshTriggerDisplay(futureTrigger, originalTrigger);
		}
	}


	private void refreshTriggerDisplay(
			final Trigger futureTrigger, final Trigger originalTrigger) {
		
		// Formats use the locale of the resources' configuration. The short format is the base for
		// the seven-size layout's format below.
		java.text.DateFormat shortDateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, resources.getConfiguration().locale);
		// The middle format puts the abbreviated weekday before the short date pattern, for the
		// narrower seven-size layout.
		DateFormat middleDateFormat = new SimpleDateFormat("EEE "+((SimpleDateFormat)shortDateFormat).toPattern());
		
		RecursivityWrapperEnum recursivityWrapperEnum = RecursivityWrapperEnum.wrap(futureTrigger) ;
		if (originalTrigger==null) {
			triggerHolder.triggerButton.setText(R.string.builtin_trigger_edition_add) ;
			triggerHolder.deleteButton.setEnabled(false) ;
		} else {
			// The label is built from futureTrigger, so it shows unsaved edits, and it needs a
			// non-null beginDate.
			triggerHolder.triggerButton.setText(String.format("%s, %s %s", recursivityWrapperEnum.getName(resources, futureTrigger.step, futureTrigger.daysEnabled), resources.getString(R.string.builtin_trigger_description_description_start_on), shortDateFormat.format(futureTrigger.beginDate.getTime()))) ;
			triggerHolder.deleteButton.setEnabled(true) ;
		}
		
		final java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL, resources.getConfiguration().locale);
		final java.text.DateFormat timeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, resources.getConfiguration().locale);
		
		// Monthly and yearly triggers show only a message in place of the start, time, recurrence
		// and end date controls.
		if (TriggerRecursivityEnum.EveryMonth.equals(futureTrigger.recursivity) || TriggerRecursivityEnum.EveryYear.equals(futureTrigger.recursivity) ) {
			triggerHolder.message.setVisibility(View.VISIBLE) ;
			triggerHolder.subView.setVisibility(View.GONE) ;
		} else {
			triggerHolder.message.setVisibility(View.GONE) ;
			triggerHolder.subView.setVisibility(View.VISIBLE) ;
			// On the seven-size builtin the shorter weekday-plus-short-date format is used; other
			// sizes get the full date.
			if (PlatformInfo.getBuiltinSize(context)==BuiltinSizeEnum.SEVEN) {
				triggerHolder.startDateButton.fill(R.drawable.builtin_bt_seq_calendar, middleDateFormat.format(futureTrigger.beginDate.getTime())) ;
			} else {
				triggerHolder.startDateButton.fill(R.drawable.builtin_bt_seq_calendar, dateFormat.format(futureTrigger.beginDate.getTime())) ;
			}
			displayStartTime(futureTrigger, timeFormat);
			
			triggerHolder.recursivity.setText(recursivityWrapperEnum.getNameForRecursivity(resources, futureTrigger.step, futureTrigger.daysEnabled)) ;
			// The recurrence adapter stays null until the recurrence list has been opened once.
			if (recursivityAdapter!=null) {
				recursivityAdapter.setSelectedItem(recursivityWrapperEnum) ;
			}
			// A one-day trigger has no end date, so its end date zone is hidden.
			if (TriggerRecursivityEnum.OneDay.equals(futureTrigger.recursivity)) {
				triggerHolder.endDateZone.setVisibility(View.GONE) ;
			} else {
				triggerHolder.endDateZone.setVisibility(View.VISIBLE) ;
			}
			
			if (futureTrigger.endDate==null) {
				// A null endDate is shown as never ending.
				triggerHolder.endDateButton.fill(R.drawable.builtin_bt_seq_calendar, R.string.builtin_trigger_edition_never_end) ;
			} else if (PlatformInfo.getBuiltinSize(context)==BuiltinSizeEnum.SEVEN) {
				triggerHolder.endDateButton.fill(R.drawable.builtin_bt_seq_calendar, middleDateFormat.format(futureTrigger.endDate.getTime())) ;
			} else {
				triggerHolder.endDateButton.fill(R.drawable.builtin_bt_seq_calendar, dateFormat.format(futureTrigger.endDate.getTime())) ;
			}
		}
		
		// Apply appears for any difference from originalTrigger. Cancel also needs an
		// originalTrigger, as it restores futureTrigger from it.
		applyVisible = !futureTrigger.hasSameContent(originalTrigger) ;
		cancelVisible = !futureTrigger.hasSameContent(originalTrigger) && originalTrigger!=null ;
		// The flags are kept for button1, but the buttons are shown now only when the trigger
		// editor frame is visible.
		apply.setVisibility(secondFrame.getVisibility()==View.VISIBLE && applyVisible ?View.VISIBLE:View.GONE);
		cancel.setVisibility(secondFrame.getVisibility()==View.VISIBLE && cancelVisible ?View.VISIBLE:View.GONE);
	}


	private void displayStartTime(final Trigger futureTrigger,
			final java.text.DateFormat timeFormat) {
		// Without an ephemeride mode the start time is read from beginDate. Otherwise the label
		// names sunrise, or sunset for any other mode, plus the offset.
		if (futureTrigger.ephemerideMode==null) {
			triggerHolder.startTimeButton.fill(R.drawable.builtin_bt_seq_clock, resources.getString(R.string.builtin_trigger_description_description_at)+" "+timeFormat.format(futureTrigger.beginDate.getTime())) ;
		} else {
			StringBuilder sb = new StringBuilder(resources.getString(R.string.builtin_trigger_description_description_at_2)).append(" ") ;
			if (futureTrigger.ephemerideMode==TriggerEphemerideModeEnum.Sunrise) {
				sb.append(resources.getString(R.string.builtin_trigger_description_sunrise)) ;
			} else {
				sb.append(resources.getString(R.string.builtin_trigger_description_sunset)) ;
			}
			if (futureTrigger.hourOffset!=0 || futureTrigger.minuteOffset!=0) {
				// The sign is printed before the hour. Example: hourOffset -1, minuteOffset 30
				// gives " -1:30", 2 with 0 gives " +2:00" and 0 with -30 gives " -0:30". A zero
				// offset adds no text at all.
				sb.append(" ").append(resources.getString(R.string.builtin_trigger_description_description_with_offset)).append(String.format(" %s%d:%02d", futureTrigger.hourOffset<0||futureTrigger.minuteOffset<0?"-":"+", Math.abs(futureTrigger.hourOffset), Math.abs(futureTrigger.minuteOffset)));
			}
			triggerHolder.startTimeButton.fill(R.drawable.builtin_bt_seq_clock, sb.toString()) ;
		}
	}


	private void showConfirmDeletionPopup(final Trigger originalTrigger) {
		        // The OK button deletes the trigger given at click time and then closes the popup;
		        // cancel only closes it.
		        final AbstractDomoveaDialogPopup popup = new ConfirmDeletionPopup(resources);
		 
		        popup.addButton(resources.getString(R.string.builtin_popup_ok), new BackgroundOnClickListener(new Runnable() {
					@Override
					public void run() {
						try {
							automationService.deleteTrigger(originalTrigger);
						} catch (NotConnectedException e) {
							Log.w(TAG, "NotConnected exception ignored", e);
						}
						// The popup closes after the delete call, also when a
						// NotConnectedException was caught and logged.
						popup.dismiss();
						
					}
				}));
		        popup.addButton(resources.getString(R.string.builtin_popup_cancel), new OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                        popup.dismiss();
		                }
		        });
		        popup.show(fragmentManager, "popup");
	}

	/**
	 * A public static class, as the support library adds no anonymous fragment.
	 */
	public static class ConfirmDeletionPopup extends AbstractDomoveaDialogPopup {
		/**
		 * Resources that getMessage reads from; null after a system re-creation, when onCreate
		 * dismisses the popup.
		 */
		private final Resources resources;

		public ConfirmDeletionPopup(Resources resources) {
			this.resources = resources;
		}

		/**
		 * For the system, which re-creates a shown popup (rotation, process restore) this way. The
		 * resources and the buttons are not kept, so onCreate closes the popup.
		 */
		public ConfirmDeletionPopup() {
			this.resources = null;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (resources == null) {
				dismiss();
			}
		}

		                @Override
		                protected String getTitle() {
		                        // An empty title is returned; the message carries the question.
		                        return "";
		                }
		                
		                @Override
		                protected String getMessage() {
		                        return resources.getString(R.string.builtin_sequence_trigger_remove_confirmation);
		                }
	}


	
	/**
	 * The trigger picker's adapter and panel are kept so a selection can update the adapter and
	 * dismiss the panel.
	 */
	private TriggerAdapter<TriggerWrapper> triggersAdapter ;
	private RightListPanelContextFragment triggersFragment ;
	/**
	 * The recurrence adapter is kept so refreshTriggerDisplay can move its selection; the panel is
	 * kept so a choice can dismiss it.
	 */
	private RightListViewAdapter<RecursivityWrapperEnum> recursivityAdapter ;
	private RightListPanelContextFragment recursivityFragment ;
	/**
	 * Set by prepareTriggerPart; while it is null, status updates do not reload triggers.
	 */
	private TriggerPartViewHolder triggerHolder ;
	/**
	 * Last apply and cancel visibility computed by refreshTriggerDisplay, read when button1 opens
	 * the trigger editor; both start false.
	 */
	private boolean applyVisible = false ;
	private boolean cancelVisible ;
	
	/**
	 * Views of the trigger editor plus the two triggers it works on. futureTrigger is always the
	 * one being edited. originalTrigger is null when the edited trigger does not exist on the
	 * service yet.
	 */
	private class TriggerPartViewHolder {
		public View mainView;
		public DomoHorizontalTextButton endDateButton;
		public DomoHorizontalTextButton startDateButton;
		public DomoHorizontalTextButton startTimeButton;
		public DomoImageButton deleteButton ;
		public DomoButton triggerButton ;
		public Trigger futureTrigger ;
		public Trigger originalTrigger ;
		public View endDateZone;
		public DomoButton recursivity;
		public View subView ;
		public View message;
		}
	
	/**
	 * Views of the detail command part that follow the sequence status.
	 */
	private class CommandPartViewHolder {
		/**
		 * Filled in layout order from occurence_1 to occurence_4; ids missing from the layout are
		 * skipped, so the list may hold fewer than four buttons.
		 */
		public List<SequenceOccurrenceButton> occurences = new ArrayList<SequenceOccurrenceButton>();
		/**
		 * Null when the layout has no auto/manual toggle.
		 */
		public ToggleButton autoManuButton;
	}
	
	@Override
	protected void prepareCommandForDetail(View componentRoot,
			ViewStub commandStub) {
		commandStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_sequence_commandpart);
		View inflated = commandStub.inflate() ;
		UIButtonCommandConf button1 = sequenceViewBuilderHelper.getStartCommand() ;
		DomoHorizontalTextButton startN = (DomoHorizontalTextButton) inflated.findViewById(R.id.button_1) ;
		startN.fill(button1.getImageResource(), button1.getText()) ;
		button1.bindCommand(startN);
		// launch turns into pause while the sequence runs, as on the ribbon
		button1.bindStatusFeedback(startN, startN.getImage(), startN.getText(), true, dataObject);
		UIButtonCommandConf button2 = sequenceViewBuilderHelper.getStopCommand() ;
		DomoHorizontalTextButton stopN = (DomoHorizontalTextButton) inflated.findViewById(R.id.button_2) ;
		stopN.fill(button2.getImageResource(), button2.getText()) ;
		button2.bindCommand(stopN);
		
		final CommandPartViewHolder commandPartViewHolder = new CommandPartViewHolder();
		commandPartViewHolder.autoManuButton = (ToggleButton)inflated.findViewById(R.id.button_auto_manu);
		// The toggle is optional, so its listener and status handling run only when the layout has
		// one.
		if (commandPartViewHolder.autoManuButton!=null){
			commandPartViewHolder.autoManuButton.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
				@Override
				public void run() {
					// The new checked state is read when the runnable runs: checked switches the
					// sequence to auto, unchecked to manual.
					if ( commandPartViewHolder.autoManuButton.isChecked() ) {
						CommandSequence.switchToAuto(commandService, BaseIdentifier.parse((DataObject) dataObject)) ;
					} else {
						CommandSequence.switchToManual(commandService, BaseIdentifier.parse((DataObject) dataObject)) ;
					}
				}
			})) ;
		}
		
		// occurrence buttons are looked up by their resource name: occurence_1 .. occurence_4
		for (int i = 1 ; i<5;i++) {
			String id = "occurence_"+i;
			// Each id is resolved by name, so the layout can vary its number of occurrence buttons
			// without code changes.
			int idNum = resources.getIdentifier(id, "id", context.getPackageName());
			View v = inflated.findViewById(idNum) ;
			if ( v != null ) {
				commandPartViewHolder.occurences.add((SequenceOccurrenceButton) v);
			}
		}
		
		StatusHandlerPattern<StatusSequence, CommandPartViewHolder, BaseIdentifier> statusHandlerPattern = new StatusHandlerPattern<StatusSequence, CommandPartViewHolder, BaseIdentifier>() {
			
			@Override
			protected void handleStatus(CommandPartViewHolder holder, StatusSequence status) {
				// The toggle follows the mode: AUTO checks it, MANU unchecks it, and any other
				// mode hides it.
				if(commandPartViewHolder.autoManuButton!=null){
					if(SequenceModeEnum.AUTO.equals(status.mode)){
						holder.autoManuButton.setVisibility(View.VISIBLE);
						holder.autoManuButton.setChecked(true);
					}else if (SequenceModeEnum.MANU.equals(status.mode)){
						holder.autoManuButton.setVisibility(View.VISIBLE);
						holder.autoManuButton.setChecked(false);
					}else {
						holder.autoManuButton.setVisibility(View.GONE);
					}
				}
				// Occurrences are shown only in AUTO mode with a non-empty list; otherwise every
				// button becomes INVISIBLE and keeps its space.
				if (status==null || status.occurenceList==null || status.occurenceList.isEmpty() || !SequenceModeEnum.AUTO.equals(status.mode)) {
					for (SequenceOccurrenceButton occurrenceButton : holder.occurences) {
						occurrenceButton.setVisibility(View.INVISIBLE);
					}
				} else {
					fillOccurencesTable(holder, status) ;					
				}
				// Each status update reloads the triggers. The reload replaces futureTrigger and
				// originalTrigger, so edits not yet applied are overwritten.
				if (triggerHolder!=null)
					refreshTrigger();
			}
			
			@Override
			protected void handleHolderRecycling(CommandPartViewHolder holder) {
				// No cool-down action required
			}
			
			@Override
			protected void handleDefaultStatus(CommandPartViewHolder holder) {
				for (SequenceOccurrenceButton occurrenceButton : holder.occurences) {
					occurrenceButton.setVisibility(View.INVISIBLE);
				}
			}
		} ;
		// Bound to the same sequence identifier as the ribbon line, with the toggle, which may be
		// null, as the view.
		statusHandlerPattern.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), commandPartViewHolder.autoManuButton, commandPartViewHolder);
	}


	/**
	 * Fills min(buttons, occurrences) buttons and hides the rest. Each edit is bounded by its
	 * neighbours, the last shown button too when more occurrences exist.
	 * Example: with 4 buttons and 6 occurrences, index 3 is bounded by indexes 2 and 4.
	 */
	private void fillOccurencesTable(CommandPartViewHolder commandPartViewHolder, StatusSequence status) {
		int buttonsCount = commandPartViewHolder.occurences.size() ;
		int i = 0 ;
		while (i<buttonsCount && i<status.occurenceList.size()) {
			final SequenceOccurence sequenceOccurence = status.occurenceList.get(i);
			final SequenceOccurence previousOccurence = (i>0)?status.occurenceList.get(i-1):null;
			final SequenceOccurence nextOccurence = (i<status.occurenceList.size()-1)?status.occurenceList.get(i+1):null;
			// The neighbours are null at the ends of the list, and the helper computes each bound
			// from the occurrence and its neighbour.
			final Date minDate = SequenceViewBuilderHelper.computeMinimumAcceptableDate(sequenceOccurence, previousOccurence);
			final Date maxDate = SequenceViewBuilderHelper.computeMaximumAcceptableDate(sequenceOccurence, nextOccurence) ;
			SequenceOccurrenceButton occurenceButton = commandPartViewHolder.occurences.get(i);
			int icon = 0;
			// A skipped occurrence gets the skip icon even when it is also changed; changed ones
			// get the shift icon, and all others the edit icon.
			if(sequenceOccurence.skipped){
				icon = R.drawable.builtin_skip_next_sequence_icon_path_style ;
			}else if(sequenceOccurence.changed){
				icon = R.drawable.builtin_shift_sequence_icon_path_style ;
				}else{
					icon = R.drawable.builtin_command_edit ;
				}
			occurenceButton.fill(icon, SequenceViewBuilderHelper.getOccurenceFormattedDate(sequenceOccurence.scheduledDate, resources, false)) ;
			occurenceButton.setVisibility(View.VISIBLE) ;
			occurenceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The edit popup gets this occurrence with the bounds computed above, passed
					// as milliseconds.
					SequenceEditCommandFragment.newInstance(dataObject, sequenceOccurence, minDate.getTime(), maxDate.getTime()).show(fragmentManager, "sequenceEdit");
				}
			});
			i++ ;
		}
		// Buttons beyond the occurrence count are hidden, so a shorter list leaves no stale dates.
		while (i<buttonsCount) {
			SequenceOccurrenceButton button = commandPartViewHolder.occurences.get(i);
			button.setVisibility(View.INVISIBLE) ;
			i++;
		}
	}
	
	/**
	 *  Avoid the detail view from the super class to be displayed.
	 */
	@Override
	protected void prepareCommandBisForDetail(ViewStub commandParentContainerStub) {
		// Nothing to do
	}
}
