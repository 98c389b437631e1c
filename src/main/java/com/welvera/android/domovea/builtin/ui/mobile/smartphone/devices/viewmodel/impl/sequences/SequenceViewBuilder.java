/*
 * Builds the smartphone list cell and detail screen for a sequence. prepareCellPartForCellView
 * fills the name, description and icon, then prepareStatePartForCellView binds a
 * StatusHandlerPattern whose callbacks rewrite those same cell widgets from each StatusSequence.
 * Each inflatable part follows the same pattern: a ViewStub is inflated once and its child views
 * are cached in a holder stored as the view's tag, while an already inflated view is reused
 * through that tag. The expandable command part and the detail part are delegated to
 * SequenceViewBuilderHelper, built in the constructor from the same data object and services.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.sequences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandSequence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceModeEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusSequence;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.impl.sequence.SequenceViewBuilderHelper;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.DataObjectViewBuilderTypeEnum;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.devices.viewmodel.impl.abstr.ResourceDataObjectViewBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implémentation smartphone de la vue d'une sequence<br>
 * Mobile FrontOffice UI<br>
 * See {@link Sequence}
 * 
 */
public class SequenceViewBuilder extends ResourceDataObjectViewBuilder<Sequence> {

	static final String TAG = SequenceViewBuilder.class.getSimpleName();

	/**
	 * Parses the identifier from dataObject on every run instead of caching it, so the command
	 * always targets the sequence this builder currently holds.
	 */
	private Runnable launchCommand = new Runnable() {
		@Override
		public void run() {
			CommandSequence.start(commandService, BaseIdentifier.parse(dataObject));
		}
	};
	private Runnable pauseCommand = new Runnable() {
		@Override
		public void run() {
			CommandSequence.pause(commandService, BaseIdentifier.parse(dataObject));
		}
	};

	private final SequenceViewBuilderHelper sequenceViewBuilderHelper;

	public SequenceViewBuilder(final Sequence dataObject, final ViewBuilderArgs viewBuilderArgs) {
		super(dataObject, viewBuilderArgs);
		// The helper receives the same data object and services as this builder; it renders the
		// expandable command part and the detail part.
		sequenceViewBuilderHelper = new SequenceViewBuilderHelper(dataObject, commandService, resources, statusService,
				resourceService, statusListener, fragmentManager);
	}

	protected int getImageRessource() {
		return R.drawable.l0_b_e_000_1;
	}

	@Override
	protected boolean hasExpandablePart() {
		return true;
	}

	@Override
	public int getViewModelType() {
		return DataObjectViewBuilderTypeEnum.SEQUENCE_VIEWMODEL_TYPE;
	}

	@Override
	protected View prepareCellPartForCellView(final View convertView) {

		// The list cell renders the state part with isForDetailView false, so the AUTO/MANU mode
		// image is managed there.
		return prepareCellPartForCellView(convertView, true, false);
	}

	@Override
	protected View prepareCellPartForDetailView(final ViewStub convertView) {

		// The detail view also renders the state part, but with isForDetailView true, so the mode
		// image is left untouched and only the texts are updated.
		return prepareCellPartForCellView(convertView, true, true);
	}

