/*
 * Renders the dashboard tile for scheduled sequences. It shows up to three upcoming occurrences,
 * each with a date, time and sequence name, or a "no sequences" label when there are none. The
 * first call to prepareBodypartForComponentView inflates the stub and builds one holder for each
 * row from the lazily filled id arrays, then fills the rows. Later calls do nothing, so refreshes
 * go through updateModel, which swaps the model and redraws the rows. updateModel depends on that
 * first inflation, because occurencesHolder stays null until then.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.sequence;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.ImageTitleDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

import java.text.DateFormat;

/**
 * dashboard viewmodel builder for sequence objects
 */
public class SequenceDashboardComponentViewBuilder extends ImageTitleDashboardComponentViewBuilder {
    private static final String TAG = SequenceDashboardComponentViewBuilder.class.getSimpleName();
    /**
     * Sets the size of the three id arrays and the row holder array. updateNextSequences uses
     * indices 0 to 2 directly, so changing this value also requires changing that switch.
     */
    private static final int MAX_OCCURENCES=3;

    //-------------------------------------------------
    // Resources getter
    //-------------------------------------------------

    private static int[] resourcesOccurencesLayout=null;
    private static int[] resourcesOccurencesDateText=null;
    private static int[] resourcesOccurencesTitleText=null;

    /**
     * Filled on the first call and then reused. Index i gives the row layout id for row i, and the
     * same index in the other two getters gives that row's date and title ids.
     */
    public static int[] getResourcesOccurencesLayout() {
        if (resourcesOccurencesLayout == null) {
            resourcesOccurencesLayout = new int[MAX_OCCURENCES];
            resourcesOccurencesLayout[0]=R.id.next_occurence_date_layout_1;
            resourcesOccurencesLayout[1]=R.id.next_occurence_date_layout_2;
            resourcesOccurencesLayout[2]=R.id.next_occurence_date_layout_3;
        }
        return resourcesOccurencesLayout;
    }

    public static int[] getResourcesOccurencesDateText() {
        if (resourcesOccurencesDateText == null) {
            resourcesOccurencesDateText = new int[MAX_OCCURENCES];
            resourcesOccurencesDateText[0]=R.id.next_occurence_date_text_1;
            resourcesOccurencesDateText[1]=R.id.next_occurence_date_text_2;
            resourcesOccurencesDateText[2]=R.id.next_occurence_date_text_3;
        }
        return resourcesOccurencesDateText;
    }

    public static int[] getresourcesOccurencesTitleText() {
        if (resourcesOccurencesTitleText == null) {
            resourcesOccurencesTitleText = new int[MAX_OCCURENCES];
            resourcesOccurencesTitleText[0]=R.id.next_occurence_title_text_1;
            resourcesOccurencesTitleText[1]=R.id.next_occurence_title_text_2;
            resourcesOccurencesTitleText[2]=R.id.next_occurence_title_text_3;
        }
        return resourcesOccurencesTitleText;
    }

    //-------------------------------------------------
    // Constructor
    //-------------------------------------------------

    public SequenceDashboardComponentViewBuilder(DashboardSequenceModel model, ViewBuilderArgs args) {
        super(model, args);
        sequenceModel = model;
    }

    //-------------------------------------------------
    // Overriding
    //-------------------------------------------------


    public void updateModel(DashboardSequenceModel model) {
        // Redraws the rows that already exist for the new model without re-inflating anything.
        this.sequenceModel = model;
        updateNextSequences();
    }

    @Override
    protected int getCategoryImageId() {
        return R.drawable.buttons_dash_prog;
    }

    @Override
    protected int getCategoryTitleid() {
        return R.string.sequences_key;
    }

