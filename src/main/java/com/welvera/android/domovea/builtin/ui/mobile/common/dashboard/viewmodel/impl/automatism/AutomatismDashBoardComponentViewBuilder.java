/*
 * Shows the upcoming time-program occurrences on a dashboard card, using a fixed block of six rows
 * in which each program's date row is followed by rows for its actions, in chronological order.
 * prepareBodypartForComponentView inflates the state layout into the body stub, caches the views
 * of each row in an OccurencesHolder and fills the rows once. updateNextPrograms can be called
 * again with a new model to refill the same rows, and it relies on that holder having been built
 * first. Rows that receive no content are hidden, and a separate label is shown when there is no
 * program at all.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.automatism;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.model.NextTimeProgram;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardAutomatismModel;
import com.welvera.android.domovea.builtin.ui.mobile.common.dashboard.viewmodel.impl.abstr.ImageTitleDashboardComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.mobile.common.devices.viewmodel.ViewBuilderArgs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * ViewBuilder to display next automation programs
 */
public class AutomatismDashBoardComponentViewBuilder extends ImageTitleDashboardComponentViewBuilder {

    /**
     * Sets the size of the four id arrays and of the row holder. The id getters explicitly fill
     * only indices 0 to 5, so a larger value would leave the extra entries at zero.
     */
    private final static int MAX_OCCURENCES = 6; //< Max next actions that can be displayed

    /**
     * Built lazily on the first getter call and shared by all instances. Index i of each of the
     * four arrays must name a view of the same row i.
     */
    private static int[] resourcesAutomatismLayout = null;
    private static int[] resourcesAutomatismDateText = null;
    private static int[] resourcesDash = null;
    private static int[] resourcesRelativeDash = null;

    /**
     * Null until prepareBodypartForComponentView inflates the state layout; every row update and
     * the label toggle dereference it.
     */
    private OccurencesHolder occurencesHolder;
    private boolean reduceInformations = false; //< indicates if actions should only use every other row
    /**
     * Shadows the base class's model field with the narrower automatism type. updateNextPrograms
     * replaces only this field, so the base field keeps the model given at construction.
     */
    private DashboardAutomatismModel model;

    public AutomatismDashBoardComponentViewBuilder(DashboardAutomatismModel model, ViewBuilderArgs args) {
        super(model, args);

        this.model = model;
    }

    public AutomatismDashBoardComponentViewBuilder(DashboardAutomatismModel model, ViewBuilderArgs args, boolean reduceInformations) {
        super(model, args);

        this.model = model;
        this.reduceInformations = reduceInformations;
    }

    /**
     * Every caller receives the same shared array instance, not a copy.
     */
    public static int[] getResourcesAutomatismLayout() {

        if (resourcesAutomatismLayout == null) {
            resourcesAutomatismLayout = new int[MAX_OCCURENCES];

            resourcesAutomatismLayout[0] = R.id.next_automatism_date_layout_1;
            resourcesAutomatismLayout[1] = R.id.next_automatism_date_layout_2;
            resourcesAutomatismLayout[2] = R.id.next_automatism_date_layout_3;
            resourcesAutomatismLayout[3] = R.id.next_automatism_date_layout_4;
            resourcesAutomatismLayout[4] = R.id.next_automatism_date_layout_5;
            resourcesAutomatismLayout[5] = R.id.next_automatism_date_layout_6;

        }

        return resourcesAutomatismLayout;
    }

    public static int[] getResourcesAutomatismDateText() {

        if (resourcesAutomatismDateText == null) {
            resourcesAutomatismDateText = new int[MAX_OCCURENCES];

            resourcesAutomatismDateText[0] = R.id.next_automatism_date_text_1;
            resourcesAutomatismDateText[1] = R.id.next_automatism_date_text_2;
            resourcesAutomatismDateText[2] = R.id.next_automatism_date_text_3;
            resourcesAutomatismDateText[3] = R.id.next_automatism_date_text_4;
            resourcesAutomatismDateText[4] = R.id.next_automatism_date_text_5;
            resourcesAutomatismDateText[5] = R.id.next_automatism_date_text_6;
        }

        return resourcesAutomatismDateText;
    }

    public static int[] getresourcesDash() {

        if (resourcesDash == null) {
            resourcesDash = new int[MAX_OCCURENCES];

            resourcesDash[0] = R.id.dash_1;
            resourcesDash[1] = R.id.dash_2;
            resourcesDash[2] = R.id.dash_3;
            resourcesDash[3] = R.id.dash_4;
            resourcesDash[4] = R.id.dash_5;
            resourcesDash[5] = R.id.dash_6;
        }

        return resourcesDash;
    }

