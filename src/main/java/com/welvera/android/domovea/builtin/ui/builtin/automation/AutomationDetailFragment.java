/*
 * Shows a single time-program step, picked by date, mode and hour, in a one-row list, and lets the
 * user change its rules or go back. The host calls setStepData with the selector. Once the manager
 * is ready, refresh fetches that step from TimeProgramService and rebuilds the adapter.
 * onDataChanged repeats the refresh while keeping the scroll offset. The back press goes to the
 * host activity and the derogate tap goes straight to the service, and the selector is kept across
 * recreation through the saved instance bundle.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.StepModeEnum;
import com.welvera.android.domovea.builtin.ui.builtin.automation.adapter.StepsAdapter;
import com.welvera.android.domovea.builtin.ui.common.automation.dataSource.StepLevelMode;
import com.welvera.android.domovea.builtin.ui.common.automation.helper.DateHelper;
import com.welvera.android.domovea.builtin.ui.common.automation.navigation.AutomationStepAction;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;

import java.util.Calendar;
import java.util.Collections;

public class AutomationDetailFragment extends BindedDomoveaFragment {

    private static final String TAG = AutomationDetailFragment.class.getSimpleName();
    /**
     * Created with the fragment; onDataChanged posts through it, so refresh runs on this Handler's
     * looper rather than on the caller's thread.
     */
    private final Handler handler = new Handler();

    private TextView dateTextView;
    private Button backButton;
    private ListView stepListView;

    /**
     * The step selector is set by setStepData or restored from the saved bundle. refresh passes
     * all three values to getStepDtoByDateModeHour, so they must be set before the manager becomes
     * ready.
     */
    private String hourStr;
    private StepModeEnum stepMode;
    private Calendar dateTarget;

    private Runnable backButtonRunnable;

    public static AutomationDetailFragment newInstance() {
        return new AutomationDetailFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            hourStr = savedInstanceState.getString("hourStr");
            // The mode is saved as its ordinal, so this lookup relies on StepModeEnum keeping the
            // same constant order between save and restore.
            stepMode = StepModeEnum.values()[savedInstanceState.getInt("stepMode")];
            dateTarget = (Calendar) savedInstanceState.getSerializable("dateTarget");
            // The restored date is shown here when the text view already exists; onViewCreated
            // covers a date that was set before the view was built.
            if (dateTarget != null && dateTextView != null) {
                dateTextView.setText(DateHelper.getLongDayFormat(dateTarget , ctx));
            }
        }

        // This is built here and only run from the back button click; if the activity does not
        // implement the listener, the press does nothing.
        backButtonRunnable = new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity instanceof AutomationDetailFragmentListener) {
                    ((AutomationDetailFragmentListener)activity).onDetailBackPressed(AutomationDetailFragment.this);
                }
            }
        };
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root gets no layout params from a
        // container.
        return inflater.inflate(R.layout.builtin_automation_automationdetailfragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateTextView = (TextView) view.findViewById(R.id.stepDate);
        stepListView = (ListView) view.findViewById(R.id.stepListView);

        // setStepData may run before the view exists and leave the header empty; this applies that
        // date once the text view is found.
        if (dateTarget != null) {
            dateTextView.setText(DateHelper.getLongDayFormat(dateTarget , ctx));
        }

        backButton = (Button) view.findViewById(R.id.back_button);

        // The layout may have no back button, in which case no listener is set.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backButtonRunnable.run();
                }
            });
        }
    }

    @Override
    protected void onManagerReady() {
        refresh();
    }

    public void onDataChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Remember the first visible row and its pixel offset, because refresh installs a
                // new adapter, which resets the list position. setSelectionFromTop then puts the
                // same row back at the same offset, e.g. row 0 scrolled up 12 px comes back at
                // -12.
                int index = stepListView.getFirstVisiblePosition();
                View v = stepListView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();

                refresh();

                stepListView.setSelectionFromTop(index, top);
            }
        });
    }

    private void refresh() {
        // Each call builds a fresh adapter holding exactly one step, in DETAIL mode, with no hour
        // timeline, and with the derogate action wired to its button.
        TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        StepDto stepDto = timeProgramService.getStepDtoByDateModeHour(dateTarget, stepMode, hourStr);
        StepsAdapter adapter = new StepsAdapter(manager, ctx, stepListView, null, derogateAction, StepLevelMode.DETAIL, dateTarget);
        adapter.setStepModelList(Collections.singletonList(stepDto));
        stepListView.setAdapter(adapter);
    }

    /**
     * Stores the selector and updates the header if the view already exists; the list itself only
     * changes on the next refresh.
     */
    public void setStepData(String hourStr, StepModeEnum stepMode, Calendar dateTarget) {
        this.hourStr = hourStr;
        this.stepMode = stepMode;
        this.dateTarget = dateTarget;
        if (dateTextView != null) {
            dateTextView.setText(DateHelper.getLongDayFormat(dateTarget , ctx));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("hourStr", hourStr);
        outState.putInt("stepMode", stepMode.ordinal());
        outState.putSerializable("dateTarget", dateTarget);
    }

    /* Recepteur du bouton de descaturation de la step */
    private AutomationStepAction derogateAction = new AutomationStepAction() {
        @Override
        public void run(final StepDto step) {
            // The service call runs on a new thread so the UI thread is not blocked. It sends the
            // step's own ids and active flag unchanged, with dateTarget as it is when the thread
            // runs. A NotConnectedException is only logged, and nothing on screen is refreshed
            // here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
                    try {
                        timeProgramService.setStepRules(dateTarget, step.idList, step.active);
                    } catch (NotConnectedException e) {
                        Log.w(TAG, "NotConnected exception ignored", e);
                    }
                }
            }).start();
        }
    };
}
