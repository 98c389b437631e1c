/*
 * Builds the Domovea 7 sequences tile, which lists up to three upcoming sequence runs, each with a
 * date and a title. When the parent asks for the content part, it inflates a layout with three
 * fixed slots and caches each slot's views in an OccurenceHolder. It then fills the slots from the
 * model right away. updateModel swaps in a new model and refills the same slots, so it relies on
 * prepareContentPartView having run first. The view ids for the slots sit in static arrays that
 * are built lazily, shared by all instances and indexed by slot number.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.builder7;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.abstr.SimpleDashboardSevenComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.helper.DashboardSequencesHelper;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;

/**
 * Builds a sequence component for Domovea7.
 */
public class SequencesSevenComponentViewBuilder extends SimpleDashboardSevenComponentViewBuilder {
    // The maximum number of occurrences.
    private static final int MAX_OCCURENCES = 3;

    // Resources.
    //-------------------------
    private static int[] resourcesOccurencesLayout = null;
    /**
     * Like the layout id array, these stay null until their getter first runs; after that, every
     * instance reads the same cached array.
     */
    private static int[] resourcesOccurencesDateText = null;
    private static int[] resourcesOccurencesTitleText = null;
    private DashboardSequenceModel sequenceModel;
    private DashboardSequencesHelper sequencesHelper;
    /**
     * Holds one entry per slot and stays null until prepareContentPartView runs; every update
     * method indexes into it.
     */
    public OccurenceHolder[] occurenceListHolder;

    /**
     * Builds the array on the first call and returns the cached one after that; position i holds
     * the layout id for slot i.
     */
    public static int[] getResourcesOccurencesLayout() {
        if (resourcesOccurencesLayout == null) {
            resourcesOccurencesLayout = new int[MAX_OCCURENCES];
            resourcesOccurencesLayout[0] = R.id.next_occurence_date_layout_1;
            resourcesOccurencesLayout[1] = R.id.next_occurence_date_layout_2;
            resourcesOccurencesLayout[2] = R.id.next_occurence_date_layout_3;
        }
        return resourcesOccurencesLayout;
    }

    /**
     * Same lazy pattern, giving the date text id for each slot; positions match the layout id
     * array.
     */
    public static int[] getResourcesOccurencesDateText() {
        if (resourcesOccurencesDateText == null) {
            resourcesOccurencesDateText = new int[MAX_OCCURENCES];
            resourcesOccurencesDateText[0] = R.id.next_occurence_date_text_1;
            resourcesOccurencesDateText[1] = R.id.next_occurence_date_text_2;
            resourcesOccurencesDateText[2] = R.id.next_occurence_date_text_3;
        }
        return resourcesOccurencesDateText;
    }

    /**
     * Same lazy pattern, giving the title text id for each slot; positions match the other two
     * arrays.
     */
    public static int[] getresourcesOccurencesTitleText() {
        if (resourcesOccurencesTitleText == null) {
            resourcesOccurencesTitleText = new int[MAX_OCCURENCES];
            resourcesOccurencesTitleText[0] = R.id.next_occurence_title_text_1;
            resourcesOccurencesTitleText[1] = R.id.next_occurence_title_text_2;
            resourcesOccurencesTitleText[2] = R.id.next_occurence_title_text_3;
        }
        return resourcesOccurencesTitleText;
    }


    /**
     * Constructor.
     */
    public SequencesSevenComponentViewBuilder(DashboardSequenceModel sequenceModel, ViewBuilderArgs args) {
        super(sequenceModel, args);
        // Kept so that updateNextSequences can read the current lists; updateModel replaces it
        // later.
        this.sequenceModel = sequenceModel;
        // The helper receives the model given at construction and is not rebuilt when updateModel
        // swaps in a new model.
        sequencesHelper = new DashboardSequencesHelper(sequenceModel,
                commandService,
                statusService,
                statusListener,
                imageWorker,
                resourceWorker,
                resourceIdByNameResolver,
                resources);
    }