    public static int[] getResourcesRelativeDash() {

        if (resourcesRelativeDash == null) {
            resourcesRelativeDash = new int[MAX_OCCURENCES];

            resourcesRelativeDash[0] = R.id.relative_dash_1;
            resourcesRelativeDash[1] = R.id.relative_dash_2;
            resourcesRelativeDash[2] = R.id.relative_dash_3;
            resourcesRelativeDash[3] = R.id.relative_dash_4;
            resourcesRelativeDash[4] = R.id.relative_dash_5;
            resourcesRelativeDash[5] = R.id.relative_dash_6;
        }

        return resourcesRelativeDash;
    }

    @Override
    protected int getCategoryImageId() {
        return R.drawable.buttons_dash_prog;
    }

    @Override
    protected int getCategoryTitleid() {
        return R.string.automation_key;
    }

    @Override
    protected void prepareBodypartForComponentView(View otherPart) {

        // When otherPart is not a ViewStub, nothing is inflated and the holder keeps its previous
        // value, which updateNextPrograms then uses as it is.
        if (otherPart instanceof ViewStub) {
            ((ViewStub) otherPart).setLayoutResource(R.layout.mobile_common_dashboard_viewmodel_impl_automatismstatepartviewmodel);
            View stateView = ((ViewStub) otherPart).inflate();


            occurencesHolder = new OccurencesHolder();

            occurencesHolder.noElementText = (TextView) stateView.findViewById(R.id.no_sequences_text);

            occurencesHolder.occurenceListHolder = new AutomatismDash[MAX_OCCURENCES];

            // Builds one AutomatismDash per row, taking the same index i from each id array so
            // that the four views belong to the same row.
            for (int i = 0; i < MAX_OCCURENCES; i++) {
                AutomatismDash automatismDash = new AutomatismDash();
                automatismDash.automatismLayout = (LinearLayout) stateView.findViewById(AutomatismDashBoardComponentViewBuilder.getResourcesAutomatismLayout()[i]);
                automatismDash.automatismTitleText = (TextView) stateView.findViewById(AutomatismDashBoardComponentViewBuilder.getResourcesAutomatismDateText()[i]);
                automatismDash.automatismRelativeLayout = (RelativeLayout) stateView.findViewById(AutomatismDashBoardComponentViewBuilder.getResourcesRelativeDash()[i]);
                automatismDash.automatismDash = (ImageView) stateView.findViewById(AutomatismDashBoardComponentViewBuilder.getresourcesDash()[i]);

                occurencesHolder.occurenceListHolder[i] = automatismDash;
            }

        }

        // Fills the rows right away from the model that was passed to the constructor.
        updateNextPrograms(model);

    }

