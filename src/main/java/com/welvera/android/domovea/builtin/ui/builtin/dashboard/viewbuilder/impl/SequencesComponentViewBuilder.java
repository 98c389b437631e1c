/*
 * Shows up to three upcoming sequence occurrences on the main dashboard, each as a row with a date
 * and a sequence title. prepareContentPartView inflates the content layout and builds one
 * OccurenceHolder per row from static id tables. It then fills the rows through
 * updateNextSequences. updateModel swaps the model and refills the same holders, so it must only
 * be called after prepareContentPartView. Rows are shown or hidden according to the occurrence
 * count, and an empty list turns the first row into a "no items" message.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.AbstractHomeStatusComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardSequenceModel;

/**
 * Vue pour les séquences du dashboard principal
 *
 */
public class SequencesComponentViewBuilder extends AbstractHomeStatusComponentViewBuilder {

    /**
     * Id du layout global des occurences
     */
    private static int[] resourcesOccurencesLayout = null;
    /**
     * Like the layout table, these id tables are static, built lazily on first access and shared
     * by every instance; index i of each table belongs to row i.
     */
    private static int[] resourcesOccurencesDateText = null;
    private static int[] resourcesOccurencesTitleText = null;
    private static int[] resourcesOccurencesDashText = null;

    /**
     * Fills exactly three entries, so the tables line up with MAX_OCCURENCES only while that
     * constant is 3.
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
     * Retourne les resource ids des textes des dashes
     */
    public static int[] getResourcesDashText() {
        if (resourcesOccurencesDashText == null) {
            resourcesOccurencesDashText = new int[MAX_OCCURENCES];
            resourcesOccurencesDashText[0] = R.id.dash_1;
            resourcesOccurencesDashText[1] = R.id.dash_2;
            resourcesOccurencesDashText[2] = R.id.dash_3;
        }
        return resourcesOccurencesDashText;
    }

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
     * Holder des layout des items d'occurences
     */
    public OccurenceHolder[] occurenceListHolder;

    /**
     * Number of rows in the layout; it sets the length of every id table and of
     * occurenceListHolder.
     */
    private static final int MAX_OCCURENCES = 3;

    private DashboardSequenceModel sequenceModel;

    public SequencesComponentViewBuilder(DashboardSequenceModel model,
                                         ViewBuilderArgs args) {
        super(model, args);
        sequenceModel = model;
    }

    /**
     * Mise à jour du modèle de type séquence
     */
    public void updateModel(DashboardSequenceModel model) {
        // Reuses the holders created by prepareContentPartView, so this must only run after that
        // method has been called.
        sequenceModel = model;

        updateNextSequences();
    }

    @Override
    protected void prepareContentPartView(ViewStub commandViewStub) {
        commandViewStub.setLayoutResource(R.layout.builtin_dashboard_viewbuilder_impl_sequencescomponentviewbuilder);
        View view = commandViewStub.inflate();

        // One holder per row, bundling the row's four views so that later refreshes reuse them
        // without looking them up again.
        occurenceListHolder = new OccurenceHolder[MAX_OCCURENCES];
        for (int i = 0; i < MAX_OCCURENCES; i++) {
            OccurenceHolder occurenceHolder = new OccurenceHolder();
            occurenceHolder.occurenceLayout = (LinearLayout) view.findViewById(getResourcesOccurencesLayout()[i]);
            occurenceHolder.occurenceNextDateText = (TextView) view.findViewById(getResourcesOccurencesDateText()[i]);
            occurenceHolder.occurenceTitleText = (TextView) view.findViewById(getresourcesOccurencesTitleText()[i]);
            occurenceHolder.occurenceDashText = (TextView) view.findViewById(getResourcesDashText()[i]);
            occurenceListHolder[i] = occurenceHolder;
        }

        // Initial fill right after inflation, from the model given to the constructor or the
        // latest updateModel.
        updateNextSequences();
    }

    /**
     * Chooses how many rows to fill from the occurrence count, reading sequences and
     * sequenceOccurences at matching indices. For example, two occurrences fill rows 0 and 1 and
     * hide row 2. Counts above three fall to the default case and show only the first three.
     */
    private void updateNextSequences() {

        // Si la liste des occurences est vide
        // on modifie le textview de la première occurence
        switch (sequenceModel.sequenceOccurences.size()) {
            // With no occurrences all three rows are hidden first, then row 0 is shown again as
            // the empty-state message.
            case 0:
                hideOccurenceView(0);
                hideOccurenceView(1);
                hideOccurenceView(2);
                showNoSequenceTitle();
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

            default:
                updateOccurenceView(0, sequenceModel.sequences.get(0), sequenceModel.sequenceOccurences.get(0));
                updateOccurenceView(1, sequenceModel.sequences.get(1), sequenceModel.sequenceOccurences.get(1));
                updateOccurenceView(2, sequenceModel.sequences.get(2), sequenceModel.sequenceOccurences.get(2));
                break;
        }
    }


    /**
     * A null occurrence hides its row instead of filling it; a null sequence keeps the date but
     * blanks the title.
     */
    private void updateOccurenceView(int index, Sequence sequence, SequenceOccurence occurenceData) {
        if (occurenceData != null) {
            OccurenceHolder occurenceHolder = occurenceListHolder[index];

            occurenceHolder.occurenceLayout.setVisibility(View.VISIBLE);
            occurenceHolder.occurenceTitleText.setVisibility(View.VISIBLE);
            // The dash is made visible again here because showNoSequenceTitle hides it on row 0
            // and hideOccurenceView never restores it.
            occurenceHolder.occurenceDashText.setVisibility(View.VISIBLE);

            Context context = occurenceHolder.occurenceNextDateText.getContext();

            // Affichage de la date
            String date = DateHelper.getAutomatismDateFormat(occurenceData.scheduledDate, context);
            // The date text comes from DateHelper formatting the occurrence's scheduledDate with
            // the text view's own context.
            occurenceHolder.occurenceNextDateText.setText(date);

            // Affichage du nom de la séquence
            if (sequence != null)
                occurenceHolder.occurenceTitleText.setText(sequence.objectName);
            else
                occurenceHolder.occurenceTitleText.setText("");
        } else {
            hideOccurenceView(index);
        }
    }

    /**
     * Turns row 0 into the empty state: the layout and title are shown, the dash is hidden, the
     * date is cleared and the title shows the no-items string.
     */
    private void showNoSequenceTitle() {
        OccurenceHolder occurenceHolder = occurenceListHolder[0];

        occurenceHolder.occurenceLayout.setVisibility(View.VISIBLE);
        occurenceHolder.occurenceTitleText.setVisibility(View.VISIBLE);
        occurenceHolder.occurenceDashText.setVisibility(View.GONE);
        occurenceHolder.occurenceNextDateText.setText("");
        
        occurenceHolder.occurenceTitleText.setText(context.getString(R.string.builtin_no_items_to_display));
    }

    /**
     * Masque la vue d'une occurence.
     */
    private void hideOccurenceView(int index) {
        // Only the layout and the title are hidden; the date and dash texts keep their last values
        // and visibility until the row is filled again.
        occurenceListHolder[index].occurenceLayout.setVisibility(View.GONE);
        occurenceListHolder[index].occurenceTitleText.setVisibility(View.GONE);
    }

    /**
     * Holder pour gérer un item d'occurence
     */
    protected static class OccurenceHolder {
        /**
         * Row container; setting its visibility shows or removes the whole row.
         */
        public LinearLayout occurenceLayout;
        public TextView occurenceNextDateText;
        public TextView occurenceTitleText;
        public TextView occurenceDashText;
    }
}
