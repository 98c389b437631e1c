package com.welvera.android.domovea.builtin.ui.builtin.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.Manager;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.automation.StatusSequence;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensViews;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensTestSupport;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence.SequenceEditCommandFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.settings.ParametersActivity;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.open.client.standin.HouseServer;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.AutomationProperties;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Instance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SequencesActivityTest {

    private Manager manager;
    /**
     * Only the sequences screen is kept; the ParametersActivity launched first is not referenced
     * again.
     */
    private SequencesActivity activity;

    @Before
    public void setUp() throws Exception {
        manager = ScreensTestSupport.startManager();
        ScreensTestSupport.connect(manager);
        // As in the app, another screen runs before: the Manager is there when the sequences open.
        ScreensTestSupport.launch(ParametersActivity.class, new Intent());
        activity = ScreensTestSupport.launch(SequencesActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        ScreensTestSupport.stop();
    }

    /**
     * Waits until the tagged fragment exists and its view has been created, because callers read
     * child views immediately after.
     */
    private void waitForFragment(final String tag) throws Exception {
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                        && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null;
            }
        });
    }

    @Test
    public void filtersSetsTheHouseStatusAndOffersTheCalendar() throws Exception {
        assertEquals(3, activity.refreshData().size());

        // Not scheduled: only the manual sequence.
        new SequenceFilterPopupFragment(activity, null).show(activity.getSupportFragmentManager(), "CategoryFilter");
        waitForFragment("CategoryFilter");
        View filter = activity.getSupportFragmentManager().findFragmentByTag("CategoryFilter").getView();
        ScreensViews.tap(filter.findViewById(R.id.button_4));
        ScreensViews.tap(filter.findViewById(R.id.ok_button));
        // The filtered list is polled through refreshData until it holds a single sequence.
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.refreshData().size() == 1;
            }
        });
        assertEquals("Leaving home", activity.refreshData().get(0).objectName);

        // House status picked in the title bar: at home (0) becomes another one.
        ScreensViews.tap(activity.findViewById(R.id.home_status));
        waitForFragment("HouseStatusFragment");
        // Taps row 1 of the status list through its R.id.layout view, which picks a status other
        // than the current one.
        ScreensTestSupport.clickRow(activity.getSupportFragmentManager().findFragmentByTag("HouseStatusFragment").getView(), 1, R.id.layout);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The house status is 0 before the change; the wait ends when the server holds any
                // other value.
                return !"0".equals(houseStatus());
            }
        });

        // Time programs exist: the submenu has the calendar entry, which opens the automation.
        List<SubMenuFragment.Model> menu = activity.getSubMenuModelList();
        // Three entries are expected, and the calendar entry is the third, at index 2.
        assertEquals(3, menu.size());
        // Runs the entry's onClick directly, then reads the intent it started from the activity's
        // shadow.
        menu.get(2).onClick.run();
        Intent automation = shadowOf(activity).getNextStartedActivity();
        // Only the package segment .automation. is checked, not a specific class.
        assertTrue(automation.getComponent().getClassName().contains(".automation."));
    }

    /**
     * Scans every automation's properties and returns the first HouseStatus value found, or null
     * when none has that key.
     */
    private static String houseStatus() {
        for (AutomationProperties p : HouseServer.getInstance().getAutomationsProperties(new int[0], true)) {
            if (p.Properties.containsKey("HouseStatus")) {
                return p.Properties.get("HouseStatus");
            }
        }
        return null;
    }

    @Test
    public void skipsThenShiftsAnOccurrence() throws Exception {
        // Picks the sequence named Night out of the current list; if several matched, the last one
        // would be kept.
        Sequence night = null;
        for (DataObject object : activity.refreshData()) {
            if ("Night".equals(object.objectName)) {
                night = (Sequence) object;
            }
        }
        final BaseIdentifier id = BaseIdentifier.parse(night);
        // A one-element array lets the anonymous binder hand the latest status back to the test
        // method.
        final StatusSequence[] status = new StatusSequence[1];
        StatusService statusService = manager.getBusinessService(StatusService.class);
        StatusSubsetListenerImpl listener = new StatusSubsetListenerImpl(id, statusService);
        listener.addStatusChangedBinder(new StatusChangedBinder<BaseIdentifier, StatusSequence>(id) {
            @Override
            protected void statusChangedHandler(StatusSequence s) {
                status[0] = s;
            }
        }, true);
        // Subscribing starts the status updates that fill status[0]; the binder is attached before
        // subscribing.
        statusService.subcribeToDeviceStatus(listener);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least two occurrences are needed, because the second one's date is the upper
                // bound passed to the edit fragment.
                return status[0] != null && status[0].occurenceList.size() > 1;
            }
        });
        SequenceOccurence first = status[0].occurenceList.get(0);
        // min and max are passed as the bounds of the edit window: the current time and the second
        // occurrence's scheduled time.
        long min = System.currentTimeMillis();
        long max = status[0].occurenceList.get(1).scheduledDate.getTimeInMillis();
        SequenceEditCommandFragment.newInstance(night, first, min, max).show(activity.getSupportFragmentManager(), "sequenceEdit");
        waitForFragment("sequenceEdit");
        final View edit = activity.getSupportFragmentManager().findFragmentByTag("sequenceEdit").getView();
        final Button skip = (Button) edit.findViewById(R.id.skip_button);
        assertEquals(activity.getString(R.string.builtin_sequence_skip), skip.getText().toString());

        ScreensViews.tap(skip);
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once the skip is applied, the same button reads activate, so the label change
                // marks completion.
                return activity.getString(R.string.builtin_sequence_activate).equals(skip.getText().toString());
            }
        });
        // The server's first instance now has a non-zero State.
        assertTrue(firstInstance().State != 0);

        // Shift by +15 min, then the reset button appears.
        final String before = firstInstance().ScheduledDate;
        // shift_button starts disabled; the test chooses an offset with shift_plus_button before
        // tapping it.
        assertFalse(edit.findViewById(R.id.shift_button).isEnabled());
        ScreensViews.tap(edit.findViewById(R.id.shift_plus_button));
        ScreensViews.tap(edit.findViewById(R.id.shift_button));
        ScreensTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.findViewById(R.id.reset_button).getVisibility() == View.VISIBLE;
            }
        });
        // The shift changed the scheduled date on the server, and the skip button reads skip
        // again.
        assertNotEquals(before, firstInstance().ScheduledDate);
        assertEquals(activity.getString(R.string.builtin_sequence_skip), skip.getText().toString());
    }

    /**
     * Both checks above read the first instance HouseServer returns for these arguments.
     */
    private static Instance firstInstance() {
        return HouseServer.getInstance().getSequenceInstances(3, 1)[0];
    }
}