    @Override
    protected void prepareContentPartView(ViewStub contentPartViewStub) {
        // The inflated root holds all three slots, so the view lookups below search only inside
        // it.
        contentPartViewStub.setLayoutResource(R.layout.builtin_dashboard_viewbuilder_impl_sequencessevencomponentviewbuilder);
        View occurenceButton = contentPartViewStub.inflate();
        // Always sized to MAX_OCCURENCES, so slots 0 to 2 exist no matter how many occurrences the
        // model has.
        occurenceListHolder = new OccurenceHolder[MAX_OCCURENCES];

        for (int i = 0; i < MAX_OCCURENCES; i++) {
            OccurenceHolder p = new OccurenceHolder();
            // Index i is used in all three id arrays, so a holder's layout, date and title views
            // always belong to the same slot.
            p.occurenceLayout = (LinearLayout) occurenceButton.findViewById(getResourcesOccurencesLayout()[i]);
            p.occurenceNextDateText = (TextView) occurenceButton.findViewById(getResourcesOccurencesDateText()[i]);
            p.occurenceTitleText = (TextView) occurenceButton.findViewById(getresourcesOccurencesTitleText()[i]);
            occurenceListHolder[i] = p;
        }

         // Runs only after every holder is filled in, because updateNextSequences reads
         // occurenceListHolder.
         updateNextSequences();
}

    /**
     * Get the icon id which will illustrate the component.
     * @return The id of the icon.
     */
    @Override
    protected int getIconId() {
        return R.drawable.builtin_automatismes;
    }

    /**
     * Update the view for the new model.
     *
     * @param model The new model.
     */
    public void updateModel(DashboardSequenceModel model) {
        // occurenceListHolder must already exist; calling this before prepareContentPartView would
        // throw a NullPointerException.
        this.sequenceModel = model;
        updateNextSequences();
    }

    private void updateNextSequences() {
        // The occurrence count decides how many slots are filled; for each filled slot, sequences
        // must have an entry at the same index, or get throws. For example, with 2 occurrences,
        // slots 0 and 1 get sequence and occurrence 0 and 1, and slot 2 is hidden.
        switch (sequenceModel.sequenceOccurences.size()) {
            case 0:
                hideOccurenceView(0);
                hideOccurenceView(1);
                hideOccurenceView(2);
                break;
            case 1:
                updateOccurenceView(0, sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
                hideOccurenceView(1);
                hideOccurenceView(2);
                break;
            case 2:
                updateOccurenceView(0, sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
                updateOccurenceView(1, sequenceModel.sequences.get(1), sequenceModel.sequenceOccurences.get(1));
                hideOccurenceView(2);
                break;
            case 3:
                updateOccurenceView(0, sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
                updateOccurenceView(1, sequenceModel.sequences.get(1), sequenceModel.sequenceOccurences.get(1));
                updateOccurenceView(2, sequenceModel.sequences.get(2), sequenceModel.sequenceOccurences.get(2));
                break;
            // More than three occurrences is handled like exactly three: with 5 occurrences, only
            // the first three are shown and the rest are ignored.
            default:
                updateOccurenceView(0, sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
                updateOccurenceView(1, sequenceModel.sequences.get(1), sequenceModel.sequenceOccurences.get(1));
                updateOccurenceView(2, sequenceModel.sequences.get(2), sequenceModel.sequenceOccurences.get(2));
                break;
        }
    }

    /**
     * nb is a slot index from 0 to 2. A slot hidden earlier is made visible again here when it has
     * data.
     */
    private void updateOccurenceView(int nb, Sequence sequence, SequenceOccurence occurenceData) {
        // A null occurrence hides the slot, even when its index falls inside the list size.
        if (occurenceData != null) {
            OccurenceHolder holder = occurenceListHolder[nb];
            holder.occurenceLayout.setVisibility(View.VISIBLE);
            holder.occurenceTitleText.setVisibility(View.VISIBLE);
            Context context = holder.occurenceNextDateText.getContext();
            // The date is formatted using the date view's own context.
            String date = DateHelper.getAutomatismDateFormat(occurenceData.scheduledDate, context);
            holder.occurenceNextDateText.setText(date);
            // A missing sequence still shows the date, but with an empty title.
            if (sequence != null) {
                holder.occurenceTitleText.setText(sequence.objectName);
            } else {
                holder.occurenceTitleText.setText("");
            }
        } else {
            hideOccurenceView(nb);
        }
    }

    /**
     * Only the layout and the title are set to GONE; the date text's own visibility is left as it
     * is, and updateOccurenceView never changes it either.
     */
    private void hideOccurenceView(int i) {
        occurenceListHolder[i].occurenceLayout.setVisibility(View.GONE);
        occurenceListHolder[i].occurenceTitleText.setVisibility(View.GONE);
    }

    /**
     * Caches one slot's views so that updates do not repeat the findViewById lookups.
     */
    protected static class OccurenceHolder {
        public LinearLayout occurenceLayout;
        public TextView occurenceNextDateText;
        public TextView occurenceTitleText;
    }
}
