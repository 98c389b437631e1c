/*
 * Shows the energy synthesis popup for one group and refreshes it on a timer. newInstance packs
 * the group and the starting energy type into arguments, and onCreateView binds the views and
 * reads them back. onManagerReady starts a Timer that fires at once and then every ten minutes.
 * Each tick posts to the main thread, builds a Period from the group's stored zoom mode, and runs
 * the retryable load task. A successful load rebuilds the sorted energy-type lists, feeds both
 * selector views, and calls onEnergyTypeChanged, which picks usage or gathering mode and swaps the
 * child content fragment. The usage/gathering choice is kept in SharedPreferences per current
 * house.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.popup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServicesContext;
import com.welvera.android.domovea.builtin.services.energy.EnergyService;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.builtin.energy.AbstractEnergyTypeSelectorView;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergySynthesisPopupZoomView;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergyTypeSelectorViewGatherings;
import com.welvera.android.domovea.builtin.ui.builtin.energy.EnergyTypeSelectorViewUsages;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.AbstractZoomView;
import com.welvera.android.domovea.builtin.ui.common.measure.MeasureZoomMode;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCancelledException;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergyLoadingCanceller;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.ZoomModeUtils;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.IEnergySynthesisDelegate;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.measures.Period;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EnergySynthesisPopupFragment extends BindedDomoveaFragment implements AbstractZoomView.Listener, IEnergySynthesisDelegate, AbstractEnergyTypeSelectorView.Listener{

    /**
     * Argument key for the parcelable energy type that newInstance stores and onCreateView reads
     * back.
     */
    private static final String ENERGYTYPE_ARG_KEY = "selectedEnergyType";
    /**
     * Prefix of the SharedPreferences file name; the current house id is appended, so each house
     * keeps its own display mode.
     */
    private final static String ENERGY_POPUP_PREFS = "energy_popup_prefs";
    private static final String GROUP_ARG_KEY = "groupParcelable";
    private final static String isUsageDisplayKey = "isUsageDisplayMode";

    private ImageView gatheringOrUsageImageView;
    private TextView gatheringOrUsageTextView;
    private EnergySynthesisPopupZoomView chartZoomView;

    private TextView groupNameTextView;
    private FrameLayout energyContentTab;
    /**
     * Child fragment currently shown in energyContentTab, so the next displaySynthesisFragment
     * call can remove it.
     */
    private Fragment oldFragment;

    private List<GatheringEnergySynthesis> usageEnergySynthesisData;
    private List<GatheringEnergySynthesis> regroupementEnergySynthesisData;

    private ArrayList<MultiEnergySynthesis.EnergyTypeEnum> energyTypeData;
    private EnergyTypeSelectorViewUsages energyTypeSelectorViewUsages;
    private EnergyTypeSelectorViewGatherings  energyTypeSelectorViewGatherings;

    private MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum;

    /**
     * Per-energy-type usage and gathering syntheses from the last successful load; both stay null
     * until doPostExecuteWithResult assigns them.
     */
    private HashMap<MultiEnergySynthesis.EnergyTypeEnum ,GatheringEnergySynthesis> usageHashByEnergyType;
    private HashMap<MultiEnergySynthesis.EnergyTypeEnum ,GatheringEnergySynthesis> regroupHashByEnergyType;

    private Group currentGroup;
    private static final String TAG = EnergySynthesisPopupFragment.class.getSimpleName();
    /**
     * One wrapper reused for every refresh and zoom change; it hands out a fresh inner task for
     * each run.
     */
    private RetryableLoadEnergyAsyncTask loadEnergyAsyncTask = new RetryableLoadEnergyAsyncTask();

    private Timer refreshDataTimer = new Timer();
    /**
     * Set by onPause so onResume knows the timer was cancelled and must be restarted.
     */
    private boolean refreshStopped = false;
    // Data refresh period: 10 minutes
    private final int refreshDelay = 10 * 60 * 1000;

    public EnergySynthesisPopupFragment(){}


    /**
     * The group and energy type travel as parcelables in the argument bundle, so they are restored
     * with the fragment; onCreateView throws IllegalStateException when the bundle is missing.
     */
    public static EnergySynthesisPopupFragment newInstance(Group group, MultiEnergySynthesis.EnergyTypeEnum selectedEnergyTypeEnum){
        EnergySynthesisPopupFragment fragment = new EnergySynthesisPopupFragment();
        Bundle args = new Bundle();
        args.putParcelable(GROUP_ARG_KEY,group);
        args.putParcelable(ENERGYTYPE_ARG_KEY, selectedEnergyTypeEnum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_tablet_energy_popup_fragment, null);

        // Resets the stored mode to usage every time the view is created, so a new popup always
        // opens in usage mode before any data arrives.
        storeIsUsageDisplayMode(true);

        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.relative_main_layout);

        chartZoomView = (EnergySynthesisPopupZoomView) view.findViewById(R.id.popup_measure_zoom);
        chartZoomView.setListener(this);

        gatheringOrUsageTextView = (TextView)view.findViewById(R.id.usage_gathering_text);
        gatheringOrUsageImageView = (ImageView)view.findViewById(R.id.usage_gathering_image);

        energyTypeSelectorViewUsages = (EnergyTypeSelectorViewUsages)view.findViewById(R.id.energy_type_selector_usages);
        energyTypeSelectorViewUsages.setListener(this);

        energyTypeSelectorViewGatherings = (EnergyTypeSelectorViewGatherings)view.findViewById(R.id.energy_type_selector_gatherings);
        energyTypeSelectorViewGatherings.setListener(this);

        groupNameTextView = (TextView)view.findViewById(R.id.group_name);
        energyContentTab = (FrameLayout) view.findViewById(R.id.energy_content_tab);

        // Fills the lists with empty syntheses for every energy type; doPostExecuteWithResult
        // clears and refills them once real data is loaded.
        fillSynthesisData();


        final Bundle bundle = getArguments();

        if(bundle != null){
            currentGroup = bundle.getParcelable(GROUP_ARG_KEY);
            energyTypeEnum = bundle.getParcelable(ENERGYTYPE_ARG_KEY);
        } else{
            throw new IllegalStateException("Unknow state without bundle");
        }
        groupNameTextView.setText(currentGroup.objectName);
        return view;
    }

    @Override
    public void onPause() {
        loadEnergyAsyncTask.clean();
        refreshDataTimer.cancel();
        refreshDataTimer.purge();
        refreshStopped = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts again what onPause stopped, unless onManagerReady has just done so.
        if (refreshStopped && isManagerReady()) {
            onManagerReady();
        }
    }

    @Override
    protected void onManagerReady() {
        final Handler handler = new Handler();

        TimerTask refreshPageProcess = new TimerTask() {
            @Override
            public void run () {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Period toDisplay = new Period(Calendar.getInstance(), ZoomModeUtils.getMeasureZoomMode(ctx, currentGroup.id));

                        chartZoomView.changeMode(toDisplay);
                        loadEnergyAsyncTask.execute(toDisplay);
                    }
                });
            }
        };

        // A cancelled Timer can never schedule again, so the old one is cancelled and a new one
        // made; this also keeps two refresh timers from running together.
        refreshDataTimer.cancel();
        refreshDataTimer = new Timer();
        // Delay 0 loads data immediately, then repeats every refreshDelay, which is 600000 ms.
        refreshDataTimer.schedule(refreshPageProcess,0,refreshDelay);
        refreshStopped = false;
    }

    @Override
    public void onZoomChanged(MeasureZoomMode zoomMode) {
        ZoomModeUtils.setMeasureZoomMode(ctx, currentGroup.id, zoomMode);
        Period toDisplay = new Period(Calendar.getInstance(), ZoomModeUtils.getMeasureZoomMode(ctx, currentGroup.id));

        chartZoomView.changeMode(toDisplay);
        loadEnergyAsyncTask.execute(toDisplay);
    }

    private void fillSynthesisData(){
        // Each list gets one entry per value of EnergyTypeEnum, in declaration order, taken from
        // empty USAGES and REGOUP instances.
        usageEnergySynthesisData = new ArrayList<>();
        regroupementEnergySynthesisData = new ArrayList<>();

        energyTypeData = new ArrayList<>();

        GatheringEnergyTypeEnum usageGathering  = GatheringEnergyTypeEnum.USAGES;
        GatheringEnergyTypeEnum regroupementGathering  = GatheringEnergyTypeEnum.REGOUP;


        for(MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum : MultiEnergySynthesis.EnergyTypeEnum.values()){
            GatheringEnergySynthesis _usageGathering = MultiEnergySynthesis.getEmptyInstance(usageGathering).getGatheringEnergySynthesisByEnergyType(energyTypeEnum);
            GatheringEnergySynthesis _regroupementGathering = MultiEnergySynthesis.getEmptyInstance(regroupementGathering).getGatheringEnergySynthesisByEnergyType(energyTypeEnum);

            usageEnergySynthesisData.add(_usageGathering);
            regroupementEnergySynthesisData.add(_regroupementGathering);

            energyTypeData.add(energyTypeEnum);
        }
    }
    /**
     * Removal and addition share one transaction, so at most one content fragment sits in the tab;
     * commit is asynchronous, so the swap shows up after this returns.
     */
    private void displaySynthesisFragment(Fragment fragment){
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if(oldFragment != null)
            ft.remove(oldFragment);
        ft.add(R.id.energy_content_tab,fragment);
        ft.commit();
        oldFragment = fragment;

    }
    @Override
    public void setUsageDisplay(int tabulation, boolean isUsageDisplay) {
        storeIsUsageDisplayMode(isUsageDisplay);

        energyTypeSelectorViewGatherings.setVisibility(isUsageDisplay ? View.GONE : View.VISIBLE);
        energyTypeSelectorViewUsages.setVisibility(isUsageDisplay ? View.VISIBLE : View.GONE);

        if(isUsageDisplay){
            gatheringOrUsageImageView.setImageResource(R.drawable.energysynthesis_b_uses);
            gatheringOrUsageTextView.setText(R.string.energy_uses);

        }else{

            gatheringOrUsageImageView.setImageResource(R.drawable.energysynthesis_b_merging);
            gatheringOrUsageTextView.setText(R.string.energy_gatherings);
        }
    }

    private boolean getIsUsageDisplayMode(){
        return getStoredModeDisplayFor(isUsageDisplayKey, true);
    }

    private void storeIsUsageDisplayMode(boolean isUsageDisplay){
        setStoredModeDisplayFor(isUsageDisplayKey, isUsageDisplay);
    }

    /**
     * Reads a boolean from the current house's preference file; with no current house it returns
     * defaultValue without touching preferences.
     */
    private boolean getStoredModeDisplayFor(String prefKey, boolean defaultValue){
        final ServicesContext servicesContext = ServicesContext.getInstance();
        final Server currentHouse = servicesContext.currentHouse;

        if (currentHouse != null) {
            final SharedPreferences sharedPreferences = ctx.getSharedPreferences(ENERGY_POPUP_PREFS + currentHouse.id, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(prefKey, defaultValue);
        }

        return defaultValue;
    }

    /**
     * With no current house nothing is written; commit writes synchronously and blocks until the
     * value is saved.
     */
    private void setStoredModeDisplayFor(String prefKey, boolean value){
        final ServicesContext servicesContext = ServicesContext.getInstance();
        final Server currentHouse = servicesContext.currentHouse;

        if (currentHouse != null) {
            final SharedPreferences sharedPreferences = ctx.getSharedPreferences(ENERGY_POPUP_PREFS + currentHouse.id, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();

            prefEditor.putBoolean(prefKey, value);
            prefEditor.commit();
        }
    }

    private GatheringEnergySynthesis getCurrentUsages() {
        // Returns null when the map is empty, and also when the map has no entry for the current
        // energy type.
        return usageHashByEnergyType.size()>0 ? usageHashByEnergyType.get(energyTypeEnum) : null;
    }

    private GatheringEnergySynthesis getCurrentGatherings() {
        return regroupHashByEnergyType.size()>0 ? regroupHashByEnergyType.get(energyTypeEnum) : null;
    }


    @Override
    public void onEnergyTypeChanged(MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum) {
        this.energyTypeEnum = energyTypeEnum;

        energyTypeSelectorViewGatherings.setEnergyType(energyTypeEnum);
        energyTypeSelectorViewUsages.setEnergyType(energyTypeEnum);

        // Stays true when the type has no usage entry; otherwise it is true only if the stored
        // mode is usage and the usage data list is non-null and non-empty. For example, with usage
        // mode stored but an empty data list, the gatherings view is shown and false is stored by
        // setUsageDisplay below.
        boolean isUsageDisplayed = true;

        if (usageHashByEnergyType.get(energyTypeEnum)!=null){
            energyTypeSelectorViewUsages.setEnergySynthesis(usageHashByEnergyType.get(energyTypeEnum).getGlobal());
            energyTypeSelectorViewGatherings.setEnergySynthesis(usageHashByEnergyType.get(energyTypeEnum).getGlobal());
            isUsageDisplayed = getIsUsageDisplayMode() && usageHashByEnergyType.get(energyTypeEnum).getData()!=null && !usageHashByEnergyType.get(energyTypeEnum).getData().isEmpty();
        }

        final GatheringEnergySynthesis usageGatheringEnergySynthesis = getCurrentUsages();
        final GatheringEnergySynthesis regroupGatheringEnergySynthesis = getCurrentGatherings();

        energyTypeSelectorViewGatherings.setVisibility(isUsageDisplayed ? View.GONE : View.VISIBLE);
        energyTypeSelectorViewUsages.setVisibility(isUsageDisplayed ? View.VISIBLE : View.GONE);

        // Also persists the chosen mode, so a fallback to gatherings remains stored for later type
        // changes until usage display is set true again.
        setUsageDisplay(0, isUsageDisplayed);

        // Builds a fresh content fragment from the current type's usage and gathering syntheses,
        // either of which may be null.
        displaySynthesisFragment(EnergyPopupContentFragment.newInstance(isUsageDisplayed,energyTypeEnum, usageGatheringEnergySynthesis, regroupGatheringEnergySynthesis));
    }

    /**
     * Supplies a new LoadEnergySynthesisAsyncTask for each run, since an Android AsyncTask
     * instance can be executed only once.
     */
    private class RetryableLoadEnergyAsyncTask extends RetryableAsyncTask<Period, LoadEnergySynthesisAsyncTask>{

        @Override
        protected LoadEnergySynthesisAsyncTask instanciateTask(Period... params) {
            return new LoadEnergySynthesisAsyncTask();
        }

    }


    protected class LoadEnergySynthesisAsyncTask extends ShowLoadingAsyncTask<Period, Void, MultiEnergySynthesis> {

        /**
         * Lets the loading code poll whether this AsyncTask was cancelled, so a cleaned task can
         * stop its work early.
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
            handleLoadingDialog(ctx, true,false);
            makeLoadingInvisible();
        }

        @Override
        protected MultiEnergySynthesis doInBackgroundManaged(Period... params) throws Throwable {
            // Only the first period is used; execute is always called with exactly one.
            Period selectedPeriod = params[0];

            ItemsService itemsService =  manager.getBusinessService(ItemsService.class);
            EnergyService energyService =  manager.getBusinessService(EnergyService.class);
            HistoryService historyService = manager.getBusinessService(HistoryService.class);
            ServerTimeService serverTimeService = manager.getBusinessService(ServerTimeService.class);

            // Starts from an empty USAGES instance that loadEnergySynthesisData fills with the
            // group's data for the selected period.
            MultiEnergySynthesis multiEnergySynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);

            try {
                // A NotConnectedException is logged and passed on, so the error path reports it
                // instead of displaying a partially filled synthesis.
                multiEnergySynthesis.loadEnergySynthesisData(currentGroup, selectedPeriod, energyService, itemsService, historyService, serverTimeService, canceller);
            } catch (NotConnectedException e) {
                Log.e(TAG, "Not Connected Exception on LoadEnergySynthesisAsyncTask doInBackground");
                throw e;
            }
            return multiEnergySynthesis;
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            // A cancelled load is only logged and leaves the screen as it was; every other error
            // goes to the base class handling.
            if(ex instanceof EnergyLoadingCancelledException){
                Log.d(TAG, "Loading canceled");
                // Ignore it
            } else{
                super.doPostExecuteWithError(ex);
            }
        }

        @Override
        protected void doPostExecuteWithResult(MultiEnergySynthesis multiEnergySynthesis) {
            super.doPostExecuteWithResult(multiEnergySynthesis);

            // Drops the placeholder or previous entries so the lists hold only the types that this
            // load returned.
            usageEnergySynthesisData.clear();
            regroupementEnergySynthesisData.clear();
            energyTypeData.clear();

            usageHashByEnergyType = multiEnergySynthesis.getUsageEnergyTypeEnumGatheringEnergySynthesisHashMap();
            regroupHashByEnergyType = multiEnergySynthesis.getRegroupEnergyTypeEnumGatheingEnergySynthesisHashMap();

            int usageEnergyTypeSize = usageHashByEnergyType.size();
            int regroupEnergyTypeSize = regroupHashByEnergyType.size();

            // The type list is built from the keys of the larger map; when both have the same
            // size, the gathering map's keys are used.
            if (usageEnergyTypeSize > regroupEnergyTypeSize) {
                    for (MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum : usageHashByEnergyType.keySet()) {
                        // Inserting at index size() appends, so the keys keep the map's iteration
                        // order until the sort below.
                        energyTypeData.add(energyTypeData.size(), energyTypeEnum);
                    }
            } else{
                    for (MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum : regroupHashByEnergyType.keySet()) {
                        energyTypeData.add(energyTypeData.size(), energyTypeEnum);
                    }
                }

            // Sorts ascending by localEnergyTypeId; for example, ids 3, 1, 2 become 1, 2, 3, and
            // equal ids compare as 0.
            Collections.sort(energyTypeData, new Comparator<MultiEnergySynthesis.EnergyTypeEnum>() {
                @Override
                public int compare(MultiEnergySynthesis.EnergyTypeEnum lhs, MultiEnergySynthesis.EnergyTypeEnum rhs) {
                    return lhs.localEnergyTypeId < rhs.localEnergyTypeId ? -1 : (lhs.localEnergyTypeId > rhs.localEnergyTypeId) ? 1:0;
                }
            });

            ArrayList<MultiEnergySynthesis.EnergyTypeEnum> energyTypes = new ArrayList<>();
            HashMap<MultiEnergySynthesis.EnergyTypeEnum, EnergySynthesis> energyTypesGlobal = new HashMap<>();

            // A type present in only one map adds an entry only to that map's list, and a global
            // value is recorded only for types with usage data.
            for(MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum : energyTypeData){
                energyTypes.add(energyTypeEnum);

                if(usageHashByEnergyType.containsKey(energyTypeEnum)) {
                    GatheringEnergySynthesis _usageGathering = usageHashByEnergyType.get(energyTypeEnum);
                    usageEnergySynthesisData.add(_usageGathering);
                    energyTypesGlobal.put(energyTypeEnum, _usageGathering.getGlobal());
                }
                if(regroupHashByEnergyType.containsKey(energyTypeEnum))
                {
                    GatheringEnergySynthesis _regroupementGathering = regroupHashByEnergyType.get(energyTypeEnum);
                    regroupementEnergySynthesisData.add(_regroupementGathering);
                }
            }

            energyTypeSelectorViewUsages.setEnergyTypes(energyTypes);
            // The loop variables are out of scope here, so energyTypeEnum is the fragment's field,
            // which keeps the selected type across refreshes.
            energyTypeSelectorViewUsages.setEnergyType(energyTypeEnum);
            energyTypeSelectorViewUsages.setEnergyTypesGlobals(energyTypesGlobal);

            energyTypeSelectorViewGatherings.setEnergyTypes(energyTypes);
            energyTypeSelectorViewGatherings.setEnergyType(energyTypeEnum);
            energyTypeSelectorViewGatherings.setEnergyTypesGlobals(energyTypesGlobal);

            // trigger energy type change
            onEnergyTypeChanged(energyTypeEnum);
        }
    }
}
