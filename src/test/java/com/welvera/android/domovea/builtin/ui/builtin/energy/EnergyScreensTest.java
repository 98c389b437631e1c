package com.welvera.android.domovea.builtin.ui.builtin.energy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.ScreensCHarness;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.tab.ButtonTabview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The energy synthesis screen of the built-in panel, against the stand-in home server's meters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class EnergyScreensTest {

    private final ScreensCHarness harness = new ScreensCHarness();

    @Before
    public void start() throws Exception {
        harness.start();
    }

    @After
    public void stop() {
        harness.stop();
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void synthesisPerEnergyTypeThenTheMetersRibbon() throws Exception {
        final EnergyActivity energy = ScreensCHarness.show(EnergyActivity.class, new Intent(RuntimeEnvironment.getApplication(), EnergyActivity.class));
        assertTrue(ScreensCHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                List<ButtonTabview> tabs = find(energy.getWindow().getDecorView(), ButtonTabview.class);
                return tabs.size() == 3 && ((TextView) tabs.get(0).findViewById(R.id.tabEnergyConso)).getText().length() > 0;
            }
        }));
        // one tab per energy type of the house: electricity, water, gas
        List<ButtonTabview> tabs = find(energy.getWindow().getDecorView(), ButtonTabview.class);
        assertTrue(((TextView) tabs.get(0).findViewById(R.id.tabEnergyConso)).getText().toString().endsWith("Wh"));
        assertTrue(((TextView) tabs.get(1).findViewById(R.id.tabEnergyConso)).getText().toString().endsWith("L"));
        assertTrue(((TextView) tabs.get(2).findViewById(R.id.tabEnergyConso)).getText().toString().endsWith("m\u00b3"));
        assertTrue(((TextView) tabs.get(2).findViewById(R.id.tabEnergyPrice)).getText().toString().endsWith("\u20ac"));

        // the ribbon of the house's energy meters
        energy.findViewById(R.id.button).performClick();
        final android.app.Activity ribbon = ScreensCHarness.follow(energy);
        assertEquals(EnergyDevicesActivity.class, ribbon.getClass());
        // each meter shows its state
        assertTrue(ScreensCHarness.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ribbon.findViewById(R.id.status_text) != null;
            }
        }));
    }
}
