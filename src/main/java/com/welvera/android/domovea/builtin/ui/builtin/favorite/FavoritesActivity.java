/*
 * Shows the favorites as paged device views, with a sub-menu for display mode, group navigation
 * and a category filter. The favorites come from FavoriteService. refreshData sorts them and
 * filters them by categoryList, while LoadFavoriteAsyncTask loads them in the background and then
 * rebuilds the pager, its indicator and the navigation buttons. Once the manager is ready, a
 * listener subscribed to FavoriteService turns each favorite status change into a refresh on the
 * UI thread, and onDestroy unsubscribes it. The filter entry starts disabled; dataSourceHasChanged
 * enables it when refreshData sees a non-empty list.
 */
package com.welvera.android.domovea.builtin.ui.builtin.favorite;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.common.CategoryEnum;
import com.welvera.android.domovea.builtin.connector.common.ItemTypeEnum;
import com.welvera.android.domovea.builtin.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.favorites.FavoriteService;
import com.welvera.android.domovea.builtin.services.status.AbstractFavoriteObject;
import com.welvera.android.domovea.builtin.services.status.StatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.AbstractDeviceFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.CategoryPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.GroupHierarchyFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.ViewModePopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.DevicesPaginatedMenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.ViewModeEnum;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusChangedBinder;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.ShowLoadingAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FavoritesActivity extends DevicesPaginatedMenuActivity {
    private static final String TAG = FavoritesActivity.class.getSimpleName();

    /**
     * Ribbon until onCreate reads the intent extra; setViewMode replaces it afterwards.
     */
    private ViewModeEnum viewMode = ViewModeEnum.RIBBON;
    /**
     * Kept as a field so dataSourceHasChanged can enable or disable the filter entry after the
     * sub-menu has been built.
     */
    private SubMenuFragment.Model filterModel;
    /**
     * Set in onManagerReady. It stays null if the manager never became ready, and onDestroy then
     * skips unsubscribing.
     */
    private StatusSubsetListener favoriteListener;


    /**
     * Wraps task creation because an Android AsyncTask instance can run only once, so each attempt
     * needs a fresh LoadFavoriteAsyncTask from instanciateTask.
     */
    private RetryableAsyncTask loadFavoriteAsyncTask = new RetryableFavoriteAsyncTask();

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        // Built lazily on the first call and cached in subMenuModel. Later calls return the same
        // three entries, in this order: display, groups, filter.
        if (subMenuModel == null) {

            final SubMenuFragment.Model displayModel = new SubMenuFragment.Model(R.drawable.builtin_display_icon_style,
                    R.string.builtin_display, new Runnable() {
                @Override
                public void run() {
                    // Passes viewMode as it stands when the entry is tapped, not when the menu was
                    // built.
                    new ViewModePopupFragment(FavoritesActivity.this, viewMode).show(getSupportFragmentManager(),
                            "DisplayChoice");
                }
            });

            final SubMenuFragment.Model groupModel = new SubMenuFragment.Model(
                    R.drawable.builtin_navigate_group_icon_style, R.string.builtin_navigate_in_groups, new Runnable() {
                @Override
                public void run() {
                    new GroupHierarchyFragment().show(getSupportFragmentManager(), "GroupHierarchy");

                }
            });
            filterModel = new SubMenuFragment.Model(R.drawable.builtin_filter_cat, R.string.builtin_filter,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Offers the categories of the favorites themselves: the favorite
                            // root holds no categories of its own, and a profile's favorites are
                            // not its children.
                            List<CategoryEnum> availableCategories = new ArrayList<CategoryEnum>();
                            // Each category is added once, in the order it first appears among the
                            // favorites. If the service is not connected, the popup still opens
                            // with whatever was gathered, possibly nothing.
                            try {
                                for (DataObject favorite : manager.getBusinessService(FavoriteService.class).getFavoriteList()) {
                                    CategoryEnum category = ItemTypeEnum.getById(favorite.objectType).category;
                                    if (!availableCategories.contains(category)) {
                                        availableCategories.add(category);
                                    }
                                }
                            } catch (NotConnectedException e) {
                            }
                            // Hands the popup categoryList, the same list refreshData filters by,
                            // together with the categories found above.
                            new CategoryPopupFragment(FavoritesActivity.this, categoryList, availableCategories).show(
                                    getSupportFragmentManager(), "CategoryFilter");
                        }
                    });
            filterModel.setEnabled(false);
            subMenuModel = new ArrayList<SubMenuFragment.Model>(3);
            subMenuModel.add(displayModel);
            subMenuModel.add(groupModel);
            subMenuModel.add(filterModel);

        }

        return subMenuModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "ViewMode" extra, the ribbon id is used.
        viewMode = ViewModeEnum.getById(getIntent().getIntExtra("ViewMode",
                ViewModeEnum.RIBBON.id));
    }

    @Override
    protected boolean showGroup() {
        return false;
    }

    @Override
    protected String getEmptyListMessage() {
        return getResources().getString(R.string.builtin_empty_favorites);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_favorites;
    }

    @Override
    protected void dataSourceHasChanged(List<DataObject> resultList) {
        if (resultList != null) {
            // A null list (not connected) leaves the filter entry as it was; an empty list
            // disables it.
            filterModel.setEnabled(resultList.size() > 0);
        }

    }

    @Override
    protected ViewModeEnum getViewMode() {
        return viewMode;
    }

    @Override
    protected void setViewMode(ViewModeEnum viewMode) {
        this.viewMode = viewMode;
    }


    @Override
    protected void selectMenuItem() {
        setFavoriteSelected();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected DeviceOrderType getDeviceOrderType() {
        return DeviceOrderType.FAVORITE;
    }

    @Override
    public void onDetailPopupClosed(DetailPopupFragment detailPopupFragment) {
        super.onDetailPopupClosed(detailPopupFragment);
    }

    @Override
    protected boolean menuClickSelectedAuthorized() {
        return false;
    }

    public void favoritesListHasChanged() {
        // Goes through runOnUiThread so refresh runs on the UI thread, whichever thread the status
        // callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });

    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        // Only statusChanged does anything: any favorite status change triggers a full refresh.
        // The identifier list is null and binders are ignored.
        favoriteListener = new StatusSubsetListener<Void, AbstractFavoriteObject>() {

            @Override
            public List<Void> getListenedBaseIdentifierList() {
                return null;
            }

            @Override
            public void statusChanged(AbstractFavoriteObject deviceStatus) {
                favoritesListHasChanged();
            }

            @Override
            public void addStatusChangedBinder(StatusChangedBinder<Void, ? extends AbstractFavoriteObject> binder,
                                               boolean sendAsyncStatus) {
                // empty method
            }
        };
        FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
        // Each call to onManagerReady creates and subscribes a new listener and keeps only the
        // latest in favoriteListener.
        favoriteService.subcribeToDeviceStatus(favoriteListener);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before super.onDestroy, so the service no longer calls back into a
        // destroyed activity. The manager check covers a destroy that happens before the manager
        // was set.
        if (favoriteListener != null && manager != null) {
            FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
            favoriteService.unsubscribeToDeviceStatus(favoriteListener);
        }
        super.onDestroy();
    }

    @Override
    protected List<DataObject> refreshData() {
        List<DataObject> favoriteList = null;

        FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
        try {
            favoriteList = favoriteService.getFavoriteList();
            Collections.sort(favoriteList, DataObject.standardComparator);
            // The category filter keeps the favorites of the chosen categories.
            if (categoryList != null) {
                // Removes through the iterator so the list can shrink while it is being walked;
                // calling favoriteList.remove inside this loop could throw
                // ConcurrentModificationException.
                for (Iterator<DataObject> iterator = favoriteList.iterator(); iterator.hasNext();) {
                    if (!categoryList.contains(ItemTypeEnum.getById(iterator.next().objectType).category)) {
                        iterator.remove();
                    }
                }
            }
        } catch (NotConnectedException e) {
        }
        // Also called with null on the not-connected path, which dataSourceHasChanged ignores.
        dataSourceHasChanged(favoriteList);

        return favoriteList;
    }

    private class RetryableFavoriteAsyncTask extends RetryableAsyncTask<Object, LoadFavoriteAsyncTask> {
        @Override
        protected LoadFavoriteAsyncTask instanciateTask(Object... params) {
            return new LoadFavoriteAsyncTask();
        }
    }


    /**
     * Fetches the favorites in the background, then on the UI thread rebuilds the pages, the pager
     * adapter, the indicator and the button listeners. Unlike refreshData, it neither sorts nor
     * filters the list.
     */
    private class LoadFavoriteAsyncTask extends ShowLoadingAsyncTask<Object, Void, List<DataObject>> {

        @Override
        protected List<DataObject> doInBackgroundManaged(Object... params) throws Throwable {

            List<DataObject> favoriteList = null;
            FavoriteService favoriteService = manager.getBusinessService(FavoriteService.class);
            try {
                // NotConnectedException leaves the result null. Any other Throwable propagates out
                // of doInBackgroundManaged.
                favoriteList = favoriteService.getFavoriteList();
            } catch (NotConnectedException e) {
            }

            return favoriteList;
        }

        @Override
        protected void doPostExecuteWithResult(List<DataObject> result) {
            super.doPostExecuteWithResult(result);
            // A null result (not connected) shows as an empty list.
            objectList = result != null ? result : new ArrayList<DataObject>();
            // generatePaginatedList runs before the adapter is set, and the index cap below reads
            // objectPaginationList after it.
            generatePaginatedList(objectList);
            viewPager.setAdapter(new Pager(getSupportFragmentManager()));

            viewPagerIndicator.setViewPager(viewPager, viewPager.getCurrentItem());
            viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    savedIndex = i;
                    handleNavigationButtons(i);
                    FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
                    int previousFragmentIndex = i - 1;
                    if (previousFragmentIndex >= 0) {
                        AbstractDeviceFragment previousFragment = (AbstractDeviceFragment) adapter.instantiateItem(
                                viewPager, previousFragmentIndex);
                        previousFragment.onScrollOut();
                    }
                    int nextFragmentIndex = i + 1;
                    if (nextFragmentIndex < adapter.getCount()) {
                        AbstractDeviceFragment nextFragment = (AbstractDeviceFragment) adapter.instantiateItem(
                                viewPager, nextFragmentIndex);
                        nextFragment.onScrollOut();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                    // The page now shown gets onScrollIn only once scrolling has settled, not
                    // while a drag or fling is still under way.
                    if (i == ViewPager.SCROLL_STATE_IDLE) {
                        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
                        AbstractDeviceFragment currentFragment = (AbstractDeviceFragment) adapter.instantiateItem(viewPager,
                                viewPager.getCurrentItem());
                        currentFragment.onScrollIn();
                    }

                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No bounds check is needed here, because ViewPager clamps the requested index
                    // to its page range.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            });
            int index = savedIndex;
            // The saved page is capped by the new page count. For example, savedIndex 5 with 3
            // pages gives 2.
            if (index > objectPaginationList.size() - 1)
                index = Math.max(0, objectPaginationList.size() - 1);
            // The buttons, pager and indicator are all set to the same capped index, so they agree
            // after a reload.
            handleNavigationButtons(index);
            viewPager.setCurrentItem(index);
            viewPagerIndicator.setCurrentItem(index);
            // Checks objectList rather than the page list, so a null or empty result shows the
            // empty message.
            if(objectList.size() == 0) {
                emptyListView.setVisibility(View.VISIBLE);
                emptyMessage.setText(getEmptyListMessage());
            } else {
                emptyListView.setVisibility(View.GONE);
            }
        }
    }
}
