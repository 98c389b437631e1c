/*
 * Displays archived camera recordings as pages of thumbnails in a ViewPager and lets the user
 * filter them, delete them or jump to live view. onCreate seeds the camera filter with the Camera
 * passed in the launching intent. Once the manager is ready, the activity registers itself for
 * archive events and calls refresh(). refresh() starts a background task whose refreshData()
 * gathers archives per camera, newest first; handleArchivesData() then splits them into pages,
 * installs the pager adapter, wires the previous/next buttons and restores any saved page. Filter
 * changes and archive added/deleted events go back through refresh(), so every reload follows that
 * same path.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.BadParametersException;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.items.ItemsService;
import com.welvera.android.domovea.builtin.services.items.ItemsServiceImpl;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.ResourceServiceImpl;
import com.welvera.android.domovea.builtin.services.resource.UIArchiveListener;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.ArchiveDetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.CameraArchives12Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.CameraArchives3Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.CameraArchives4Fragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.ArchiveTimeFilterEnum;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.CameraArchiveHelper;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.CameraArchivesCommandCallback;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.ArchiveDeletePopup;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.ArchiveFilterPopup;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.tools.DataObjectActionListener;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.UnderlinePagerIndicator;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Implements several listener interfaces so that fragments, popups and the resource service can
 * all call back into this single activity. It is registered as an archive listener between
 * onManagerReady/onRestartAndManagerReady and onStop.
 */
public class CameraArchivesActivity extends MenuActivity implements DataObjectActionListener, CameraArchivesCommandCallback, ArchiveFilterPopup.FilterListener, UIArchiveListener {

    /**
     * Holds a copy of the list handed to the delete helper by askForDeleteAllArchives; it is
     * assigned nowhere else.
     */
    protected ArrayList<Archive> archivesToDelete;
    /** Selected index which will be restored when initialization complete.
     * Note: Used for restore fragment when orientation changed.
     */
    private int selectedIndex = Integer.MAX_VALUE;

    private ArchiveDetailPopupFragment archiveDetailPopupFragment = null;

    /**
     * The wrapper is created once per activity; its instanciateTask returns a new
     * LoadArchivesAsyncTask each time it is called, and refresh() calls execute on this same field
     * for every reload.
     */
    private RetryableLoadArchivesAsyncTask loadArchivesAsyncTask = new RetryableLoadArchivesAsyncTask();

    protected View mainView;
    protected View filterView;
    protected List<SubMenuFragment.Model> subMenuModel;
    private View emptyListView;
    protected UnderlinePagerIndicator viewPagerIndicator;

    /**
     * Current time filter, handed back to the filter popup so the popup opens with the active
     * choice.
     */
    private ArchiveTimeFilterEnum timeFilter;
    private Calendar minDate;
    private Calendar maxDate;
    /**
     * Cameras chosen in the filter; when the list is empty, refreshData queries every camera known
     * to the items service instead.
     */
    private ArrayList<DataObject> cameraFilter;
    /**
     * The cameras actually queried by the last refreshData; when the filter is non-empty this is
     * the same list object as cameraFilter.
     */
    private List<DataObject> cameraList;

