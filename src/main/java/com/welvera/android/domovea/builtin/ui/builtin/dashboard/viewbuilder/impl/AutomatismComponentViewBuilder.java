/*
 * Fills the dashboard automation card with up to three upcoming scheduled programs. A stub layout
 * is inflated that holds three fixed rows. The widgets of each row are looked up by index through
 * lazily built, shared resource-ID tables and cached in holder objects. updateNextPrograms sorts
 * the model's programs by date, earliest first. It writes one line per program, "date - action,
 * action", into the rows in order and hides the rows it did not use. An empty model shows a single
 * "no items" line instead. It can be called again later with a new model, but only after
 * prepareContentPartView has built the holders.
 */
package com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.timeprogram.model.NextTimeProgram;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.AbstractHomeStatusComponentViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ViewBuilderArgs;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.dashboard.model.DashboardAutomatismModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 *        Réalise l'affichage de la carte d'automatisation sur le dashboard
 * 
 * 
 */
public class AutomatismComponentViewBuilder extends AbstractHomeStatusComponentViewBuilder {

    // ***************************************************************************************************
    // CONSTANTS
    // ***************************************************************************************************
    private final static int MAX_OCCURENCES = 3;
    // ***************************************************************************************************
    // STATIC
    // ***************************************************************************************************

    private static int[] resourcesAutomatismLayout = null;
    /**
     * Each table holds three IDs, built on first access. Position i in every table names a widget
     * of row i, so all five tables must keep the same order and length as MAX_OCCURENCES.
     */
    private static int[] resourcesAutomatismDateText = null;
    private static int[] resourcesDashHouseStatus = null;
    private static int[] resourcesDash = null;
    private static int[] resourcesRelativeDash = null;

    // ***************************************************************************************************
    // ATTRIBUTES
    // ***************************************************************************************************
    private OccurencesHolder occurencesHolder;
    /**
     * Replaced by each updateNextPrograms call, so it always holds the model that was displayed
     * last.
     */
    private DashboardAutomatismModel model;

    // ***************************************************************************************************
    // CONSTRUCTOR
    // ***************************************************************************************************
    public AutomatismComponentViewBuilder(DashboardAutomatismModel automatismModel, final ViewBuilderArgs viewBuilderArgs) {
        super(automatismModel, viewBuilderArgs);
        this.model = automatismModel;
    }

    // ***************************************************************************************************
    // OVERRIDE
    // ***************************************************************************************************
    @Override
    protected void prepareContentPartView(final ViewStub commandViewStub) {
        // The stub must receive its layout before inflate is called. The inflated view is the root
        // that the row widgets are looked up from.
        commandViewStub.setLayoutResource(R.layout.builtin_dashboard_viewbuilderl_impl_automatismcomponentviewbuilder);
        final View view = commandViewStub.inflate();

        // Prepare the holders of widget.
        occurencesHolder = new OccurencesHolder();
        // One holder per row. A row index used later must stay below MAX_OCCURENCES, or the array
        // access fails.
        occurencesHolder.occurenceListHolder = new AutomatismDash[MAX_OCCURENCES];

        for (int i = 0; i < MAX_OCCURENCES; i++) {
            final AutomatismDash automatismDash = new AutomatismDash();
            // The cast types must match the widget types declared in the inflated layout, or a
            // ClassCastException is thrown here.
            automatismDash.automatismLayout = (LinearLayout) view.findViewById(getResourcesAutomatismLayout()[i]);
            automatismDash.automatismTitleText = (TextView) view.findViewById(getResourcesAutomatismDateText()[i]);
            automatismDash.automatismRelativeLayout = (RelativeLayout) view.findViewById(getResourcesRelativeDash()[i]);
            automatismDash.automatismDash = (ImageView) view.findViewById(getresourcesDash()[i]);
            automatismDash.automatismHouseStatus = (ImageView) view.findViewById(getresourceDashHouseStatus()[i]);
            occurencesHolder.occurenceListHolder[i] = automatismDash;
        }
        
        // Called only after every row holder is filled, because updateNextPrograms writes straight
        // into the holders.
        updateNextPrograms(model);
    }

    // ***************************************************************************************************
    // PUBLIC
    // ***************************************************************************************************
    public void updateNextPrograms(DashboardAutomatismModel model) {

        this.model = model;
        // The map's keys are the programs and its values are their action labels. An empty map
        // goes to the "no items" branch.
        if (this.model.automatismModel.size() > 0) {
            final Set<NextTimeProgram> allDate = this.model.automatismModel.keySet();
            // The key set is copied into a list because a set cannot be sorted in place.
            final ArrayList<NextTimeProgram> allSortedDate = new ArrayList<>(allDate);

            Collections.sort(allSortedDate, new Comparator<NextTimeProgram>() {
                @Override
                public int compare(NextTimeProgram lhs, NextTimeProgram rhs) {
                    // Ascending date order puts the earliest program in row 0. Two programs with
                    // equal dates keep the order of the key set, because Collections.sort is
                    // stable.
                    return lhs.date.compareTo(rhs.date);
                }
            });
            int currentIndex = 0;
            for (int i = 0; i < allSortedDate.size(); i++) {
                final NextTimeProgram nextTimeProgram = allSortedDate.get(i);
                final List<String> stepActions = this.model.automatismModel.get(nextTimeProgram);

                // Builds the text as the formatted date, then " - ", then the actions joined with
                // ", ". For example, actions [A, B, C] give "date - A, B, C". An empty action list
                // leaves just "date - ".
                String stepActionMessage = DateHelper.getAutomatismDateFormat(nextTimeProgram.date, context) + " - ";
                for (int j = 0; j < stepActions.size(); j++) {
                    String stepAction = stepActions.get(j);
                    stepActionMessage += stepAction;
                    // The separator is added only between actions, so no trailing comma follows
                    // the last action.
                    if (j + 1 != stepActions.size()) {
                        stepActionMessage += ", ";
                    }
                }

                // The dash icon is always requested here. Whether the house status icon replaces
                // it depends on the program's isHouseStatusImpacted flag.
                updateAutomatismTitle(currentIndex, stepActionMessage, true, nextTimeProgram.isHouseStatusImpacted);
                // Stops after three rows. For example, five programs fill rows 0 to 2 and the last
                // two are dropped.
                if (++currentIndex >= MAX_OCCURENCES) {
                    break;
                }
            }

            // Hides the rows left unused. For example, a single program leaves currentIndex at 1,
            // so rows 1 and 2 are hidden; three or more programs hide none.
            for (int i = currentIndex; i < MAX_OCCURENCES; i++) {
                hideAutomatismView(i);
            }
        } else {

            // With no programs, the "no items" text goes in row 0 with the dash icon shown and no
            // house status icon.
            updateAutomatismTitle(0, context.getString(R.string.builtin_no_items_to_display), true, false);

            // Rows 1 and 2 are hidden by fixed index, which matches only because MAX_OCCURENCES is
            // 3.
            hideAutomatismView(1);
            hideAutomatismView(2);
        }
    }

