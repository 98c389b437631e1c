/*
 * Shows the automation sequences as paged views, with a header button that shows and changes the
 * house status, and a category filter. onManagerReady fetches the business services into fields,
 * binds the header icon to the server's house status and wires the button to a popup of selectable
 * statuses. Picking a category stores it and runs a background task that asks the automation
 * service which sequences run next, up to a date limit. The returned identifiers go into
 * filteredIdentifier, which refreshData then uses to keep or drop sequences. Page size and page
 * fragments follow the view mode read from the launching intent.
 */
package com.welvera.android.domovea.builtin.ui.builtin.sequence;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.welvera.android.domovea.builtin.services.automation.AutomationService;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.command.proxy.automation.CommandHouseStatus;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.services.status.automation.HouseStatusEnum;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;
import com.welvera.android.domovea.builtin.services.status.automation.StatusHouse;
import com.welvera.android.domovea.builtin.services.timeprogram.TimeProgramService;
import com.welvera.android.domovea.builtin.ui.builtin.automation.AutomationActivityDispatcher;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.RightHouseStatusListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.dashboard.viewbuilder.impl.houseStatus.RightListHouseStatusContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DeviceFragmentFactory;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence.SequenceEditCommandFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.PaginatedMenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.IconUtils;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.StatusSubsetListenerImpl;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;
import com.welvera.android.domovea.builtin.ui.common.status.HouseStatusModel;
import com.welvera.android.domovea.builtin.ui.common.support.rights.RightsUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SequencesActivity extends PaginatedMenuActivity implements SequenceEditCommandFragment.Listener, SequenceFilterPopupFragment.Listener {


    private static final String TAG = SequencesActivity.class.getSimpleName();

    private CommandService commandService;

    private ConnectionService connectionService;

    private StatusService statusService;

    /**
     * Identifiers returned by the last filter task; null until a task has finished, or when it got
     * no list, in which case refreshData leaves the sequences unfiltered.
     */
    private List<BaseIdentifier> filteredIdentifier;

    /**
     * Server identifier captured when the house status listener is bound; the popup commands
     * instead read the current identifier when they run.
     */
    private BaseIdentifier currentServerIdentifier;
    private ItemsService itemsService;

    private ViewModeEnum viewModeEnum;

    /**
     * Category picked in the filter popup; it is read both by refreshData and by the background
     * filter task.
     */
    private SequenceCategoryEnum selectedCategory;

    private View homeStatusButton;
    private ImageView homeStatusImage;
    private RightListHouseStatusContextFragment houseStatusFragment;
    /**
     * Snapshot of the house status objects taken once in addHouseStatusListener; status updates
     * search this list for a custom icon.
     */
    private ArrayList<DataObject> houseStatuses;
    /**
     * Created once per activity; each category selection reruns it, and onStop cleans it.
     */
    private RetryableLoadFilterAsyncTask loadFilterAsyncTask = new RetryableLoadFilterAsyncTask();

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        // The list is built once and cached in subMenuModel, so the time-program check below only
        // happens on the first call; if manager is null then, the calendar entry is left out of
        // the cached list.
        if (subMenuModel == null) {
            final SubMenuFragment.Model groupModel = new SubMenuFragment.Model(R.drawable.builtin_navigate_group_icon_style, R.string.builtin_navigate_in_groups, new Runnable() {
                @Override
                public void run() {
                    // Navigate in groups
                    new GroupHierarchyFragment().show(getSupportFragmentManager(), "TestPopup");
                }
            });

            final SubMenuFragment.Model filterModel = new SubMenuFragment.Model(R.drawable.builtin_filter_cat, R.string.builtin_filter,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Categories filter
                            new SequenceFilterPopupFragment(SequencesActivity.this, selectedCategory).
                                    show(getSupportFragmentManager(), "CategoryFilter");
                        }
                    });

            final SubMenuFragment.Model calendarModel = new SubMenuFragment.Model(R.drawable.builtin_time_program_icon_style, R.string.builtin_view_calendar,
                    new Runnable() {
                        @Override
                        public void run() {
                            // time programs
                            AutomationActivityDispatcher.gotoAutomationActivity(intentHelper, SequencesActivity.this, false);
                        }
                    });

            // Capacity 3 matches the most entries this list can hold: groups, filter and the
            // optional calendar entry.
            subMenuModel = new ArrayList<SubMenuFragment.Model>(3);
            subMenuModel.add(groupModel);
            subMenuModel.add(filterModel);

            if (manager != null) {
                final TimeProgramService timeProgramService = manager.getBusinessService(TimeProgramService.class);
                if (timeProgramService.hasTimePrograms()) {
                    // Calendar entry only when time programs exist
                    subMenuModel.add(calendarModel);
                }
            }
        }
        return subMenuModel;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Multiple views
        viewModeEnum = ViewModeEnum.getById(getIntent().getIntExtra("ViewMode", ViewModeEnum.RIBBON.id));

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Set custom title view with layout
        LinearLayout customView = getCustomView();

        // Inflating into the custom view makes home_status and home_status_image available;
        // onManagerReady dereferences homeStatusButton, so it depends on this having run first.
        getLayoutInflater().inflate(R.layout.builtin_sequences_custom_part, customView);

        homeStatusButton = customView.findViewById(R.id.home_status);
        homeStatusImage = (ImageView) customView.findViewById(R.id.home_status_image);

        customView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        // These fields are read later by displayHouseStatusPopup and addHouseStatusListener, so
        // both must only run after this assignment.
        itemsService = manager.getBusinessService(ItemsService.class);
        statusService = manager.getBusinessService(StatusService.class);
        connectionService = manager.getBusinessService(ConnectionService.class);
        commandService = manager.getBusinessService(CommandService.class);

        // Binding the listener here, after the services are fetched, lets the header icon show the
        // current house status as soon as one arrives.
        addHouseStatusListener();

        homeStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayHouseStatusPopup();
            }
        });
    }

    @Override
    protected void registerStatus() {
        // Automation management
        final StatusService statusService = manager.getBusinessService(StatusService.class);
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        final ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);

        // Register Identifier of server
        final List<BaseIdentifier> identifierList = new ArrayList<BaseIdentifier>();
        // The server identifier carries the house status, which the header icon listens to.
        identifierList.add(connectionService.getCurrentServerIdentifier());

        // Register Alarm control identifier
        Device globalAlarmControl = itemsService.getDefaultGlobalAlarmControl();
        if (globalAlarmControl != null) {
            identifierList.add(BaseIdentifier.parse(globalAlarmControl));
        }

        // Unregister old listener
        unregisterStatusListener();

        // The listener covers only the identifiers gathered above: the server, plus the default
        // global alarm control when one exists.
        StatusSubsetListenerImpl statusListener = new StatusSubsetListenerImpl(identifierList, statusService);
        registerStatusListener(statusListener, statusService);
    }

    private void displayHouseStatusPopup() {
        // Display house status popup
        List<DataObject> dataObjectList = itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS);
        // Only the first house status object's command right is checked, and it stands for the
        // whole list; with an empty list no check is made and the popup opens with no entries.
        if (dataObjectList.size() > 0) {
            DataObject dataObject = dataObjectList.get(0);
            // Right device
            if (!RightsUtils.hasCommandRight(dataObject)) {
                //TODO display toast no right
                return;
            }
        }

        final List<HouseStatusModel> models = new ArrayList<HouseStatusModel>();
        for (DataObject obj : dataObjectList) {
            final HouseStatusEnum status = HouseStatusEnum.getByLocalId(obj.objectId);
            final HouseStatusModel model = new HouseStatusModel();
            model.houseStatus = status;
            // A status still using its default name shows the localized string for that status; a
            // renamed one shows the user's name.
            model.label = status.isDefault(obj.objectName) ? getString(status.getNameId()) : obj.objectName;
            model.defaultImageId = status.getWhiteImageId();
            model.description = obj.objectDescription;
            // Each model gets its own IconUtils built from the activity's image and resource
            // workers.
            final IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
            model.iconUtils = iconUtils;
            model.iconPath = obj.iconPath;
            model.command = new Runnable() {

                @Override
                public void run() {
                    // The server identifier is read when the command runs, not when the popup is
                    // built.
                    CommandHouseStatus.setHouseStatus(commandService, connectionService.getCurrentServerIdentifier(), status);
                }
            };
            models.add(model);
        }

        // Sort list
        Collections.sort(models, new Comparator<HouseStatusModel>() {
            @Override
            public int compare(HouseStatusModel lhs, HouseStatusModel rhs) {
                return lhs.houseStatus.getLocalName().compareTo(rhs.houseStatus.getLocalName());
            }
        });


        // The adapter receives its own copy of the sorted list, while the fragment receives the
        // original list.
        final RightHouseStatusListViewAdapter listAdapter = new RightHouseStatusListViewAdapter(getApplicationContext(), new ArrayList<HouseStatusModel>(models)) {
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
                // The command is sent on a new thread so the selection handler returns at once;
                // the popup is dismissed without waiting for the result.
                new Thread(item.command).start();
                // houseStatusFragment is assigned after this adapter is created, but before the
                // popup is shown and any item can be selected.
                houseStatusFragment.dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            protected Integer getImageRessource(HouseStatusModel item) {
                return null;
            }
        };

        houseStatusFragment = RightListHouseStatusContextFragment.newInstance(listAdapter, models);
        houseStatusFragment.show(getSupportFragmentManager(), "HouseStatusFragment");
    }

    private void addHouseStatusListener() {
        // Add house status listener
        // Get icons of house status
        houseStatuses = new ArrayList<DataObject>();
        // Loaded once at manager readiness; house status objects added later are not seen until
        // this method runs again.
        houseStatuses.addAll(itemsService.getListByType(DeviceOrderType.NONE, ItemTypeEnum.HOUSE_STATUS));

        // update house status icon
        currentServerIdentifier = connectionService.getCurrentServerIdentifier();

        final StatusHandlerPattern<StatusHouse, Void, BaseIdentifier> statusHandler = new StatusHandlerPattern<StatusHouse, Void, BaseIdentifier>() {

            @Override
            protected void handleHolderRecycling(Void holder) {
                // Nothing to do
            }

            @Override
            protected void handleStatus(Void holder, StatusHouse status) {
                // Matching is by local id mapped to the enum; the first house status object whose
                // enum equals the received status provides the icon, with the built-in white image
                // as its fallback.
                boolean objectFound = false;
                for (DataObject houseStatus : houseStatuses) {
                    final HouseStatusEnum hs = HouseStatusEnum.getByLocalId(houseStatus.objectId);
                    if (hs == status.status) {
                        // Found
                        final IconUtils iconUtils = new IconUtils(imageWorker, resourceWorker, resourceIdByNameResolver);
                        iconUtils.asyncloadDataObjectIcon(houseStatus, hs.getWhiteImageId(), homeStatusImage);
                        objectFound = true;
                        break;
                    }
                }

                if (!objectFound) {
                    // With no matching object the built-in white icon for that status is used
                    // directly.
                    homeStatusImage.setImageResource(status.status.getBuiltinWhiteImageId());
                }

            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                // Unknown house status icon
                smoothLoadImage(imageWorker, R.drawable.builtin_hs_unknown, homeStatusImage);
            }
        };
        // Binds the handler to the server identifier so house status changes for it update
        // homeStatusImage; handleDefaultStatus covers the case with no known status.
        statusHandler.bind(statusService, statusListener, currentServerIdentifier, homeStatusImage, null);
    }


    @Override
    protected String getEmptyListMessage() {
        return this.getResources().getString(R.string.builtin_empty_sequences);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_category_group_sequence;
    }

    @Override
    protected List<DataObject> refreshData() {

        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        final AutomationService businessService = manager.getBusinessService(AutomationService.class);

        List<DataObject> items = itemsService.getListByType(DeviceOrderType.SEQUENCE, ItemTypeEnum.SEQUENCE);

        // Both values are needed: a category whose task has not finished yet, or found no list,
        // shows every sequence.
        if (selectedCategory != null && filteredIdentifier != null) {
            // The sequences are copied aside so items can be cleared and refilled with only the
            // kept ones.
            final List<DataObject> tempList = new ArrayList<DataObject>();
            tempList.addAll(items);
            items.clear();
            // NOT_SCHEDULED keeps sequences absent from the next-to-run list; every other category
            // keeps only the sequences present in it.
            if (selectedCategory == SequenceCategoryEnum.NOT_SCHEDULED) {
                for (DataObject sequence : tempList) {
                    if (!filteredIdentifier.contains(BaseIdentifier.parse(sequence))) {
                        items.add(sequence);
                    }
                }
            } else {
                for (DataObject sequence : tempList) {
                    if (filteredIdentifier.contains(BaseIdentifier.parse(sequence))) {
                        items.add(sequence);
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    protected int getPaginationSize() {
        // Any mode other than RIBBON or LIST falls through to the mosaic page size.
        return viewModeEnum == ViewModeEnum.RIBBON ? getResources().getInteger(R.integer.ribbonPageSize) :
                viewModeEnum == ViewModeEnum.LIST ? getResources().getInteger(R.integer.listPageSize) : getResources().getInteger(R.integer.mosaicPageSize);
    }

    @Override
    protected Fragment getPageFragment(ArrayList<DataObject> objectList) {
        return DeviceFragmentFactory.build(getApplicationContext(), objectList, viewModeEnum);
    }

    @Override
    protected void selectMenuItem() {
        setAutomationSelected();
    }

    @Override
    public void onNewOccurenceState(SequenceOccurence newOccurenceState) {
        // Assumes the sequence edit fragment is currently added under the tag "sequenceEdit"; the
        // new occurrence state is passed straight to it.
        final SequenceEditCommandFragment fragment = (SequenceEditCommandFragment) getSupportFragmentManager().findFragmentByTag("sequenceEdit");
        fragment.refreshOccurenceState(newOccurenceState);
    }

    @Override
    public void onCategorySelected(SequenceCategoryEnum selectedCategory) {
        // The category is stored before the task starts because the background work reads
        // selectedCategory rather than a parameter.
        this.selectedCategory = selectedCategory;
        loadFilterAsyncTask.execute();
    }

    @Override
    public void onStop() {
        // Cleans the running filter task before the activity stops.
        loadFilterAsyncTask.clean();
        super.onStop();
    }


    private class LoadFilterAsyncTask extends ShowLoadingAsyncTask<Void, Void, List<BaseIdentifier>> {


        @Override
        protected List<BaseIdentifier> doInBackgroundManaged(Void... params) throws Throwable {
            // Stays null when no category is selected or the service reports no connection, which
            // leaves the list unfiltered.
            List<BaseIdentifier> list = null;
            final AutomationService automationService = manager.getBusinessService(AutomationService.class);
            if (selectedCategory != null) {
                if (selectedCategory == SequenceCategoryEnum.NOT_SCHEDULED) {
                    try {
                        // A null limit is passed; refreshData then excludes the returned
                        // identifiers so only sequences not in this list remain.
                        list = automationService.getNextSequenceIdsToRun(null);
                    } catch (NotConnectedException e) {
                        Log.e(TAG, "Error filtering sequences", e);
                    }
                } else {
                    // The limit starts at today's midnight; a category other than WEEK, MONTH or
                    // TODAY keeps that value.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // Example: on a Wednesday DAY_OF_WEEK is 4 and SATURDAY is 7, so 3 days are
                    // added; on a Saturday 0 days are added.
                    if (selectedCategory == SequenceCategoryEnum.WEEK) {
                        // Moves forward to the coming Saturday (or stays on today if it is
                        // Saturday), keeping midnight, whatever day the locale starts the week on.
                        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - calendar.get(Calendar.DAY_OF_WEEK));
                    } else if (selectedCategory == SequenceCategoryEnum.MONTH) {
                        // Example: from 14 March the limit becomes 14 April, then day 1 gives 1
                        // April at midnight, the start of the next month.
                        calendar.add(Calendar.MONTH, 1);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                    } else if (selectedCategory == SequenceCategoryEnum.TODAY) {
                        // Tomorrow at midnight, so the limit covers the rest of today.
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                    }

                    try {
                        list = automationService.getNextSequenceIdsToRun(calendar);
                    } catch (NotConnectedException e) {
                        Log.e(TAG, "Error filtering sequences", e);
                    }
                }
            }

            return list;
        }

        @Override
        protected void doPostExecuteWithResult(List<BaseIdentifier> baseIdentifiers) {
            super.doPostExecuteWithResult(baseIdentifiers);
            // The filter is stored before refresh() so any reload it triggers sees the new
            // identifiers.
            filteredIdentifier = baseIdentifiers;
            refresh();

            // Return to first page
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Builds a fresh LoadFilterAsyncTask each time the retryable wrapper runs; this is how one
     * field is reused for every category selection.
     */
    private class RetryableLoadFilterAsyncTask extends RetryableAsyncTask<Void, LoadFilterAsyncTask> {
        @Override
        protected LoadFilterAsyncTask instanciateTask(Void... params) {
            return new LoadFilterAsyncTask();
        }
    }

}