    /**
     * Update views with new automatism informations
     *
     * @param model
     */
    public void updateNextPrograms(final DashboardAutomatismModel model) {
        this.model = model;

        int currentIndex = 0;

        // automatismModel maps each NextTimeProgram to its list of action strings; an empty map
        // leads to the no-element branch below.
        if (this.model.automatismModel.size() > 0) {

            displayNoElementLabel(false);

            Set<NextTimeProgram> allDate = this.model.automatismModel.keySet();

            // Sort in chronological ordre
            ArrayList<NextTimeProgram> allSortedDate = new ArrayList<NextTimeProgram>(allDate);
            // Sorts by the date field only. Collections.sort is stable, so programs with equal
            // dates keep the order in which the key set yielded them.
            Collections.sort(allSortedDate, new Comparator<NextTimeProgram>() {
                @Override
                public int compare(NextTimeProgram lhs, NextTimeProgram rhs) {
                    return lhs.date.compareTo(rhs.date);
                }
            });


            // display date & action in chronological order
            int i;
            // Trace without reduction: program A with 2 actions and program B with 3 actions. A's
            // date goes on row 0 and its actions on rows 1 and 2; B's date goes on row 3 and its
            // first two actions on rows 4 and 5. The third action of B finds currentIndex at 6,
            // and the loops stop.
            for (i = 0; i < allSortedDate.size(); i++) {
                final NextTimeProgram nextTimeProgram = allSortedDate.get(i);

                // The date row is written without a bounds check. This is possible because the
                // outer loop is only entered, or continued past the check at the end, while
                // currentIndex is below MAX_OCCURENCES.
                updateAutomatismTitle(currentIndex, DateHelper.getShortDateAndHour(nextTimeProgram.date), true, nextTimeProgram.isHouseStatusImpacted);


                currentIndex++;

                // Reads from the parameter, which is the same object that was just stored in
                // this.model.
                List<String> stepActions = model.automatismModel.get(nextTimeProgram);
                // An empty action list leaves only the date row for that program.
                for (int j = 0; j < stepActions.size(); j++) {
                    String stepAction = stepActions.get(j);

                    // With reduction, actions never land on an even row. Example, one program with
                    // two actions: date on row 0, actions on rows 1 and 3, and the next date
                    // starts on row 4. The skipped row is left blank.
                    if (reduceInformations && (currentIndex % 2 == 0)) {
                        // Only display one info on two, because the other is the date
                        if (currentIndex < MAX_OCCURENCES) {
                            // This check is needed because the blank row can fall past the end.
                            // For example, with reduction, a date written on row 5 leaves
                            // currentIndex at 6; nothing is written there, the index becomes 7,
                            // and the break below ends the loop.
                            updateAutomatismTitle(currentIndex, "", false, false);
                        }
                        currentIndex++;
                    }

                    // Checked before writing, so actions that do not fit are dropped instead of
                    // overflowing the six rows.
                    if (currentIndex >= MAX_OCCURENCES) {
                        break;
                    }

                    updateAutomatismTitle(currentIndex, stepAction, false, false);
                    currentIndex++;
                }

                // Stops processing further programs once the rows are full, even if some are left
                // in the sorted list.
                if (currentIndex >= MAX_OCCURENCES) {
                    // No more room!
                    break;
                }

            }


        } else {
            // No program: the label is shown, and because currentIndex is still 0, the loop below
            // hides all six rows.
            displayNoElementLabel(true);
        }

        // Rows past the last one written are hidden so content from an earlier, longer update
        // disappears. With no program, no row was written and every row is hidden.
        for (int i = currentIndex; i < MAX_OCCURENCES; i++) {
            hideAutomatismView(i);
        }
    }

    /**
     * A house-status row always shows the o_prog_hs icon but leaves the relative layout's
     * visibility unchanged. Other rows show the bullet icon and the relative layout only when the
     * row is a date row. The row layout and the title text are always made visible.
     */
    private void updateAutomatismTitle(int index, String title, boolean isDate, boolean isHouseStatus) {

        occurencesHolder.occurenceListHolder[index].automatismLayout.setVisibility(View.VISIBLE);

        if (isHouseStatus) {
            occurencesHolder.occurenceListHolder[index].automatismDash.setImageResource(R.drawable.o_prog_hs);
            occurencesHolder.occurenceListHolder[index].automatismDash.setVisibility(View.VISIBLE);
        } else {
            occurencesHolder.occurenceListHolder[index].automatismDash.setImageResource(R.drawable.buttons_dash_puce);

            occurencesHolder.occurenceListHolder[index].automatismRelativeLayout.setVisibility(isDate ? View.VISIBLE : View.GONE);
            occurencesHolder.occurenceListHolder[index].automatismDash.setVisibility(isDate ? View.VISIBLE : View.GONE);
        }

        occurencesHolder.occurenceListHolder[index].automatismTitleText.setVisibility(View.VISIBLE);

        occurencesHolder.occurenceListHolder[index].automatismTitleText.setText(title);
    }

    /**
     * Hides all four views of the row, so that a row later reused by updateAutomatismTitle starts
     * from a hidden state.
     */
    private void hideAutomatismView(int index) {
        occurencesHolder.occurenceListHolder[index].automatismLayout.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismDash.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismTitleText.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Passing true shows the no-sequences text, and passing false removes it with GONE so that it
     * takes no space in the layout.
     */
    private void displayNoElementLabel(boolean display) {

        int noDisplay = display ? View.VISIBLE : View.GONE;

        occurencesHolder.noElementText.setVisibility(noDisplay);
    }

    /**
     * Holds the no-element label and the six cached rows, indexed in display order from 0 to 5.
     */
    protected static class OccurencesHolder {
        public TextView noElementText;
        public AutomatismDash[] occurenceListHolder;

    }

    /**
     * Views of a single row: the row layout, the icon, the text and the relative container, which
     * is shown only for date rows.
     */
    protected static class AutomatismDash {
        public LinearLayout automatismLayout;
        public ImageView automatismDash;
        public TextView automatismTitleText;
        public RelativeLayout automatismRelativeLayout;
    }


}
