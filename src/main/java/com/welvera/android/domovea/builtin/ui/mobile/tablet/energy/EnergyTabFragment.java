/*
 * Shows up to three energy-type tabs, each backed by a content fragment, above a period selector,
 * and refreshes their data from the server. When the manager is ready, placeholder tab data is
 * built from empty syntheses, tab clicks are bound, and a timer posts loadData to the UI thread
 * right away and then every ten minutes. loadData and zoom changes build a Period from server time
 * and run a retryable async load. That load first shows the last cached synthesis, then fetches a
 * fresh one, caches it, and rebuilds three parallel lists (energy types, usage data, grouping
 * data) whose indices match tabs 0 to 2. The selected tab and each tab's display mode are stored
 * in SharedPreferences keyed by the current server id.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.SlidingDayTypeEnum;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.energy.EnergyService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergySynthesisZoomView;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.AbstractZoomView;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs.EnergySynthesisTabContentFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.tab.ButtonTabview;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the delegate that receives setUsageDisplay with the same 1-based tab number passed to
 * EnergySynthesisTabContentFragment.newInstance, and as the zoom listener of the period selector,
 * which calls onZoomChanged.
 */
public class EnergyTabFragment extends BindedDomoveaFragment implements IEnergySynthesisDelegate, AbstractZoomView.Listener {

    private static final String TAG = EnergyTabFragment.class.getSimpleName();

    /**
     * Gets the content and tab bounds, plus the enabled and selected tab state, from the global
     * layout listener, and is invalidated after each tab click.
     */
    CustomBackgroundView backgroundView;

    private static final String ARG_KEY_SELECTED_ENERGY = "selectedEnergyType";

    /**
     * Read from the arguments in onCreateView and set back to null by any tab click, so it steers
     * processArguments only until the user picks a tab.
     */
    private MultiEnergySynthesis.EnergyTypeEnum    bundleEnergyType = null;
    /**
     * The content fragment added by the last displayFragment call, so the next call can remove it
     * in the same transaction.
     */
    private Fragment oldFragment;
    /**
     * The current server id is appended to this name, so each server gets its own preference file
     * for the selected tab and the three display modes.
     */
    private static final String ENERGY_TAB_PREFS = "EnergyTabPrefFile";
    private static final String selectedTabPref = "selectedTabPreference";
    private static final String tab1ModePref = "tab1ModPref";
    private static final String tab2ModePref = "tab2ModPref";
    private static final String tab3ModePred = "tab3ModPref";
    /**
     * Set by initViewFromSynthesis from the number of energy types and read by the layout
     * listener, which passes them to the background view.
     */
    private boolean isBgViewtab1Enabled = false;
    private boolean isBgViewtab2Enabled = false;
    private boolean isBgViewtab3Enabled = false;

    /**
     * Passed as the first argument of newInstance for the matching tab. It is changed by
     * setUsageDisplay and recomputed after each load, where it becomes false when that tab's usage
     * data is null or empty.
     */
    private Boolean tab1_isDisplayModeUsage = true;
    private Boolean tab2_isDisplayModeUsage = true;
    private Boolean tab3_isDisplayModeUsage = true;

    /**
     * The energy type travels as a Parcelable argument so onCreateView can read it back under the
     * same key.
     */
    public static EnergyTabFragment newInstance(MultiEnergySynthesis.EnergyTypeEnum selectedEnergy) {
        EnergyTabFragment fragment = new EnergyTabFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KEY_SELECTED_ENERGY, selectedEnergy);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Contient les données nécessaires à la génération de synthèses.
     * Les indices des datas correspondent aux indices d'affichage des Tabs (0,1,2).
     */
    private List<GatheringEnergySynthesis> usageEnergySynthesisData;
    /**
     * Index i of this list, the usage list and energyTypeData all describe tab i+1.
     * refreshViewWithResult clears and refills all three together.
     */
    private List<GatheringEnergySynthesis> regroupementEnergySynthesisData;
    private List<MultiEnergySynthesis.EnergyTypeEnum> energyTypeData;


    private LinearLayout mainLayout;
    private ButtonTabview tab1;
    private ButtonTabview tab2;
    private ButtonTabview tab3;

    private FrameLayout contentTab;

    private SlidingDayTypeEnum period;
    private EnergySynthesisZoomView periodSelector;