    private View nextButton;
    private View previousButton;
    protected List<Archive> archiveList;
    /**
     * Archives split into pages of getPaginationSize() each; the pager, the navigation buttons and
     * the indicator all read from it.
     */
    private List<List<Archive>> objectPaginationList;
    protected ViewPager viewPager;
    private TextView emptyMessage;

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        // The menu is built lazily once and cached; the order of the add calls below sets the
        // order of the entries.
        if (CameraArchivesActivity.this.subMenuModel == null) {
            SubMenuFragment.Model modelSelect = new SubMenuFragment.Model(R.drawable.builtin_camera_delete_selection_archive_icon_path_style, R.string.builtin_archive_remove_select_action, new Runnable() {
                @Override
                public void run() {

                    // Passes the whole currently loaded archiveList to the delete helper, with
                    // confirmation taken from the user's settings and no post action.
                    onDeleteButtonClicked(archiveList, manager.getBusinessService(SettingsService.class).isConfirmationEnabled(), null);
                }
            });
            SubMenuFragment.Model modelDeleteAll = new SubMenuFragment.Model(R.drawable.builtin_camera_delete_all_archive_icon_path_style, R.string.builtin_archive_remove_all_action, new Runnable() {
                @Override
                public void run() {
                    // Delete-all ignores the active filter: it loads the archives of every known
                    // camera in the background and then asks askForDeleteAllArchives for
                    // confirmation.
                    new LoadAndDeleteAllArchivesAsyncTask().execute();
                }
            });
            SubMenuFragment.Model modelFilter = new SubMenuFragment.Model(R.drawable.builtin_camera_archive_filter_icon_path_style, R.string.builtin_filter, new Runnable() {
                @Override
                public void run() {
                    // Fetches the full camera list in the background first, so that the filter
                    // popup can offer every camera.
                    new LoadAllCams().execute();
                }
            });
            SubMenuFragment.Model modelLiveView = new SubMenuFragment.Model(R.drawable.builtin_camera_direct_icon_path_style, R.string.live_view_key, new Runnable() {
                @Override
                public void run() {
                    // Opens the live CameraActivity without adding any extras to the intent.
                    IntentHelper intentHelper = new IntentHelper(CameraArchivesActivity.this , "");
                    intentHelper.goToActivity(CameraActivity.class , new IntentHelper.IntentPutExtra() {
                        @Override
                        public void putExtra(Intent intent) {

                        }
                    });
                }
            });
            CameraArchivesActivity.this.subMenuModel = new ArrayList<SubMenuFragment.Model>(2);
            CameraArchivesActivity.this.subMenuModel.add(modelSelect);
            CameraArchivesActivity.this.subMenuModel.add(modelDeleteAll);
            CameraArchivesActivity.this.subMenuModel.add(modelFilter);
            CameraArchivesActivity.this.subMenuModel.add(modelLiveView);

        }