	/**
	 * Shared by both the cell and the detail variants; the flags choose whether a status handler
	 * is bound and whether the mode image is driven by status.
	 */
	protected final View prepareCellPartForCellView(final View convertView, final boolean renderStatePart,
			final boolean isForDetailView) {

		View sequenceCellPartView;
		CellPartViewHolder cellPartViewHolder;

		// A ViewStub means first use: inflate the basic cell layout, look up each child once and
		// keep them in a holder stored as the tag. Any other view is a recycled cell whose tag
		// already holds that holder.
		if (convertView instanceof ViewStub) {

			((ViewStub) convertView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_sequence_basic_cellpart);
			sequenceCellPartView = ((ViewStub) convertView).inflate();
			cellPartViewHolder = new CellPartViewHolder();
			cellPartViewHolder.deviceName = (TextView) sequenceCellPartView.findViewById(R.id.device_name);
			cellPartViewHolder.deviceDescription = (TextView) sequenceCellPartView.findViewById(R.id.device_description);
			cellPartViewHolder.image = (ImageView) sequenceCellPartView.findViewById(R.id.image);
			cellPartViewHolder.statePart = sequenceCellPartView.findViewById(R.id.state_part);
			cellPartViewHolder.deviceOptDescription = (TextView) sequenceCellPartView.findViewById(R.id.device_optional_description);
			cellPartViewHolder.sequenceState = (TextView) sequenceCellPartView.findViewById(R.id.sequence_state);
			cellPartViewHolder.sequenceState2 = (TextView) sequenceCellPartView.findViewById(R.id.sequence_state2);
			sequenceCellPartView.setTag(cellPartViewHolder);

		} else {

			sequenceCellPartView = convertView;
			cellPartViewHolder = (CellPartViewHolder) sequenceCellPartView.getTag();
		}

		// Libelle
		cellPartViewHolder.deviceName.setText(dataObject.objectName);

		// Description
		cellPartViewHolder.deviceDescription.setText(getDescription());
		// Clears the optional line and both state lines because a recycled cell may still show
		// text from another sequence; the status handler refills them when a status is handled.
		cellPartViewHolder.deviceOptDescription.setText("");
		cellPartViewHolder.sequenceState.setText("");
		cellPartViewHolder.sequenceState2.setText("");

		// Icone
		loadDataObjectIcon(cellPartViewHolder.image);

		if (renderStatePart) {
			final View state = prepareStatePartForCellView(cellPartViewHolder.statePart, cellPartViewHolder, isForDetailView);
			// Inflating a ViewStub replaces it in the hierarchy, so the holder must point at the
			// inflated state view; a recycled cell then passes a normal view and takes the reuse
			// branch.
			if (state != null) {
				cellPartViewHolder.statePart = state;
			}
		}

		return sequenceCellPartView;
	}

	@Override
	protected View prepareExpandablePartForCellView(final View expandablePartView) {

		// The expandable part is a two-button command layout built entirely by the helper.
		return sequenceViewBuilderHelper.prepareCommandPart(expandablePartView, R.layout.mobile_smartphone_devices_viewmodel_impl_sequence_2buttons);
	}

	protected View prepareStatePartForCellView(final View statePartView, final CellPartViewHolder cellPartViewHolder,
			final boolean isForDetailView) {

		View sequenceStatePartView;
		StatusPartViewHolder statusPartViewHolder;

		// Same inflate-once or reuse-by-tag pattern as the cell part, with a holder that caches
		// only the status image.
		if (statePartView instanceof ViewStub) {

			((ViewStub) statePartView).setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_sequence_statepart);
			sequenceStatePartView = ((ViewStub) statePartView).inflate();
			statusPartViewHolder = new StatusPartViewHolder();
			statusPartViewHolder.status = (ImageView) sequenceStatePartView.findViewById(R.id.status);
			sequenceStatePartView.setTag(statusPartViewHolder);

		} else {

			sequenceStatePartView = statePartView;
			statusPartViewHolder = (StatusPartViewHolder) sequenceStatePartView.getTag();
		}

		// The anonymous handler can only capture final locals, and statusPartViewHolder is
		// assigned in two branches, so a final copy is taken.
		final StatusPartViewHolder statusHolder = statusPartViewHolder;

