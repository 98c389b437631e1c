/*
 * Runs the automation (time program) screen: a week list fragment from the layout, a calendar
 * fragment and a timeline fragment, with a detail fragment laid over the timeline when a step with
 * several actions is derogated. Once the manager is ready it registers itself with
 * TimeProgramService as the UI time program listener, registers again after a restart and
 * unregisters in onStop; each callback refreshes whichever fragments currently exist. A header
 * button shows the current house status icon, kept up to date by a status handler bound to the
 * current server, and opens a popup whose choices send a house status command on a new thread. The
 * sub menu always offers sequences, and adds an all-day entry while the timeline is visible and
 * has an active step.
 */
package com.welvera.android.domovea.builtin.ui.builtin.automation.ten;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandHouseStatus;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.StatusHouse;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.services.timeprogram.UiTimeProgramListener;
import com.welvera.android.domovea.builtin.services.timeprogram.dto.StepDto;
import com.welvera.android.domovea.builtin.services.timeprogram.model.WeekModel;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationCalendarFragment;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationDetailFragment;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationDetailFragmentListener;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationTimelineFragment;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationTimelineFragmentListener;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationWeekListFragment;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.RightHouseStatusListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.RightListHouseStatusContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.sequence.SequencesActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.status.HouseStatusModel;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AutomationActivity extends MenuActivity implements UiTimeProgramListener, AutomationTimelineFragmentListener,
        AutomationDetailFragmentListener {
    public static final String TAG = AutomationActivity.class.getSimpleName();

    /**
     * Fragment references are filled in onManagerReady, either newly created or looked up again
     * after a restore, so each can be null before then or when a lookup finds nothing.
     */
    private AutomationTimelineFragment automationTimelineFragment;
    private AutomationWeekListFragment automationWeekListFragment;
    private AutomationCalendarFragment calendarFragment;
    /**
     * Non-null only between derogateStep adding a detail fragment and onDetailBackPressed removing
     * it; after a restore it is found again by the tag DetailLineFragment.
     */
    private AutomationDetailFragment automationDetailFragment;
    private View homeStatusButton;

    private ImageView homeStatusImage;
    private ItemsService itemsService;
    private StatusService statusService;
    private ConnectionService connectionService;
    /**
     * Server whose house status drives homeStatusImage, read once in addHouseStatusListener when
     * the handler is bound.
     */
    private BaseIdentifier currentServerIdentifier;
    private CommandService commandService;

    private RightListHouseStatusContextFragment houseStatusFragment;
    private boolean isInDetailView;
    /**
     * Copied from the timeline by refreshActiveStepFragment; picks the all-day menu label:
     * activate when every step is inactive, derogate otherwise.
     */
    private boolean isAllInactive;
    private ArrayList<SubMenuFragment.Model> subMenuModel;
    /**
     * Snapshot of the house status items, loaded once before the status handler is bound; the
     * handler searches it for the icon of the reported status.
     */
    private ArrayList<DataObject> houseStatuses;

    /**
     * Handed to the timeline through setRefreshActiveStepFragment; it only caches the all-inactive
     * state, so the next sub menu build shows the matching label.
     */
    private Runnable refreshActiveStepFragment = new Runnable() {
        @Override
        public void run() {
            isAllInactive = automationTimelineFragment.isAllInactive();
        }
    };

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        // The settings service is looked up when the entry is tapped, and the sequences screen
        // gets the default devices view mode id under the extra key ViewMode.
        final SubMenuFragment.Model model01 = new SubMenuFragment.Model(R.drawable.builtin_category_sequence, R.string.builtin_profile_settings_sequences, new Runnable(){
            @Override
            public void run() {
                final SettingsService settingsService = manager.getBusinessService(SettingsService.class);

                intentHelper.goToActivity(SequencesActivity.class, new IntentHelper.IntentPutExtra() {
                    @Override
                    public void putExtra(Intent intent) {
                        intent.putExtra("ViewMode", settingsService.getDevicesDefaultViewMode().id);
                    }
                });
            }
        });
        // The list is rebuilt on every call and also kept in subMenuModel; capacity 1 covers the
        // usual case of the sequences entry alone.
        subMenuModel = new ArrayList<SubMenuFragment.Model>(1);
        subMenuModel.add(model01);

        if (automationTimelineFragment != null && automationTimelineFragment.isVisible()) {
            // The timeline's own all-day click listener is reused and called with a null view from
            // the menu entry.
            final View.OnClickListener clickListener = automationTimelineFragment.getActivateAllDayClickListener();
            boolean hasActiveStep = automationTimelineFragment.hasActiveStep();
            if (hasActiveStep) {

                // Example: after the timeline reports that all steps are inactive, isAllInactive
                // is true and the entry reads activate all day; otherwise it reads derogate all
                // day.
                SubMenuFragment.Model model02 = new SubMenuFragment.Model(R.drawable.builtin_command_edit, isAllInactive ? R.string.time_program_activate_all_day_key : R.string.time_program_derogate_all_day_key, new Runnable() {
                    @Override
                    public void run() {
                        clickListener.onClick(null);
                    }
                });
                subMenuModel.add(model02);
            }
        }
        return subMenuModel;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Inflates the house status part into the header; onManagerReady sets the button's click
        // listener, and the status handler draws into homeStatusImage.
        LinearLayout customView = getCustomView();
        getLayoutInflater().inflate(R.layout.builtin_sequences_custom_part, customView);
        homeStatusButton = customView.findViewById(R.id.home_status);
        homeStatusImage = (ImageView) customView.findViewById(R.id.home_status_image);
        customView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent carrying reloadConfiguration set to true triggers a reconnect; any other
        // new intent is handled by the superclass alone.
        boolean reloadConfig = intent.getBooleanExtra("reloadConfiguration", false);
        if (reloadConfig) {
            // The runnable runs after the reconnect task, closing this screen and returning to the
            // home activity so it is rebuilt from the reloaded configuration.
            reconnectAsyncTask.execute(new Runnable[] { new Runnable() {
                @Override
                public void run() {
                    // finish activity & return to the home activity
                    AutomationActivity.this.finish();
                    gotoHomeActivity();
                }
            }});
        }
    }

    @Override
    protected void selectMenuItem() {
        setAutomationSelected();
    }

    /**
     * Gives the layout resource used by this activity.
     *
     * @return the layout resource id
     */
    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.builtin_automation_automationactivity_ten;
    }

    /**
     * Called when all services are launch and available for consumption
     */
    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        // Registered here and again in onRestartAndManagerReady, and removed in onStop, so time
        // program callbacks follow the activity's start and stop cycle.
        timeProgramService.addUiTimeProgramListener(this);
        List<WeekModel> weekModelList = timeProgramService.getWeekModelList();
        WeekModel.orderWeekList(weekModelList);

        // On a fresh start the calendar and timeline fragments are created and added under the
        // tags calendarView and TimelineFragment; after a restore the fragment manager has already
        // recreated them, so they are found by those tags instead of being added a second time.
        if (savedInstanceState == null) {
            automationWeekListFragment = (AutomationWeekListFragment) getSupportFragmentManager().findFragmentById(R.id.automation_week_list_fragment);
            calendarFragment = AutomationCalendarFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().add(R.id.calendar_view, calendarFragment, "calendarView").show(calendarFragment).commit();
            automationTimelineFragment = AutomationTimelineFragment.newInstance(false,null);
            // The refresh runnable is passed by setter rather than saved with the fragment, which
            // is why the restore branch sets it again on the recreated timeline.
            automationTimelineFragment.setRefreshActiveStepFragment(refreshActiveStepFragment);
            getSupportFragmentManager().beginTransaction().add(R.id.automation_part, automationTimelineFragment, "TimelineFragment").show(automationTimelineFragment).commit();
            isInDetailView = true;
        } else {
            automationWeekListFragment = (AutomationWeekListFragment) getSupportFragmentManager().findFragmentById(R.id.automation_week_list_fragment);
            automationTimelineFragment = (AutomationTimelineFragment) getSupportFragmentManager().findFragmentByTag("TimelineFragment");
            if (automationTimelineFragment != null) {
                automationTimelineFragment.setRefreshActiveStepFragment(refreshActiveStepFragment);
            }
            calendarFragment = (AutomationCalendarFragment) getSupportFragmentManager().findFragmentByTag("calendarView");
            // A detail fragment exists after a restore only if one was open, so the field stays
            // null otherwise.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("DetailLineFragment");
            if (fragment != null) {
               automationDetailFragment = (AutomationDetailFragment) fragment;
            }
        }

        // These services must be cached before addHouseStatusListener and the popup, both of which
        // read the fields.
        itemsService = manager.getBusinessService(ItemsService.class);
        statusService = manager.getBusinessService(StatusService.class);
        connectionService = manager.getBusinessService(ConnectionService.class);
        commandService = manager.getBusinessService(CommandService.class);

        addHouseStatusListener();

        homeStatusButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayHouseStatusPopup();
            }
        } );
    }

    @Override
    protected void registerStatus() {

        StatusService statusService = manager.getBusinessService(StatusService.class);
        ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

        List<BaseIdentifier> identifierList = new ArrayList<BaseIdentifier>();

        identifierList.add( connectionService.getCurrentServerIdentifier() );
        Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
        if ( globalAlarmControl != null ){
            identifierList.add( BaseIdentifier.parse( globalAlarmControl ) );
        }
        unregisterStatusListener();

        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifierList, statusService);
        registerStatusListener( statusListener, statusService );
    }

    private void displayHouseStatusPopup() {
        List<DataObject> dataObjectList = this.itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS);

        // The command right is checked on the first house status only and applies to the whole
        // list; with an empty list the check is skipped and a popup with no entries is shown.
        if (dataObjectList.size() > 0) {
            if (!RightsUtils.hasCommandRight(dataObjectList.get(0))) {
                return;
            }
        }

        final List<HouseStatusModel> models = new ArrayList<HouseStatusModel>();
        for (final DataObject obj : dataObjectList) {
            final HouseStatusEnum status = HouseStatusEnum.getByLocalId(obj.objectId);

            final HouseStatusModel model = new HouseStatusModel();
            model.houseStatus = status;
            // A status still carrying its default name shows the localized enum name; a renamed
            // one shows the user's name.
            model.label = status.isDefault(obj.objectName) ? getString(status.getNameId()) : obj.objectName;
            model.defaultImageId = status.getWhiteImageId();
            model.description = obj.objectDescription;
            model.iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
            model.iconPath = obj.iconPath;
            // Each command captures its own status, and the server identifier is read when the
            // command runs, not when the popup is built.
            model.command = new java.lang.Runnable() {
                @Override
                public void run() {
                    CommandHouseStatus.setHouseStatus(commandService, connectionService.getCurrentServerIdentifier(), status);
                }
            };

            models.add(model);
        }

        // Sorted by the enum's local name, not by the label shown, so renamed statuses keep their
        // place in the list.
        Collections.sort(models, new Comparator<HouseStatusModel>() {
            @Override
            public int compare(HouseStatusModel lhs, HouseStatusModel rhs) {
                return lhs.houseStatus.getLocalName().compareTo(rhs.houseStatus.getLocalName());
            }
        });

        // The adapter gets its own copy of the sorted list, separate from the list passed to the
        // popup fragment.
        RightHouseStatusListViewAdapter adapter = new RightHouseStatusListViewAdapter(getApplicationContext(), new ArrayList<HouseStatusModel>(models)) {
            @Override
            protected String format(HouseStatusModel item) {
                return item.label;
            }

            @Override
            public String getDescription(HouseStatusModel model) {
                return model.description;
            }

            @Override
            protected void onSelectedItem(HouseStatusModel item) {
                // The command runs off the UI thread and the popup closes at once, without waiting
                // for the command's result.
                new Thread(item.command).start();
                houseStatusFragment.dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

            @Override
            protected Integer getImageRessource(HouseStatusModel item) {
                return null;
            }
        };

        this.houseStatusFragment = RightListHouseStatusContextFragment.newInstance(adapter, models);
        this.houseStatusFragment.show(this.getSupportFragmentManager(), "HouseStatusFragment");
    }

    /**
     * Draws the house status of the current server into homeStatusImage: a reported status is
     * matched against houseStatuses by enum and that item's icon is loaded asynchronously, with
     * the enum's white image as default; a status with no matching item shows the enum's built-in
     * white image, and no status shows the unknown image.
     */
    private void addHouseStatusListener(){
        StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {
            @Override
            protected void handleStatus(Void holder, StatusHouse status) {
                boolean objectFound = false;
                for (DataObject houseStatus : houseStatuses) {
                    HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
                    if (hs == status.status) {
                        IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
                        iconUtils.asyncloadDataObjectIcon(houseStatus, hs.getWhiteImageId(), homeStatusImage);
                        objectFound = true;
                        break;
                    }
                }

                if (!objectFound){
                    homeStatusImage.setImageResource(status.status.getBuiltinWhiteImageId());
                }
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                smoothLoadImage(imageWorker, R.drawable.builtin_hs_unknown, homeStatusImage);
            }

            @Override
            protected void handleHolderRecycling(Void holder) {}
        };

        // Filled before bind so the first status delivered already has the items to search; the
        // list is not reloaded afterwards.
        houseStatuses = new ArrayList<>();
        this.houseStatuses.addAll(itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS));

        this.currentServerIdentifier = connectionService.getCurrentServerIdentifier();
        statusHandler.bind(statusService, statusListener, currentServerIdentifier, homeStatusImage,
                null);
    }

    /**
     * Called when the derogate step must be displayed
     *
     * @param step
     */
    @Override
    public void derogateStep(final StepDto step) {
        // A step with more than one action opens the detail fragment over the timeline for the
        // timeline's target date; any other step is applied directly with setStepRules on a
        // background thread using its id list and active flag. Example: three actions open the
        // detail, one action is applied at once.
        if (step.stepActionDtoList.size() > 1) {
            automationDetailFragment = AutomationDetailFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.automation_part, automationDetailFragment, "DetailLineFragment")
                    .hide(automationTimelineFragment)
                    .show(automationDetailFragment)
                    .commit();
            isInDetailView = true;
            findViewById(R.id.enable_layout).setVisibility(View.VISIBLE);
            automationDetailFragment.setStepData(step.hourStr,
                    step.mode, automationTimelineFragment.getDateTimeLine().getCalendarTarget());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
                    try {
                        timeProgramService.setStepRules(automationTimelineFragment.getDateTimeLine().getCalendarTarget(), step.idList, step.active);
                    } catch (NotConnectedException e) {
                        // A lost connection is only logged, and the screen gets no feedback that
                        // the step was not applied.
                        Log.w(TAG, "NotConnected exception ignored", e);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDetailBackPressed(AutomationDetailFragment detailFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(automationTimelineFragment);
        fragmentTransaction.remove(detailFragment);
        fragmentTransaction.commit();
        automationDetailFragment = null;
        isInDetailView = false;
        findViewById(R.id.enable_layout).setVisibility(View.GONE);
    }

    @Override
    public void onRestartAndManagerReady() {
        super.onRestartAndManagerReady();
        final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
        // Needed because onStop removed the listener.
        timeProgramService.addUiTimeProgramListener(this);
    }

    @Override
    public void onStop() {
        // Without a ready manager the service cannot be fetched, and the listener was never added
        // by onManagerReady.
        if (isManagerReady()) {
            final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
            timeProgramService.removeUiTimeProgramListener(this);
        }
        super.onStop();
    }

    @Override
    public void onCalendarChanged() {
        if (calendarFragment != null) {
            calendarFragment.refreshModel();
        }
        if (automationTimelineFragment != null) {
            automationTimelineFragment.onDataChanged();
        }
        // A visible detail is dropped and the timeline shown again, since
        // the date it was opened for may no longer apply. The listener runs on a worker thread, so
        // the views are changed on the UI thread.
        if (automationDetailFragment != null && automationDetailFragment.isVisible()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because the detail may have been closed
                    // between posting and running.
                    if (automationDetailFragment != null) {
                        onDetailBackPressed(automationDetailFragment);
                    }
                }
            });
        }
    }

    @Override
    public void onWeekModelChanged() {
        if (automationWeekListFragment != null) {
            automationWeekListFragment.refresh();
        }
    }

    @Override
    public void onTimeProgramChanged() {
        if (automationTimelineFragment != null) {
            automationTimelineFragment.onDataChanged();
        }
        if (automationDetailFragment != null) {
            automationDetailFragment.onDataChanged();
        }
    }

}