    // ***************************************************************************************************
    // PRIVATE
    // ***************************************************************************************************
    private void updateAutomatismTitle(final int index, final String title, final boolean automatismPicto,
            final boolean isHouseStatus) {
        // Rows are reused across updates, so both icons are reset to GONE first. Each branch below
        // then shows exactly one of them.
        occurencesHolder.occurenceListHolder[index].automatismLayout.setVisibility(View.VISIBLE);
        occurencesHolder.occurenceListHolder[index].automatismDash.setImageResource(R.drawable.buttons_dash_puce);
        occurencesHolder.occurenceListHolder[index].automatismDash.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismHouseStatus.setVisibility(View.GONE);
        
        // A program that affects the house status shows only the house status icon, and its dash
        // container is hidden.
        if(isHouseStatus){
           occurencesHolder.occurenceListHolder[index].automatismRelativeLayout.setVisibility(View.GONE);
           occurencesHolder.occurenceListHolder[index].automatismHouseStatus.setVisibility(View.VISIBLE); 
        }
        else{
            // Otherwise, automatismPicto alone decides whether the dash container and dash icon
            // are shown.
            occurencesHolder.occurenceListHolder[index].automatismRelativeLayout.setVisibility(automatismPicto ? View.VISIBLE : View.GONE);
            occurencesHolder.occurenceListHolder[index].automatismDash.setVisibility(automatismPicto ? View.VISIBLE : View.GONE);
        }
        
        occurencesHolder.occurenceListHolder[index].automatismTitleText.setVisibility(View.VISIBLE);
        occurencesHolder.occurenceListHolder[index].automatismTitleText.setText(title);
    }

    /**
     * Hides a row that has no content: its layout, dash icon, text and dash container.
     */
    private void hideAutomatismView(final int index) {
        occurencesHolder.occurenceListHolder[index].automatismLayout.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismDash.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismTitleText.setVisibility(View.GONE);
        occurencesHolder.occurenceListHolder[index].automatismRelativeLayout.setVisibility(View.GONE);
    }

    /**
     * Built on first call and then shared by every instance, because the field is static.
     */
    public static int[] getResourcesAutomatismLayout() {
        if (resourcesAutomatismLayout == null) {
            resourcesAutomatismLayout = new int[] { R.id.next_automatism_date_layout_1, R.id.next_automatism_date_layout_2,
                    R.id.next_automatism_date_layout_3 };
        }
        return resourcesAutomatismLayout;
    }

    public static int[] getResourcesAutomatismDateText() {
        if (resourcesAutomatismDateText == null) {
            resourcesAutomatismDateText = new int[] { R.id.next_automatism_date_text_1, R.id.next_automatism_date_text_2,
                    R.id.next_automatism_date_text_3 };
        }
        return resourcesAutomatismDateText;
    }

    public static int[] getresourceDashHouseStatus() {
        if (resourcesDashHouseStatus == null) {
            resourcesDashHouseStatus = new int[] { R.id.house_status_1, R.id.house_status_2,
            R.id.house_status_3};
        }
            return resourcesDashHouseStatus;
        }
    
    public static int[] getresourcesDash() {
        if (resourcesDash == null) {
            resourcesDash = new int[] { R.id.dash_1, R.id.dash_2,
            R.id.dash_3};
        }
            return resourcesDash;
        }
    
    public static int[] getResourcesRelativeDash() {
        if (resourcesRelativeDash == null) {
            resourcesRelativeDash = new int[] { R.id.relative_dash_1, R.id.relative_dash_2,
                    R.id.relative_dash_3 };
        }
            return resourcesRelativeDash;
        }
    
    // ***************************************************************************************************
    // NESTED CLASS
    // ***************************************************************************************************
    protected static class OccurencesHolder {
        /**
         * Always three entries, one per row, filled in row order by prepareContentPartView.
         */
        public AutomatismDash[] occurenceListHolder;
    }

    /**
     * Caches the widgets of one row so updates do not repeat findViewById.
     */
    protected static class AutomatismDash {
        public LinearLayout automatismLayout;
        public TextView automatismTitleText;
        public ImageView automatismDash;
        public ImageView automatismHouseStatus;
        public RelativeLayout automatismRelativeLayout;

    }
}