		final StatusHandlerPattern<StatusSequence, StatusPartViewHolder, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusSequence, StatusPartViewHolder, BaseIdentifier>() {

			@Override
			protected void handleHolderRecycling(final StatusPartViewHolder holder) {

				// Status image
				statusHolder.status.setVisibility(View.GONE);
				cellPartViewHolder.sequenceState.setVisibility(View.GONE);
				cellPartViewHolder.sequenceState2.setVisibility(View.GONE);

			}

			@Override
			protected void handleStatus(final StatusPartViewHolder holder, final StatusSequence newStatus) {

				// Status image
				if (!isForDetailView) {
					// Only in the list cell: AUTO shows the auto image, MANU the manual image, and
					// any other mode, including null, hides the image.
					if (SequenceModeEnum.AUTO.equals(newStatus.mode)) {
						smoothLoadImage(imageWorker, (R.drawable.buttons_sequences_state_seqauto), holder.status);
						statusHolder.status.setVisibility(View.VISIBLE);
					} else if (SequenceModeEnum.MANU.equals(newStatus.mode)) {
						smoothLoadImage(imageWorker, (R.drawable.buttons_sequences_state_seqmanu), holder.status);
						statusHolder.status.setVisibility(View.VISIBLE);
					} else {
						statusHolder.status.setVisibility(View.GONE);
					}
				}

				// With a next occurrence date in AUTO mode, the description line shows the
				// next-run label, the localized date, a newline, then the localized time, and the
				// normal description moves to the optional line. In every other case the
				// description is restored and the optional line is cleared.
				if (newStatus.getNextOccurenceDate() != null) {
					if (SequenceModeEnum.AUTO.equals(newStatus.mode)) {
						// Message date next occurrence
						final Context context = cellPartViewHolder.deviceDescription.getContext();
						final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
						final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
						final String message = context.getString(R.string.sequences_next_key) + dateFormat.format(newStatus.getNextOccurenceDate().getTime())
								+ '\n' + timeFormat.format(newStatus.getNextOccurenceDate().getTime());
						cellPartViewHolder.deviceDescription.setText(message);
						cellPartViewHolder.deviceOptDescription.setText(getDescription());
					} else {
						cellPartViewHolder.deviceDescription.setText(getDescription());
						cellPartViewHolder.deviceOptDescription.setText("");
					}
				} else {
					cellPartViewHolder.deviceDescription.setText(getDescription());
					cellPartViewHolder.deviceOptDescription.setText("");
				}

				// A null status leaves the state lines exactly as the recycling callback or the
				// previous update left them.
				if (newStatus.status != null) {
					displaySequenceStatus(cellPartViewHolder, newStatus);
				}
			}

			@Override
			protected void handleDefaultStatus(final StatusPartViewHolder holder) {
			}

			/**
			 * Affiche l'état en cours pour les séquences.
			 */
			private void displaySequenceStatus(final CellPartViewHolder holder, final StatusSequence status) {
				// Both lines are hidden first so that only the line chosen below ends up visible,
				// or neither for statuses other than RUNNING and PAUSED.
				holder.sequenceState2.setVisibility(View.GONE);
				holder.sequenceState.setVisibility(View.GONE);

				switch (status.status) {
				case RUNNING:
					// In AUTO mode with a non-empty occurrence list, the text goes on the second
					// state line because the description area already shows the next occurrence.
					// Otherwise it goes on the first line.
					if (status.occurenceList != null && !status.occurenceList.isEmpty() && SequenceModeEnum.AUTO.equals(status.mode)) {
						setVisibleText(holder.sequenceState2, R.string.sequences_running_key);
					} else {
						setVisibleText(holder.sequenceState, R.string.sequences_running_key);
					}
					break;
				case PAUSED:
					if (status.occurenceList != null && !status.occurenceList.isEmpty() && SequenceModeEnum.AUTO.equals(status.mode)) {
						setVisibleText(holder.sequenceState2, R.string.sequences_paused_key);
					} else {
						setVisibleText(holder.sequenceState, R.string.sequences_paused_key);
					}
					break;
				default:
					break;
				}
			}

			/**
			 * Affiche une vue textuelle avec la chaine d'id donnée.
			 */
			private void setVisibleText(final TextView textView, final int textId) {
				textView.setText(textId);
				textView.setVisibility(View.VISIBLE);
			}
		};