    /**
     * Zero-based index of the shown tab, starting at 0. processArguments clamps it to the last
     * tab, and the layout listener ignores values outside 0 to 2.
     */
    private int selectedTaIndex;

    /**
     * Replaced in scheduleRefresh, because a cancelled java.util.Timer rejects new tasks.
     */
    private Timer refreshDataTimer = new Timer();
    private boolean refreshStopped = false;
    /**
     * 10 * 60 * 1000 = 600000 ms, so data is reloaded every ten minutes after the first immediate
     * run.
     */
    private final int refreshDelay = 10 * 60 * 1000;
    private ServerTimeService serverTimeService;
    /**
     * Stays null if reading the setting throws NotConnectedException. It is still passed to
     * ZoomModeUtils in that case.
     */
    private Integer defaultGroupId;

    /**
     * Every load goes through this wrapper. It asks instanciateTask for a new
     * LoadEnergySynthesisAsyncTask, since an AsyncTask instance runs only once.
     */
    private RetryableLoadEnergyAsyncTask retryableLoadEnergyAsyncTask = new RetryableLoadEnergyAsyncTask();


    /**
     * Binds the retry wrapper to Period parameters and this fragment's load task type.
     */
    private class RetryableLoadEnergyAsyncTask extends RetryableAsyncTask<Period, EnergyTabFragment.LoadEnergySynthesisAsyncTask> {
        @Override
        protected LoadEnergySynthesisAsyncTask instanciateTask(Period... params) {
            return new LoadEnergySynthesisAsyncTask();
        }
    }


