/*
 * Builds the command buttons and the status part of a sequence cell, plus date helpers for editing
 * occurrences. The status handler made in prepareStatePartForCellView stores the first occurrence
 * and its latest allowed time in nextOccurence and followingOccurenceTime. The edit command reads
 * those fields when clicked, so it does nothing until a status with occurrences has arrived. The
 * start/pause and edit buttons take their text, image and action from each StatusSequence. Stop,
 * start, pause and the mode switches send CommandSequence commands with the identifier parsed from
 * dataObject.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusSequence;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.BackgroundOnClickListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.ButtonStateFromStatus;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIClickableButtonWithStateCommandConf;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SequenceViewBuilderHelper
{

	/**
	 * Views of the state part; mode is looked up only in the small layout and stays null in the
	 * big one, and toggle is null when the layout has no such button.
	 */
	public static class StatusPartViewHolder {
		public ImageView status;
		public ImageView mode;
		public View startStopPart;
		public ToggleButton toggle;
	}

	public static class DetailPartCellViewHolder {

		public View background;
		public TextView text1;		
		public TextView text2;

		public ImageView image2;

		public TextView date;
		public TextView time;

		public TextView status;

		public ImageButton button1;
		public ImageButton button2;

		public boolean selected;
	}
	private final CommandService commandService;
	private final DataObject dataObject;
	private final Resources resources;
	private final StatusService statusService;
	private final ResourceService resourceService;
	private final StatusSubsetListenerImpl statusListener;
	private final FragmentManager fragmentManager;
	private InAppBitmapWorker imageWorker;
	private Context context;

	private SequenceEditCommandFragment editFragment;
	/**
	 * Upper bound in epoch milliseconds handed to the edit dialog; the status handler writes it
	 * together with nextOccurence.
	 */
	private long followingOccurenceTime;
	private SequenceOccurence nextOccurence;

	public SequenceViewBuilderHelper(DataObject dataObject, CommandService commandService, Resources resources, StatusService statusService, ResourceService resourceService, StatusSubsetListenerImpl statusListener, FragmentManager fragmentManager, InAppBitmapWorker imageWorker, Context context) {
		this.commandService = commandService;
		this.dataObject = dataObject;
		this.resources = resources;
		this.statusService = statusService;
		this.resourceService = resourceService;
		this.statusListener = statusListener;
		this.fragmentManager = fragmentManager;
		this.imageWorker = imageWorker;
		this.context = context;
	}

	/**
	 * The stop button has a fixed image and text that do not follow the status.
	 */
	public UIButtonCommandConf getStopCommand() {
		return new UIClickableButtonCommandConf(R.drawable.builtin_command_stop2, resources.getString(R.string.builtin_sequence_action_stop), new Runnable() {

			@Override
			public void run() {
				CommandSequence.stop(commandService, BaseIdentifier.parse(dataObject));
			}
		});
	}

	public UIClickableButtonWithStateCommandConf getEditCommand() {
		final Runnable command = new Runnable() {
			@Override
			public void run() {
				// Without a received occurrence the click is ignored.
				if(nextOccurence != null) {
					editFragment = SequenceEditCommandFragment.newInstance((Sequence) dataObject, nextOccurence, new Date().getTime(), followingOccurenceTime);
					editFragment.show(fragmentManager, "sequenceEdit");
				}
			}
		};
		return new UIClickableButtonWithStateCommandConf<>(R.drawable.builtin_command_edit, resources.getString(R.string.builtin_edit_settings), command, new ButtonStateFromStatus<StatusSequence>() {
			@Override
			public String getTextFromStatus(StatusSequence status) {
				return resources.getString(R.string.builtin_edit_settings);
			}

			@Override
			public int getImageResourceFromStatus(StatusSequence status) {
				// The icon follows the first occurrence: skipped wins over changed, and a null or
				// empty list falls back to the plain edit icon.
				if(status.occurenceList != null && !status.occurenceList.isEmpty()) {
					SequenceOccurence first = status.occurenceList.get(0);
					if(first.skipped) {
						return R.drawable.builtin_skip_next_sequence_icon_path_style;
					} else if(first.changed) {
						return R.drawable.builtin_shift_sequence_icon_path_style;
					}
				}
				return R.drawable.builtin_command_edit;
			}

			@Override
			public Runnable getCommandFromStatus(StatusSequence status) {
				return command;
			};

			public boolean isEnableFromStatus(StatusSequence status) {
				return true;
			};
		}, statusService, statusListener);
	}

	/**
	 * One button that alternates between start and pause.
	 */
	public UIButtonCommandConf getStartCommand() {
		final Runnable startCommand = new Runnable() {

			@Override
			public void run() {
				CommandSequence.start(commandService, BaseIdentifier.parse(dataObject));
			}
		};
		final Runnable pauseCommand = new Runnable() {

			@Override
			public void run() {
				CommandSequence.pause(commandService, BaseIdentifier.parse(dataObject));
			}
		};
		return new UIClickableButtonWithStateCommandConf<>(R.drawable.builtin_command_play, resources.getString(R.string.builtin_sequence_action_launch), startCommand, new ButtonStateFromStatus<StatusSequence>() {

			@Override
			public String getTextFromStatus(StatusSequence status) {
				// RUNNING shows pause; any other value, including a null status.status, shows
				// launch, because equals is called on the constant.
				return SequenceStatusEnum.RUNNING.equals(status.status) ? resources.getString(R.string.builtin_sequence_action_pause) : resources.getString(R.string.builtin_sequence_action_launch);
			}

			@Override
			public int getImageResourceFromStatus(StatusSequence status) {
				return SequenceStatusEnum.RUNNING.equals(status.status) ? R.drawable.builtin_command_pause : R.drawable.builtin_command_play;
			}

			@Override
			public Runnable getCommandFromStatus(StatusSequence status) {
				return SequenceStatusEnum.RUNNING.equals(status.status) ? pauseCommand : startCommand;
			}

			public boolean isEnableFromStatus(StatusSequence status) {
				return true;
			}
			;
		}, statusService, statusListener);
	}

	/**
	 * A ViewStub can be inflated only once, so this is called once per cell stub.
	 */
	public View prepareStatePartForCellView(ViewStub viewStub, final boolean isBigStatePart) {
		if(isBigStatePart) {
			viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_sequence_big_statepart);
		} else {
			viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_sequence_small_statepart);
		}
		View v = viewStub.inflate();
		final StatusPartViewHolder holder = new StatusPartViewHolder();

		holder.status = (ImageView) v.findViewById(R.id.status);
		// The big layout has no mode icon; handleStatus checks isBigStatePart before touching
		// holder.mode.
		if(!isBigStatePart) {
			holder.mode = (ImageView) v.findViewById(R.id.mode);
		}

		//automatic/manual button
		holder.toggle = (ToggleButton) v.findViewById(R.id.button_auto_manu);
		if(holder.toggle != null) {
			holder.toggle.setOnClickListener(new BackgroundOnClickListener(new Runnable() {
				@Override
				public void run() {
					// ToggleButton flips its checked state before the click listener runs, so
					// checked here is the new state, and checked means auto.
					if(holder.toggle.isChecked()) {
						CommandSequence.switchToAuto(commandService, BaseIdentifier.parse(dataObject));
					} else {
						CommandSequence.switchToManual(commandService, BaseIdentifier.parse(dataObject));
					}
				}
			}));
		}
		
		StatusHandlerPattern<StatusSequence, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusSequence, StatusPartViewHolder, BaseIdentifier>() {
			
			// The running and paused drawables are picked once, from the layout size.
			private int runningResourceId = isBigStatePart ? R.drawable.builtin_state_seq_play_big : R.drawable.builtin_state_seq_play;
			private int pauseResourceId = isBigStatePart ? R.drawable.builtin_state_seq_pause_big : R.drawable.builtin_state_seq_pause;

			@Override
			protected void handleHolderRecycling(StatusPartViewHolder holder) {}

			@Override
			protected void handleStatus(StatusPartViewHolder holder, StatusSequence status) {
				if(status == null) {
					return;
				}
				// A null or empty list leaves nextOccurence and followingOccurenceTime at their
				// previous values. With two or more occurrences the second one caps the bound.
				if(status.occurenceList != null && !status.occurenceList.isEmpty()) {
					nextOccurence = status.occurenceList.get(0);
					if(status.occurenceList.size() >= 2) {
						followingOccurenceTime = computeMaximumAcceptableDate(status.occurenceList.get(0), status.occurenceList.get(1)).getTime();
					} else {
						followingOccurenceTime = computeMaximumAcceptableDate(status.occurenceList.get(0), null).getTime();
					}
				} 
				if(status.status != null) {

					Animation alphaAnim = AnimationUtils.loadAnimation(holder.status.getContext(), R.anim.alpha_anim);

					// RUNNING and PAUSED show an animated icon. The other known states hide it as
					// INVISIBLE, so its space is kept. Any other value throws.
					switch (status.status) {
					case RUNNING:						
						smoothLoadImage(imageWorker, runningResourceId, holder.status);
						holder.status.startAnimation(alphaAnim);
						holder.status.setVisibility(View.VISIBLE);
						break;
					case PAUSED:						
						smoothLoadImage(imageWorker, pauseResourceId, holder.status);
						holder.status.startAnimation(alphaAnim);
						holder.status.setVisibility(View.VISIBLE);
						break;
					case FINISHED:
					case IDLE:
					case ON_TRANSITION:
					case WAITING:
						holder.status.clearAnimation();
						holder.status.setVisibility(View.INVISIBLE);
						break;
					default:
						throw new IllegalStateException("Unhandled sequence state : " + status.status);

					}
				}
				if(!isBigStatePart) {
					if(SequenceModeEnum.AUTO.equals(status.mode)) {
						smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_sec_auto, holder.mode);
						holder.mode.setVisibility(View.VISIBLE);
					} else if(SequenceModeEnum.MANU.equals(status.mode)) {
						smoothLoadImage(imageWorker, R.drawable.builtin_stateindication_sec_manu, holder.mode);
						holder.mode.setVisibility(View.VISIBLE);
					} else {
						// A null or unknown mode removes the icon entirely.
						holder.mode.setVisibility(View.GONE);
					}
				}
				if(holder.toggle != null) {
					if(SequenceModeEnum.AUTO.equals(status.mode)) {
						holder.toggle.setVisibility(View.VISIBLE);
						// setChecked does not fire the click listener, so mirroring the status
						// here sends no command.
						holder.toggle.setChecked(true);
					} else if(SequenceModeEnum.MANU.equals(status.mode)) {
						holder.toggle.setVisibility(View.VISIBLE);
						holder.toggle.setChecked(false);
					} else {
						holder.toggle.setVisibility(View.GONE);
					}
				}
			}

			@Override
			protected void handleDefaultStatus(StatusPartViewHolder holder) {
				// Only the animation is stopped; visibility stays as the last status left it.
				holder.status.clearAnimation();
			}
		};
		statusHandler.bind(statusService, statusListener, BaseIdentifier.parse(dataObject), holder.status, holder);
		return v;
	}

	/**
	 * The day part is the today or tomorrow string, or else a locale date in short or long form.
	 * The time is always "H:mm". For example, a today occurrence at 7:05 gives "Today\n 7:05",
	 * with the today string as the resource has it.
	 */
	public static String getOccurenceFormattedDate(Calendar nextOccurenceDate, Resources resource, boolean isShortFormat) {

		String day;

		if(DateHelper.isToday(nextOccurenceDate)) {
			day = resource.getString(R.string.builtin_day_today);
		} else if(DateHelper.isTomorrow(nextOccurenceDate)) {
			day = resource.getString(R.string.builtin_day_tomorrow);
		} else {
			if(isShortFormat) {
				day = DateFormat.getDateInstance(DateFormat.SHORT, resource.getConfiguration().locale).format(nextOccurenceDate.getTime());
			} else {
				// abbreviated day of week followed by the medium date without its year part
				String patternWeekMedium = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, resource.getConfiguration().locale)).toPattern();
				String patternWeekLong = ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.FULL,resource.getConfiguration().locale)).toPattern();
				// A full pattern with a comma means the weekday is joined with ", " and the medium
				// pattern is cut at its last comma or period. For example, "MMM d, y" becomes
				// "EEE, MMM d".
				if(patternWeekLong.contains(",")) {
					String dayOfWeek = new SimpleDateFormat("EEE, ").toLocalizedPattern();
					String day1 = patternWeekMedium.substring(0, Math.max(patternWeekMedium.lastIndexOf(","), patternWeekMedium.lastIndexOf(".")));
					patternWeekMedium = dayOfWeek + day1;
					day = new SimpleDateFormat(patternWeekMedium).format(nextOccurenceDate.getTime());
				} else {
					// Otherwise the weekday is joined with a space and the medium pattern is cut
					// at its last space, if it has one. For example, "d MMM y" becomes "EEE d MMM".
					String dayOfWeek = new SimpleDateFormat("EEE ").toLocalizedPattern();
					int lastSpace = patternWeekMedium.lastIndexOf(" ");
					String day1 = lastSpace < 0 ? patternWeekMedium : patternWeekMedium.substring(0, lastSpace);
					patternWeekMedium = dayOfWeek + day1;
					day = new SimpleDateFormat(patternWeekMedium).format(nextOccurenceDate.getTime());
				}
			}
		}

		// A 24-hour clock without a leading zero on the hour, so 7:05 rather than 07:05.
		String time = new SimpleDateFormat("H:mm").format(nextOccurenceDate.getTime());
		return String.format("%s\n %s", day, time);
	}

	/**
	 * The latest time is the original date plus 86400000 ms (24 h), capped at the next
	 * occurrence's scheduled date if that is earlier. For example, original Mon 10:00 and next Tue
	 * 08:00 give Tue 08:00; with no next occurrence the result is Tue 10:00.
	 */
	public static Date computeMaximumAcceptableDate(SequenceOccurence sequenceOccurence, SequenceOccurence nextOccurence) {
		Date maxDate = new Date(sequenceOccurence.originalDate.getTimeInMillis() + 86400000);
		if(nextOccurence != null && maxDate.after(nextOccurence.scheduledDate.getTime())) {
			maxDate = nextOccurence.scheduledDate.getTime();
		}
		return maxDate;
	}

	/**
	 * Steps: original date minus 24 h, raised to the previous occurrence's scheduled date if
	 * later, then raised to now. For example, original Mon 10:00, previous Sun 18:00 and now Sun
	 * 20:00 go Sun 10:00 → Sun 18:00 → Sun 20:00.
	 */
	public static Date computeMinimumAcceptableDate(SequenceOccurence sequenceOccurence, SequenceOccurence previousOccurence) {
		Date minDate = new Date(sequenceOccurence.originalDate.getTimeInMillis() - 86400000);

		if(previousOccurence != null && minDate.before(previousOccurence.scheduledDate.getTime())) {
			minDate = previousOccurence.scheduledDate.getTime();
		}

		Date now = new Date();
		if(minDate.before(now)) {
			minDate = now;
		}
		return minDate;
	}



}