    @Override
    protected void prepareBodypartForComponentView(View bodyPartView) {
        // Only a stub is handled. An already inflated view leaves the rows as they are, and new
        // data is shown only through updateModel.
        if (bodyPartView instanceof ViewStub) {
            // very first usage
            ((ViewStub) bodyPartView).setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_sequencesstatepartviewmodel);
            bodyPartView = ((ViewStub) bodyPartView).inflate();
            occurencesHolder = new OccurencesHolder();
            occurencesHolder.noElementText = (TextView) bodyPartView.findViewById(R.id.no_sequences_text);
            occurencesHolder.occurenceListHolder = new OccurenceHolder[MAX_OCCURENCES];

            OccurenceHolder occurenceHolder ;
            // Row i is tied to the i-th id from each of the three getters.
            for (int occurenceIndex=0 ; occurenceIndex<MAX_OCCURENCES ; occurenceIndex++) {
                occurenceHolder = new OccurenceHolder();
                occurenceHolder.occurenceLayout = (LinearLayout) bodyPartView.findViewById(getResourcesOccurencesLayout()[occurenceIndex]);
                occurenceHolder.occurenceNextDateText = (TextView) bodyPartView.findViewById(getResourcesOccurencesDateText()[occurenceIndex]);
                occurenceHolder.occurenceTitleText = (TextView) bodyPartView.findViewById(getresourcesOccurencesTitleText()[occurenceIndex]);
                occurencesHolder.occurenceListHolder[occurenceIndex] = occurenceHolder;
            }

            // Fills the rows as soon as their holders exist, so the first display already shows
            // the model.
            updateNextSequences();
        }

    }



    //-------------------------------------------------
    // Private Transformers
    //-------------------------------------------------

    private void updateNextSequences() {
        // The row count depends only on the size of sequenceOccurences, and sequences is read at
        // the same indices. For example, a size of 2 hides the label, fills rows 0 and 1 and hides
        // row 2. A size of 5 fills only the first three rows. The sequences list must have at
        // least as many entries as the rows filled, or get(i) throws.
        switch (sequenceModel.sequenceOccurences.size()) {
            case 0:
                displayNoElementLabel(true);
                hideOccurenceView(0);
                hideOccurenceView(1);
                hideOccurenceView(2);
            break;
            case 1:
                displayNoElementLabel(false);
                updateOccurenceView(0,sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
                hideOccurenceView(1);
                hideOccurenceView(2);
            break;
            case 2:
                displayNoElementLabel(false);
                updateOccurenceView(0,sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
                updateOccurenceView(1,sequenceModel.sequences.get(1), sequenceModel.sequenceOccurences.get(1));
                hideOccurenceView(2);
            break;
            default:
                displayNoElementLabel(false);
                updateOccurenceView(0,sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
                updateOccurenceView(1,sequenceModel.sequences.get(1), sequenceModel.sequenceOccurences.get(1));
                updateOccurenceView(2,sequenceModel.sequences.get(2), sequenceModel.sequenceOccurences.get(2));
            break;
        }
    }

    private void updateOccurenceView(int index, Sequence sequence, SequenceOccurence occurence) {
        // A null occurrence hides its row instead of showing an empty one.
        if (occurence != null) {
            OccurenceHolder occurenceHolder = occurencesHolder.occurenceListHolder[index];
            occurenceHolder.occurenceLayout.setVisibility(View.VISIBLE);
            occurenceHolder.occurenceTitleText.setVisibility(View.VISIBLE);
            Context context = occurenceHolder.occurenceNextDateText.getContext();
            // The date and time formats come from the context, so they follow the device locale
            // and its 12/24-hour setting. The shown text is the date, a space, then the time.
            DateFormat shortDateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat shortTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
            String date = shortDateFormat.format(occurence.scheduledDate.getTime()) + " " + shortTimeFormat.format(occurence.scheduledDate.getTime());
            occurenceHolder.occurenceNextDateText.setText(date);
            // When the sequence is missing, the date is still shown, the title is left blank, and
            // the occurrence identifier is logged.
            if (sequence != null) occurenceHolder.occurenceTitleText.setText(sequence.objectName);
            else {
                occurenceHolder.occurenceTitleText.setText("");
                Log.e(TAG," unhandled Sequence for occurence : "+occurence.identifier);
            }
        } else {
            hideOccurenceView(index);
        }
    }

    private void hideOccurenceView(int index) {
        // The title is hidden separately because updateOccurenceView also sets its visibility on
        // its own.
        occurencesHolder.occurenceListHolder[index].occurenceLayout.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].occurenceTitleText.setVisibility(View.GONE);
    }

    private void displayNoElementLabel(boolean on) {
        // GONE rather than INVISIBLE, so the label takes no space when rows are shown.
        int visibility = (on) ? View.VISIBLE : View.GONE;
        occurencesHolder.noElementText.setVisibility(visibility);
    }

    //-------------------------------------------------
    // Member and inner class
    //-------------------------------------------------

    private OccurencesHolder occurencesHolder;
    private DashboardSequenceModel sequenceModel;

    /**
     * Created once per builder when the body is first inflated and kept in a field, not in the
     * view's tag.
     */
    protected static class OccurencesHolder {
        public TextView noElementText;
        public OccurenceHolder[] occurenceListHolder;
    }

    protected static class OccurenceHolder {
        public LinearLayout occurenceLayout;
        public TextView occurenceTitleText;
        public TextView occurenceNextDateText;

    }

}