		// The identifier is parsed from the sequence and passed to bind together with the status
		// service and listener, so that status for this sequence reaches the callbacks above.
		final BaseIdentifier identifier = BaseIdentifier.parse(dataObject);

		statusHandler.bind(statusService, statusListener, identifier, statusPartViewHolder.status, statusPartViewHolder);

		return sequenceStatePartView;
	}

	@Override
	public View prepareDetailView(final LayoutInflater layoutInflater, final ViewStub convertView, final Runnable closeDetailCommand) {

		// The detail layout contains stubs for the cell, expandable and detail parts, and each is
		// filled by the matching prepare method.
		convertView.setLayoutResource(R.layout.mobile_smartphone_devices_viewmodel_impl_sequences_detailview);

		final View detailView = convertView.inflate();

		final ViewStub cellPartViewStub = (ViewStub) detailView.findViewById(R.id.cell_part);

		// CellPart
		View sequenceCellPartView = prepareCellPartForDetailView(cellPartViewStub);
		// If the detail-specific cell part returns null, the plain cell rendering is used as a
		// fallback.
		if (sequenceCellPartView == null) {
			sequenceCellPartView = prepareCellPartForCellView(cellPartViewStub);
		}

		final ViewStub expandablePartStub = (ViewStub) detailView.findViewById(R.id.expandable_part);

		// ExpandablePart
		View sequenceCellDefaultExpandablePartView = prepareExpandablePartForCellView(expandablePartStub);
		if (sequenceCellDefaultExpandablePartView == null) {
			sequenceCellDefaultExpandablePartView = prepareExpandablePartForDetailView(expandablePartStub);
		}

		// ExpandablePart
		final ViewStub sequenceLaunchStub = (ViewStub) detailView.findViewById(R.id.expandable_part);
		prepareExpandablePartForDetailView(sequenceLaunchStub);

		final ViewStub detailPartStub = (ViewStub) detailView.findViewById(R.id.detail_part);
		prepareDetailPartForDetailView(layoutInflater, detailPartStub);

		return detailView;
	}

	@Override
	protected View prepareDetailPartForDetailView(final LayoutInflater layoutInflater, final ViewStub convertView) {

		// The detail part, a list of per-occurrence cells, is built by the helper with the given
		// cell layout.
		return sequenceViewBuilderHelper.prepareDetailPartForDetailView(layoutInflater, convertView,
				R.layout.mobile_smartphone_devices_viewmodel_impl_sequence_detailpart_cell_viewmodel);
	}

	// ------------------------------------------------------

	public static class CellPartViewHolder {
		public TextView deviceName;
		public TextView deviceDescription;
		public ImageView image;
		/**
		 * Initially holds the state ViewStub; it is replaced by the inflated state view after the
		 * first render.
		 */
		public View statePart;
		public TextView deviceOptDescription;
		public TextView sequenceState;
		public TextView sequenceState2;
	}

	// ------------------------------------------------------

	public static class StatusPartViewHolder {
		public ImageView status;
	}

	// ------------------------------------------------------

	public static class ExpandablePartViewHolder {
		public View startStopPart;
		public ImageButton button1;
		public TextView text1;
		public ToggleButton toggleButton;
	}

	// ------------------------------------------------------

	public static class DetailPartViewHolder {
		public LinearLayout linearView;
		/**
		 * Starts empty for each new holder; one entry per detail cell.
		 */
		public List<DetailPartCellViewHolder> cellHolders = new ArrayList<SequenceViewBuilder.DetailPartCellViewHolder>();
	}

	// ------------------------------------------------------

	public static class DetailPartCellViewHolder {
		public TextView date;
		public TextView time;
		public TextView text1;
		public TextView status;
		public TextView text2;
		public ImageView image2;
		public ImageButton button1;
		public ImageButton button2;
		public View background;
		/**
		 * Per-cell selection flag kept with the cell's views.
		 */
		public boolean selected;
	}

}