    @Override
    public void onDestroy() {
        // Cleaning the task wrapper and cancelling the timer stops any further loadData posts once
        // the fragment is destroyed.
        retryableLoadEnergyAsyncTask.clean();
        refreshDataTimer.cancel();
        refreshDataTimer.purge();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        retryableLoadEnergyAsyncTask.clean();
        refreshDataTimer.cancel();
        refreshDataTimer.purge();
        // Marks that the periodic refresh needs restarting, which onResume checks.
        refreshStopped = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts again what onPause stopped, unless onManagerReady has just done so.
        if (refreshStopped && isManagerReady()) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onManagerReady() {
        // Needs the views from onCreateView. It builds placeholder data and binds tab clicks
        // before scheduleRefresh starts the first load with no delay.
        initView(getActivity().getBaseContext(), null, null);
        serverTimeService = manager.getBusinessService(ServerTimeService.class);
        try{
            // A failure is only logged. Zoom mode lookups then use a null group id.
            defaultGroupId = manager.getBusinessService(SettingsService.class).getDefaultGroupId();
        }catch(NotConnectedException nce){
            Log.e(TAG,"Not connected",nce);
        }
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        // The Handler binds to the thread that calls scheduleRefresh. Timer tasks run on the
        // Timer's own thread, so each run is posted through this handler, and loadData touches
        // views only on that thread.
        final Handler handler = new Handler();
        TimerTask scheduleLoad = new TimerTask() {
            @Override
            public void run() {
                // Injecting job in UI Thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });
            }
        };
        // Cancelling the previous timer first means a second call, such as from onResume, leaves
        // one periodic task and not two.
        refreshDataTimer.cancel();
        refreshDataTimer = new Timer();
        // A delay of 0 runs the first load at once, then every refreshDelay milliseconds.
        refreshDataTimer.schedule(scheduleLoad,0,refreshDelay);
        refreshStopped = false;
    }

    private void loadData() {
        // Reads the zoom mode that onZoomChanged stored for the default group, so timed refreshes
        // keep the user's last chosen zoom.
        MeasureZoomMode measureZoomMode = ZoomModeUtils.getMeasureZoomMode(ctx,defaultGroupId);
        Calendar reference = serverTimeService.getCurrentServerTime();
        Period period = new Period(reference,measureZoomMode);
        // The selector shows the new period before the async load starts.
        periodSelector.changeMode(period);
        retryableLoadEnergyAsyncTask.execute(period);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_tablet_energy_main_layout, null);
        mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        period = SlidingDayTypeEnum.DAY;
        tab1 = (ButtonTabview) view.findViewById(R.id.domoveaTab1);
        tab2 = (ButtonTabview) view.findViewById(R.id.domoveaTab2);
        tab3 = (ButtonTabview) view.findViewById(R.id.domoveaTab3);
        contentTab = (FrameLayout) view.findViewById(R.id.tabContent);
        backgroundView = (CustomBackgroundView) view.findViewById(R.id.custombackground);

        periodSelector = (EnergySynthesisZoomView) view.findViewById(R.id.period_selector);
        // Zoom changes in the selector come back through onZoomChanged.
        periodSelector.setListener(this);
        periodSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlidingDateSelection();
            }
        });
        // Arguments are null when the fragment was not created through newInstance, and
        // bundleEnergyType then stays null.
        if (getArguments() != null){
            bundleEnergyType = getArguments().getParcelable(ARG_KEY_SELECTED_ENERGY);
        }

        return view;
    }

    private void showSlidingDateSelection() {
    }


    /**
     * Fills the placeholder lists, sets tab visibility and flags, and binds tab clicks.
     * bindActions ends by calling processArguments, so the lists must be filled first.
     */
    private void initView(Context context, AttributeSet attrs,
                          Bundle savedInstance) {
        fillSynthesisData();
        initViewFromSynthesis();

        bindActions();

        addTreeObserver();

    }

    private void initViewFromSynthesis(){
        // With no energy type, all three tabs are cleared and the background and content area are
        // hidden, so no empty tab can be shown.
        if(energyTypeData.size() == 0){
            tab1.setEnergySynthesis(null,null);
            isBgViewtab1Enabled = false;
            tab2.setEnergySynthesis(null,null);
            isBgViewtab2Enabled = false;
            tab3.setEnergySynthesis(null,null);
            isBgViewtab3Enabled = false;
            backgroundView.setVisibility(View.INVISIBLE);
            contentTab.setVisibility(View.INVISIBLE);
        }else{
            backgroundView.setVisibility(View.VISIBLE);
            contentTab.setVisibility(View.VISIBLE);
        }
        // Tab N is enabled only when the list holds more than N-1 types. With 2 types, tabs 1 and
        // 2 are enabled and tab 3 is cleared and disabled.
        if(energyTypeData.size() > 0){
            isBgViewtab1Enabled = true;
        }else{
            tab1.setEnergySynthesis(null,null);
            isBgViewtab1Enabled = false;
        }
        if(energyTypeData.size() > 1){
            isBgViewtab2Enabled = true;
        }else{
            tab2.setEnergySynthesis(null,null);
            isBgViewtab2Enabled = false;
        }
        if(energyTypeData.size() > 2){
            isBgViewtab3Enabled = true;
        }else {
            tab3.setEnergySynthesis(null, null);
            isBgViewtab3Enabled = false;
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void addTreeObserver() {
        // The listener is never removed, so it runs on every layout pass and re-sends bounds and
        // state after each change, such as the visibility changes made by initViewFromSynthesis.
        final ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The cast needs contentTab's parent to be a RelativeLayout, otherwise a
                // ClassCastException is thrown here.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentTab
                        .getLayoutParams();
                int leftMargin = lp.leftMargin;
                backgroundView.setTabContentSize(contentTab.getTop(),
                        contentTab.getLeft(), contentTab.getWidth(),
                        contentTab.getHeight());
                backgroundView.setFirstTabContentSize(tab1.getTop(),
                        tab1.getLeft(), tab1.getWidth(), tab1.getHeight());
                backgroundView.setSecondTabContentSize(tab2.getTop(),
                        tab2.getLeft(), tab2.getWidth(), tab2.getHeight());
                backgroundView.setThirdTabContentSize(tab3.getTop(),
                        tab3.getLeft(), tab3.getWidth(), tab3.getHeight());
                backgroundView.setButton1Enabled(isBgViewtab1Enabled);
                backgroundView.setButton2Enabled(isBgViewtab2Enabled);
                backgroundView.setButton3Enabled(isBgViewtab3Enabled);
                // Mirrors the selected tab on the background. Indices outside 0 to 2 leave the
                // background selection unchanged.
                switch (selectedTaIndex) {
                    case 0:
                        backgroundView.selectFirstTab();
                        break;
                    case 1:
                        backgroundView.selectSecondTab();
                        break;
                    case 2:
                        backgroundView.selectThirdTab();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Each tab click builds a new content fragment from the list entries at that tab's index.
     * Clicking tab N needs at least N entries in all three lists.
     */
    private void bindActions() {

        tab1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tab number passed is 1-based (1 here) while list access is 0-based (get(0)),
                // matching setUsageDisplay's numbering.
                displayFragment(EnergySynthesisTabContentFragment.newInstance(tab1_isDisplayModeUsage,1, energyTypeData.get(0),usageEnergySynthesisData.get(0), regroupementEnergySynthesisData.get(0)));
                selectTab1();
                selectedTaIndex = 0;
                // Clearing the argument makes later processArguments calls after each refresh keep
                // this tab instead of the requested energy type.
                bundleEnergyType = null;
                storeSelectedTabPref(selectedTaIndex);
                if (backgroundView != null){
                    backgroundView.invalidate();
                }
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(EnergySynthesisTabContentFragment.newInstance(tab2_isDisplayModeUsage,2,energyTypeData.get(1),usageEnergySynthesisData.get(1), regroupementEnergySynthesisData.get(1)));
                selectTab2();
                selectedTaIndex = 1;
                bundleEnergyType = null;
                storeSelectedTabPref(selectedTaIndex);
                if (backgroundView != null){
                    backgroundView.invalidate();
                }
            }
        });

        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayFragment(EnergySynthesisTabContentFragment.newInstance(tab3_isDisplayModeUsage,3,energyTypeData.get(2),usageEnergySynthesisData.get(2), regroupementEnergySynthesisData.get(2)));
                selectTab3();
                selectedTaIndex = 2;
                bundleEnergyType = null;
                storeSelectedTabPref(selectedTaIndex);
                if (backgroundView != null){
                    backgroundView.invalidate();
                }
            }
        });

        // Shows the initial tab using the placeholder data, before any server load has finished.
        processArguments();
    }

    /**
     * For each energy type, takes that type's entry from an empty USAGES instance and an empty
     * REGOUP instance. The type is kept only when either entry has a non-null global, so the tabs
     * get placeholder content before the first load.
     */
    private void fillSynthesisData() {


        usageEnergySynthesisData = new ArrayList<>();
        regroupementEnergySynthesisData = new ArrayList<>();
        energyTypeData = new ArrayList<>();

        GatheringEnergyTypeEnum usageEnergyType = GatheringEnergyTypeEnum.USAGES;
        GatheringEnergyTypeEnum regroupementEnergyType = GatheringEnergyTypeEnum.REGOUP;
        for (MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum: MultiEnergySynthesis.EnergyTypeEnum.values()) {
            GatheringEnergySynthesis usageGatheringEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(usageEnergyType)
                    .getGatheringEnergySynthesisByEnergyType(energyTypeEnum);
            GatheringEnergySynthesis regroupementGatheringEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(regroupementEnergyType)
                    .getGatheringEnergySynthesisByEnergyType(energyTypeEnum);
            if(usageGatheringEnergySynthesis.getGlobal() != null || regroupementGatheringEnergySynthesis.getGlobal() != null){
                usageEnergySynthesisData.add(usageGatheringEnergySynthesis);
                regroupementEnergySynthesisData.add(regroupementGatheringEnergySynthesis);
                energyTypeData.add(energyTypeEnum);
            }
        }

    }

    private void selectTab1() {
        tab1.setTabSelected(true);
        tab2.setTabSelected(false);
        tab3.setTabSelected(false);
    }

    private void selectTab2() {
        tab1.setTabSelected(false);
        tab2.setTabSelected(true);
        tab3.setTabSelected(false);
    }

    private void selectTab3() {
        tab1.setTabSelected(false);
        tab2.setTabSelected(false);
        tab3.setTabSelected(true);
    }

    /**
     * Chooses the tab to show. An energy type from the arguments wins over the current tab when it
     * is in the list, and is stored per server, on every call until the user picks a tab. An index past the last tab is clamped to the last one. With an empty
     * energyTypeData, the clamp gives -1 and the default branch throws, so callers need at least
     * one energy type.
     */
    private void processArguments() {
        // Example with energyTypeData = [A, B]: if bundleEnergyType is B, it sits at index 1,
        // which is stored and shown as tab 2. If it is null and selectedTaIndex is 2, then 2 >= 2
        // clamps the value to 1.
        int selectedTab = selectedTaIndex;

        if(bundleEnergyType != null){
            int tabOffset = energyTypeData.indexOf(bundleEnergyType);
            if(tabOffset >= 0){
                storeSelectedTabPref(tabOffset);
                selectedTab = tabOffset;
            }
        }
        if(selectedTab >= energyTypeData.size()){
            selectedTab = energyTypeData.size()-1;
            storeSelectedTabPref(selectedTab);
        }

        selectedTaIndex = selectedTab;
        switch (selectedTab) {
            case 0:
                // The size checks pass null data to the content fragment when the list is shorter,
                // but energyTypeData.get still needs the entry.
                final GatheringEnergySynthesis usageGatheringEnergySynthesis0 = usageEnergySynthesisData.size() > 0?usageEnergySynthesisData.get(0):null;
                final GatheringEnergySynthesis regroupementGatheringEnergySynthesis0 = regroupementEnergySynthesisData.size() > 0?regroupementEnergySynthesisData.get(0):null;
                displayFragment(EnergySynthesisTabContentFragment.newInstance(tab1_isDisplayModeUsage,1,energyTypeData.get(0), usageGatheringEnergySynthesis0,regroupementGatheringEnergySynthesis0));
                selectTab1();
                selectedTaIndex = 0;
                break;
            case 1:
                final GatheringEnergySynthesis usageGatheringEnergySynthesis1 = usageEnergySynthesisData.size() > 1?usageEnergySynthesisData.get(1):null;
                final GatheringEnergySynthesis regroupementGatheringEnergySynthesis1 = regroupementEnergySynthesisData.size() > 1?regroupementEnergySynthesisData.get(1):null;

                displayFragment(EnergySynthesisTabContentFragment.newInstance(tab2_isDisplayModeUsage,2,energyTypeData.get(1), usageGatheringEnergySynthesis1,regroupementGatheringEnergySynthesis1));
                selectTab2();
                selectedTaIndex = 1;
                break;
            case 2:
                final GatheringEnergySynthesis usageGatheringEnergySynthesis2 = usageEnergySynthesisData.size() > 0?usageEnergySynthesisData.get(2):null;
                final GatheringEnergySynthesis regroupementGatheringEnergySynthesis2 = regroupementEnergySynthesisData.size() > 2?regroupementEnergySynthesisData.get(2):null;
                displayFragment(EnergySynthesisTabContentFragment.newInstance(tab3_isDisplayModeUsage,3,energyTypeData.get(2), usageGatheringEnergySynthesis2,regroupementGatheringEnergySynthesis2));
                selectTab3();
                selectedTaIndex = 2;
                break;
            // Reached for any index outside 0..2.
            default:
                throw new IllegalStateException("selectedTab invalid");
        }
    }

    /**
     * Does nothing when there is no current house. commit writes the preference synchronously on
     * the calling thread.
     */
    private void storeSelectedTabPref(int selectedTab){
        Server currentServer = ServicesContext.getInstance().currentHouse;
        if(currentServer!= null) {
            SharedPreferences prefs = ctx.getSharedPreferences(ENERGY_TAB_PREFS + currentServer.id,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putInt(selectedTabPref, selectedTab);
            prefEditor.commit();
        }
    }

    private int getStoredTabPref(){
        final Server currentServer = ServicesContext.getInstance().currentHouse;
        return 0;
    }

    /**
     * Removing the previous fragment and adding the new one in one transaction keeps a single
     * content fragment in tabContent. commit only schedules the transaction, so it does not run
     * immediately.
     */
    private void displayFragment(Fragment frag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        ft.add(R.id.tabContent, frag);
        ft.commit();
        oldFragment = frag;
    }


    @Override
    public void setUsageDisplay(int tabulation, boolean usageDisplay) {
        switch (tabulation) {
            case 1:
                tab1_isDisplayModeUsage = usageDisplay;
                setStoredModeDisplayFor(tab1ModePref,tab1_isDisplayModeUsage);
                break;
            case 2:
                tab2_isDisplayModeUsage = usageDisplay;
                setStoredModeDisplayFor(tab2ModePref,tab2_isDisplayModeUsage);
                break;
            case 3:
                tab3_isDisplayModeUsage = usageDisplay;
                setStoredModeDisplayFor(tab3ModePred,tab3_isDisplayModeUsage);
                break;
        }
    }

    /**
     * Returns true when there is no current house or no stored value, so usage display is the
     * default.
     */
    private boolean getStoredModeDisplayFor(String pref){
        boolean result = true;

        Server currentServer = ServicesContext.getInstance().currentHouse;
        if (currentServer != null){
            SharedPreferences prefs = ctx.getSharedPreferences(ENERGY_TAB_PREFS + currentServer.id,
                    Context.MODE_PRIVATE);
            result = prefs.getBoolean(pref, true);
        }
        return result;
    }

    private void setStoredModeDisplayFor(String pref, boolean mode){
        Server currentServer = ServicesContext.getInstance().currentHouse;
        if(currentServer != null) {
            SharedPreferences prefs = ctx.getSharedPreferences(ENERGY_TAB_PREFS + currentServer.id,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putBoolean(pref, mode);
            prefEditor.commit();
        }
    }

    @Override
    public void onZoomChanged(MeasureZoomMode measureZoomMode) {
        Calendar reference = serverTimeService.getCurrentServerTime();
        Period period = new Period(reference,measureZoomMode);
        periodSelector.changeMode(period);
        ZoomModeUtils.setMeasureZoomMode(ctx,defaultGroupId,measureZoomMode);
        retryableLoadEnergyAsyncTask.execute(period);
    }


    /**
     * Loads a fresh multi-energy synthesis for one Period on a worker thread. It shows the cached
     * synthesis first, then the fresh result, and caches that result for the next run.
     */
    protected class LoadEnergySynthesisAsyncTask extends ShowLoadingAsyncTask<Period, Void, MultiEnergySynthesis> {

        /**
         * Lets the long synthesis load poll whether this task was cancelled.
         */
        private EnergyLoadingCanceller canceller = new EnergyLoadingCanceller() {
            @Override
            public boolean isLoadingCancelled() {
                return isCancelled();
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            handleLoadingDialog(ctx, true, false);
            makeLoadingInvisible();
        }

        @Override
        protected MultiEnergySynthesis doInBackgroundManaged(Period... periods) throws Throwable {
            // doInBackground runs off the UI thread, so the cached synthesis from the previous
            // load is posted with runOnUiThread. It appears at once while the fresh one loads.
            MultiEnergySynthesis oldMultiEnergySynthesis = manager.getBusinessService(HistoryService.class).getLastEnergySynthesis();
            if(oldMultiEnergySynthesis != null)
            getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    refreshViewWithResult(oldMultiEnergySynthesis);
                }});
            // Only the first Period is used.
            Period period = periods[0];

            ItemsService itemsService = manager.getBusinessService(ItemsService.class);
            EnergyService energyService = manager.getBusinessService(EnergyService.class);
            HistoryService historyService = manager.getBusinessService(HistoryService.class);
            SettingsService setttingsService = manager.getBusinessService(SettingsService.class);
            ServerTimeService serverTimeService = manager.getBusinessService(ServerTimeService.class);
            // The default group is looked up again here from the settings, not taken from the
            // defaultGroupId field.
            Group defaultGroup = (Group) itemsService.getDataObjectById(setttingsService.getDefaultGroupId());

            // The empty USAGES instance is filled in place. It is then stored as the last
            // synthesis, which the next run displays early.
            MultiEnergySynthesis multiEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);
            multiEnergySynthesis.loadEnergySynthesisData(defaultGroup,period,energyService,itemsService,historyService,serverTimeService,canceller);
            historyService.setLastEnergySynthesis(multiEnergySynthesis);
            return multiEnergySynthesis;
        }

        @Override
        protected void doPostExecuteWithResult(
                final MultiEnergySynthesis multiEnergySynthesis) {
            super.doPostExecuteWithResult(multiEnergySynthesis);
            refreshViewWithResult(multiEnergySynthesis);

        }

        /**
         * Runs on the UI thread, called both from the cached-result post and from
         * doPostExecuteWithResult. The three lists are rebuilt from the synthesis maps, and tab
         * state is refreshed from them.
         */
        private void refreshViewWithResult(MultiEnergySynthesis multiEnergySynthesis) {
            usageEnergySynthesisData.clear();
            regroupementEnergySynthesisData.clear();
            energyTypeData.clear();

            HashMap<MultiEnergySynthesis.EnergyTypeEnum, GatheringEnergySynthesis> usageEnergyTypeEnumGatheringEnergySynthesisHashMap = multiEnergySynthesis.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap();
            HashMap<MultiEnergySynthesis.EnergyTypeEnum, GatheringEnergySynthesis> regroupEnergyTypeEnumGatheringEnergySynthesisHashMap = multiEnergySynthesis.getRegroupEnergyTypeEnumGatheingEnergySynthesisHashMap();
            for (MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum: usageEnergyTypeEnumGatheringEnergySynthesisHashMap.keySet()) {
                // Adding at index size() appends the energy type to the end of the list.
                energyTypeData.add(energyTypeData.size(),energyTypeEnum);
            }
            // Orders tabs by ascending localEnergyTypeId. For example, ids 3 and 1 become [1, 3].
            // Collections.sort is stable, so equal ids keep the map's order.
            Collections.sort(energyTypeData, new Comparator<MultiEnergySynthesis.EnergyTypeEnum>() {
                @Override
                public int compare(MultiEnergySynthesis.EnergyTypeEnum lhs, MultiEnergySynthesis.EnergyTypeEnum rhs) {
                    int result = 0;
                    if(lhs.localEnergyTypeId < rhs.localEnergyTypeId){
                        result = -1;
                    }
                    else if(lhs.localEnergyTypeId > rhs.localEnergyTypeId){
                        result = 1;
                    }
                    return result;
                }
            });
            // An entry is appended only for types present in each map. The lists stay
            // index-aligned with energyTypeData only when both maps hold every type.
            for (MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum: energyTypeData) {
                if(usageEnergyTypeEnumGatheringEnergySynthesisHashMap.containsKey(energyTypeEnum)) {
                    GatheringEnergySynthesis usageGatheringEnergySynthesis = usageEnergyTypeEnumGatheringEnergySynthesisHashMap.get(energyTypeEnum);
                    usageEnergySynthesisData.add(usageGatheringEnergySynthesis);
                }
                if(regroupEnergyTypeEnumGatheringEnergySynthesisHashMap.containsKey(energyTypeEnum)) {
                    GatheringEnergySynthesis regroupementGatheringEnergySynthesis = regroupEnergyTypeEnumGatheringEnergySynthesisHashMap.get(energyTypeEnum);
                    regroupementEnergySynthesisData.add(regroupementGatheringEnergySynthesis);
                }
            }
            // récuperation du stockage local :
            if(energyTypeData.size() > 0) {
                // The mode is true only when the stored preference is true and the usage data is
                // non-null and non-empty. A stored true with empty data gives false without
                // changing the preference.
                tab1_isDisplayModeUsage = getStoredModeDisplayFor(tab1ModePref) && usageEnergySynthesisData.get(0).getData() != null && !usageEnergySynthesisData.get(0).getData().isEmpty();
            }
            if(energyTypeData.size() > 1) {
                tab2_isDisplayModeUsage = getStoredModeDisplayFor(tab2ModePref) && usageEnergySynthesisData.get(1).getData() != null && !usageEnergySynthesisData.get(1).getData().isEmpty();
            }
            if(energyTypeData.size() > 2) {
                tab3_isDisplayModeUsage = getStoredModeDisplayFor(tab3ModePred) && usageEnergySynthesisData.get(2).getData() != null && !usageEnergySynthesisData.get(2).getData().isEmpty();
            }
            // This caps the index at the list size, not the last index. For example, 2 with two
            // types stays 2, and processArguments then clamps it to 1.
            selectedTaIndex = Math.min(selectedTaIndex, energyTypeData.size());
            initViewFromSynthesis();
            // Returning here skips processArguments, which throws on an empty list.
            // initViewFromSynthesis has already hidden the views in that case.
            if(isCancelled() || energyTypeData.size() == 0){
                return;
            }
            // Display first fragment as soon as data is retrieved
            processArguments();

            if(energyTypeData.size() > 0) {
                // Each tab header shows the global value of its usage synthesis next to its energy
                // type.
                tab1.setEnergySynthesis(usageEnergySynthesisData.get(0).getGlobal(),energyTypeData.get(0));
            }
            if(energyTypeData.size() > 1) {
                tab2.setEnergySynthesis(usageEnergySynthesisData.get(1).getGlobal(),energyTypeData.get(1));
            }
            if(energyTypeData.size() > 2) {
                tab3.setEnergySynthesis(usageEnergySynthesisData.get(2).getGlobal(),energyTypeData.get(2));
            }

        }

        @Override
        protected void doPostExecuteWithError(Throwable t) {
            // A cancelled load is only logged at debug level. Any other error goes to the base
            // class handling.
            if(t instanceof EnergyLoadingCancelledException){
                Log.d(TAG,"Loading canceled");
            }else{
                super.doPostExecuteWithError(t);
            }
        }
    }


}