        return CameraArchivesActivity.this.subMenuModel;
    }

    @Override
    protected int getFragmentLayoutResource() {
        // Uses the devices activity layout, which supplies the pager, buttons, indicator and empty
        // view looked up in onCreate.
        return R.layout.builtin_devices_devices_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mainView = findViewById(R.id.main_layout);
        this.filterView = findViewById(R.id.background_filter);
        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        this.previousButton = findViewById(R.id.previous_button);
        this.nextButton = findViewById(R.id.next_button);
        this.viewPagerIndicator = (UnderlinePagerIndicator) findViewById(R.id.viewpager_indicator);
        this.emptyListView = findViewById(R.id.empty_list_view);
        this.emptyMessage = (TextView)findViewById(R.id.empty_message);

        // Default state: the filter holds only the camera from the intent, and there is no time
        // filter.
        this.cameraFilter = new ArrayList<DataObject>();
        this.timeFilter = ArchiveTimeFilterEnum.NONE;

        DomoTouchListener touchListener = new DomoTouchListener(0.9f);

        // The same touch listener instance serves both navigation buttons.
        this.previousButton.setOnTouchListener(touchListener);
        this.nextButton.setOnTouchListener(touchListener);

        // getParcelableExtra returns null when the "Camera" extra is absent; that null is added
        // here and later removed by refresh().
        Camera camera = getIntent().getParcelableExtra("Camera");
        this.cameraFilter.add(camera);

        // A page index saved before a configuration change is kept in selectedIndex until the next
        // load finishes.
        if (savedInstanceState != null && savedInstanceState.containsKey("index")) {
            this.selectedIndex = savedInstanceState.getInt("index");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // When the intent asks for a configuration reload, the inherited reconnect task runs, then
        // the activity finishes and goes to the home screen.
        if (intent.getBooleanExtra("reloadConfiguration", false)) {

            this.reconnectAsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    finish();
                    gotoHomeActivity();
                }
            });

        }
    }

    /********************************************************************************************
     *  Les Méthodes Override
     ********************************************************************************************/
    @Override
    protected void onManagerReady() {
        super.onManagerReady();

        // Registers for archive events so that additions and deletions trigger refresh(); the
        // registration is removed again in onStop.
        ResourceServiceImpl resourceService = (ResourceServiceImpl) this.manager.getBusinessService(ResourceService.class);
        resourceService.addArchiveListener(this);

        this.refresh();
    }

    @Override
    public void onRestartAndManagerReady() {
        // Runs the same registration and reload as onManagerReady, because onStop removed the
        // listener.
        super.onRestartAndManagerReady();
        ResourceServiceImpl resourceService = (ResourceServiceImpl) this.manager.getBusinessService(ResourceService.class);
        resourceService.addArchiveListener(this);

        this.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        ResourceServiceImpl resourceService = (ResourceServiceImpl) this.manager.getBusinessService(ResourceService.class);
        resourceService.removeArchiveListener(this);
        // Records the visible page so that the reload after a restart returns to it, through the
        // same path as a saved instance state.
        selectedIndex = this.viewPager.getCurrentItem();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the visible page under the "index" key that onCreate and onRestoreInstanceState
        // read back.
        outState.putInt("index", this.viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("index")) {
            this.selectedIndex = savedInstanceState.getInt("index");
        }
    }

    /********************************************************************************************
     *  Les Méthodes protected
     ********************************************************************************************/
    protected void refresh() {

        // Hook that is empty here; subclasses can override it to change the background before each
        // reload.
        changeBackground();
		if (cameraFilter != null) {
			// Drop missing cameras from the filter
			Iterator<DataObject> iterator = cameraFilter.iterator();
			while (iterator.hasNext()) {
				// Null entries come from a missing intent extra; left in place, they would reach
				// BaseIdentifier.parse in refreshData.
				if (iterator.next() == null)
					iterator.remove();
			}
		}

        // The task reports on the UI thread to doPostExecuteWithResult, which hands the list to
        // handleArchivesData.
        loadArchivesAsyncTask.execute();
    }

    protected void changeBackground() {}

    /**
     * Runs on the background thread of the load task. For each camera it queries the archives and
     * silently skips any camera whose query throws NotConnectedException or
     * BadParametersException. For example, two cameras with 3 and 5 archives give one list of 8
     * sorted newest first. The result is never null, although it can be empty.
     */
    protected List<Archive> refreshData() {
        ItemsServiceImpl itemsService = (ItemsServiceImpl) this.manager.getBusinessService(ItemsService.class);
        ResourceServiceImpl resourceService = (ResourceServiceImpl) this.manager.getBusinessService(ResourceService.class);

        List<Archive> archives = null;
        List<Archive> archivesList = new ArrayList<Archive>();

        // An empty filter means all cameras; the list chosen here is also what getCameraURNList
        // reports.
        this.cameraList = cameraFilter.size() != 0 ? cameraFilter : itemsService.getCameraList();

		for (DataObject object : this.cameraList) {

			archives = null;
			try {
				BaseIdentifier cameraIdentifier = BaseIdentifier.parse(object);
				resourceService.cameraHasArchive(cameraIdentifier);
				// Queries the range bounded by maxDate from the filter and the current time;
				// maxDate is null until a filter has been applied.
				archives = resourceService.getArchivesByCamera(cameraIdentifier, this.maxDate, Calendar.getInstance());
			} catch (NotConnectedException e) {
				e.printStackTrace();
			} catch (BadParametersException e) {
				e.printStackTrace();
			}

			if (archives != null) {
				archivesList.addAll(archives);
			}
		}

        // Sorting after merging puts the archives of all cameras into one date-descending order,
        // so a page can mix cameras.
        Archive.orderArchiveListByDateDesc(archivesList);

        return archivesList;
    }

    /**
     * Rebuilds the whole pager from the list; the list must not be null because its size is read
     * further down.
     */
    public void handleArchivesData(List<Archive> archives) {


        this.archiveList = archives;

        generatePaginatedList(this.archiveList);
        // A new adapter is installed on every reload so that getCount and getItem reflect the new
        // objectPaginationList.
        this.viewPager.setAdapter(new Pager(getSupportFragmentManager()));

        // Binds the indicator to the pager at its current page; page changes then come through the
        // listener registered below.
        this.viewPagerIndicator.setViewPager(viewPager, viewPager.getCurrentItem());

        this.viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // nothing
            }

            @Override
            public void onPageSelected(int position) {
                handleNavigationButtons(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // nothing
            }
        });

        this.previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons step one page at a time; handleNavigationButtons hides each button
                // at its end of the page range.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        // Sets the button state for the first page before any saved index is restored below.
        this.handleNavigationButtons(0);

        // Empty list
        if (archives.size() == 0) {
            this.emptyListView.setVisibility(View.VISIBLE);
             this.emptyMessage.setText(getResources().getString(R.string.builtin_empty_archives));
        } else {
            this.emptyListView.setVisibility(View.GONE);
        }

        // Restore the selected index which was saved when the activity stopped.
        if (selectedIndex != Integer.MAX_VALUE) {
            this.viewPager.setCurrentItem(selectedIndex);
        }
        selectedIndex = Integer.MAX_VALUE;
    }

    /**Charge toutes les archives des caméras connues
     *
     */
    public List<Archive> loadAllArchives() {

        ItemsServiceImpl itemsService = (ItemsServiceImpl) this.manager.getBusinessService(ItemsService.class);
        ResourceServiceImpl resourceService = (ResourceServiceImpl) this.manager.getBusinessService(ResourceService.class);

        List<Archive> archives = null;
        List<Archive> archivesList = new ArrayList<Archive>();
        List<DataObject> cameraList = itemsService.getCameraList();

		for (DataObject object : cameraList) {

			archives = null;

			try {
				archives = resourceService.getArchivesByCamera(BaseIdentifier.parse(object), null, null);
			} catch (NotConnectedException e) {
				e.printStackTrace();
			} catch (BadParametersException e) {
				e.printStackTrace();
			}

			if (archives != null) {
				archivesList.addAll(archives);
			}
		}

        Archive.orderArchiveListByDateDesc(archivesList);

        return archivesList;
    }

    @Override
    public void onDestroy() {
        // Tells the inherited image worker to stop its pending work early before the activity is
        // torn down.
        this.imageWorker.setExitTasksEarly(true);
        super.onDestroy();
    }

    @Override
    protected void selectMenuItem() {

        this.setCameraSelected();
    }

    @Override
    protected boolean menuClickSelectedAuthorized() {
        return true;
    }

    protected int getPaginationSize() {
        // The page size comes from an integer resource, so it can differ per device configuration;
        // getPageFragment only has layouts for 12, 4 and 3.
        return this.getResources().getInteger(R.integer.archivesPageSize);
    }

    /**
     * Cuts the list into consecutive pages of the page size, keeping their order. For example, 10
     * archives with size 4 give pages of 4, 4 and 2; an empty list gives no pages.
     */
    protected void generatePaginatedList(List<Archive> objectList) {

        int size = this.getPaginationSize();
        this.objectPaginationList = new ArrayList<List<Archive>>();
        List<Archive> tempList = new ArrayList<Archive>(size);
        new ArrayList<Archive>(size);

        for(Archive archive : objectList) {

            tempList.add(archive);

            // A full page is stored, and a fresh list is started for the next one.
            if (tempList.size() == size) {

                this.objectPaginationList.add(tempList);
                tempList = new ArrayList<Archive>(size);

            }
        }

        // Adds the last, partly filled page; without this the remainder, for example the final 2
        // of 10, would be lost.
        if (tempList.size() > 0) {
            this.objectPaginationList.add(tempList);
        }
    }

    /**
     * Sets button and indicator visibility from the page index. With 3 pages: index 0 shows only
     * next, index 2 only previous, and index 1 both. With fewer than 2 pages everything is hidden.
     * With exactly 2 pages, index 1 takes the last-page branch.
     */
    protected void handleNavigationButtons(int selectedIndex) {

        List<List<Archive>> usedPaginationList = this.objectPaginationList;

        if (usedPaginationList.size() < 2) {

            this.previousButton.setVisibility(View.INVISIBLE);
            this.nextButton.setVisibility(View.INVISIBLE);
            this.viewPagerIndicator.setVisibility(View.INVISIBLE);

        } else if (selectedIndex == 0) {

            this.previousButton.setVisibility(View.INVISIBLE);
            this.nextButton.setVisibility(View.VISIBLE);
            this.viewPagerIndicator.setVisibility(View.VISIBLE);

        } else if (selectedIndex == usedPaginationList.size() - 1) {

            this.previousButton.setVisibility(View.VISIBLE);
            this.nextButton.setVisibility(View.INVISIBLE);
            this.viewPagerIndicator.setVisibility(View.VISIBLE);

        } else {

            this.previousButton.setVisibility(View.VISIBLE);
            this.nextButton.setVisibility(View.VISIBLE);
            this.viewPagerIndicator.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /***************************************************************************************************************
     * inner class - Pager
     ***************************************************************************************************************/
    private class Pager extends FragmentStatePagerAdapter {

        private Pager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("TRACING", "Activity generate page " + position);
            // The cast holds because generatePaginatedList builds every page as an ArrayList.
            return getPageFragment((ArrayList<Archive>) objectPaginationList.get(position));
        }

        @Override
        public int getCount() {
            return objectPaginationList.size();
        }
    }

    /**
     * Chooses the fragment layout that matches the page size, passing both the page's archives and
     * the full archive list.
     */
    protected Fragment getPageFragment(ArrayList<Archive> objectList) {
        return this.getPaginationSize() == 12
                ? CameraArchives12Fragment.newInstance(objectList , this.archiveList)
                : this.getPaginationSize() == 4
                ? CameraArchives4Fragment.newInstance(objectList , this.archiveList)
                : this.getPaginationSize() == 3
                ? CameraArchives3Fragment.newInstance(objectList , this.archiveList) : null;
    }

    /************************************************************************************************************
     * DataobjectActionListener
     *************************************************************************************************************
     */
    @Override
    public List<DataObject> getCurrentGroupChildren(){
        // Returns null; this activity offers no group children.
        return null;
    }

    /************************************************************************************************************
     * CameraArchivesCommandCallback
     *************************************************************************************************************
     */
    @Override
    public void onDetailPopupOpened(DetailPopupFragment detailPopupFragment) {
        // Keeps the open detail popup so that the next reload can push fresh archives into it;
        // cleared again when the popup closes.
        archiveDetailPopupFragment = (ArchiveDetailPopupFragment) detailPopupFragment;
    }

    @Override
    public void onDetailPopupClosed(DetailPopupFragment detailPopupFragment) {
        this.archiveDetailPopupFragment = null;
    }

    @Override
    public void onDeleteButtonClicked(Archive archive, boolean needsConfirmation, Runnable postAction){

        CameraArchiveHelper helper = new CameraArchiveHelper();
        // Deletion and its optional confirmation are delegated to CameraArchiveHelper, together
        // with the resource service.
        helper.deleteArchive(this, (ResourceServiceImpl)this.manager.getBusinessService(ResourceService.class), archive, needsConfirmation, postAction);

    }

    @Override
    public void onDeleteButtonClicked(List<Archive> archives, boolean needsConfirmation, Runnable postAction){

        CameraArchiveHelper helper = new CameraArchiveHelper();
        // The list form of the delete callback; it also delegates to CameraArchiveHelper, and the
        // submenu's selection action uses it too.
        helper.deleteArchives(this, (ResourceServiceImpl)this.manager.getBusinessService(ResourceService.class), archives, needsConfirmation, postAction);

    }

    /**
     * The confirmation setting decides whether a popup is shown first. In both branches the list
     * is copied into archivesToDelete and the helper is told not to confirm again, so the user is
     * asked at most once.
     */
    public void askForDeleteAllArchives(final List<Archive> allArchives) {
        // Must check if user has checked "don't ask for confirmation" checkbox.
        if (this.manager.getBusinessService(SettingsService.class).isConfirmationEnabled()) {
            ArchiveDeletePopup popup = new ArchiveDeletePopup(R.string.builtin_server_archives_cleaning_confirmation_message,
                    new ArchiveDeletePopup.Listener() {
                        @Override
                        public void onDeleteSelected(boolean delete) {
                            if (delete) {
                                CameraArchivesActivity.this.archivesToDelete = new ArrayList<Archive>(allArchives);
                                new CameraArchiveHelper().deleteArchives(CameraArchivesActivity.this, (ResourceServiceImpl) CameraArchivesActivity.this.manager.getBusinessService(ResourceService.class), CameraArchivesActivity.this.archivesToDelete, false, null);
                            }
                        }
                    }
            );
            popup.show(getSupportFragmentManager(), "popup");

        } else {

            this.archivesToDelete = new ArrayList<Archive>(allArchives);
            new CameraArchiveHelper().deleteArchives(this, (ResourceServiceImpl) this.manager.getBusinessService(ResourceService.class), this.archivesToDelete, false, null);

        }
    }

    /***********************************************************************************************************************************************
     * ArchiveFilterListener
     ***********************************************************************************************************************************************
     */
    @Override
    public void filterChanged(List<Camera> cameras, Calendar beginDate, Calendar endDate, ArchiveTimeFilterEnum timeFilter) {
        // Replaces the whole filter state, copying the camera list, and then reloads; minDate is
        // stored but refreshData reads only maxDate.
        this.minDate = beginDate;
        this.maxDate = endDate;
        this.cameraFilter = new ArrayList<DataObject>(cameras);
        this.timeFilter = timeFilter;

        this.refresh();
    }

	@Override
	public List<String> getCameraURNList() {
		// Lists the objectId of each camera from the last refreshData; cameraList must already
		// have been assigned by a load.
		List<String> cameraURNs = new ArrayList<>();
		for(DataObject camera : cameraList){
			cameraURNs.add(camera.objectId);
		}

		return cameraURNs;
	}

    /************************************************************************************************************
     * UIArchiveListener
     *************************************************************************************************************
     */
    @Override
    public void fireArchiveAdded(Archive archive) {
        // Event callbacks are routed through runOnUiThread because refresh() touches views and
        // starts an AsyncTask.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void fireArchiveDeleted(Archive archive) {
        // A deletion reloads the whole list the same way an addition does, so the pages are
        // regrouped after each event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /***********************************************************************************************************************************************
     *  Les Classes
     ***********************************************************************************************************************************************
     */
    private class RetryableLoadArchivesAsyncTask extends RetryableAsyncTask<Void, LoadArchivesAsyncTask> {

        @Override
        protected LoadArchivesAsyncTask instanciateTask(Void... voids) {
            return new LoadArchivesAsyncTask();
        }
    }

    /**
     * Adds nothing beyond its parent; its onPreExecute only defers to it.
     */
    private class LoadArchivesAsyncTask extends LoadArchivesSilentlyAsyncTask {

        private LoadArchivesAsyncTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

    }

    /**
     * Shows the loading dialog using handleLoadingDialog, runs refreshData in the background and
     * applies the result on completion; mayInterruptIfRunning returns true.
     */
    private class LoadArchivesSilentlyAsyncTask extends ShowLoadingAsyncTask<Void, Void , List<Archive>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.handleLoadingDialog(CameraArchivesActivity.this, R.string.loading_key, false, true);
        }

        @Override
        protected List<Archive> doInBackgroundManaged(Void... params) throws Throwable {
            return refreshData();
        }

        @Override
        protected void doPostExecuteWithResult(List<Archive> result) {
            super.doPostExecuteWithResult(result);

            // Keeps an open detail popup in step with the reloaded list before the pager is
            // rebuilt.
            if (archiveDetailPopupFragment != null) {
                archiveDetailPopupFragment.setArchives(result);
            }

            handleArchivesData(result);
        }

        @Override
        protected void doPostExecuteWithError(Throwable ex) {
            super.doPostExecuteWithError(ex);
        }

        @Override
        protected boolean mayInterruptIfRunning() {
            return true;
        }
    }

    /**
     * Uses the raw task type, so the result arrives as an Object and is cast back to the archive
     * list built by loadAllArchives.
     */
    private class LoadAndDeleteAllArchivesAsyncTask extends ShowLoadingAsyncTask {

        @Override
        protected Object doInBackgroundManaged(Object[] params) throws Throwable {
            return loadAllArchives();
        }

        @Override
        protected void doPostExecuteWithResult(Object o) {
            super.doPostExecuteWithResult(o);
            List<Archive> archives = (List<Archive>)o;
            askForDeleteAllArchives(archives);
        }
    }

    /**
     * Stores the camera list in a field during the background step so that the completion step can
     * build the filter popup from it.
     */
    private class LoadAllCams extends ShowLoadingAsyncTask {
        private List<DataObject> cameras;
        @Override
        protected Object doInBackgroundManaged(Object[] params) throws Throwable {
            ItemsServiceImpl itemsService = (ItemsServiceImpl) manager.getBusinessService(ItemsService.class);
            cameras = itemsService.getCameraList();

            return cameras;
        }

        @Override
        protected void doPostExecuteWithResult(Object o) {
            super.doPostExecuteWithResult(o);

            // The popup receives all cameras, the current selection and the current time filter,
            // and reports back through filterChanged.
            ArchiveFilterPopup popup = new ArchiveFilterPopup(cameras, cameraFilter, timeFilter);
            popup.show(getSupportFragmentManager(), "filter");
        }
    }
}
