/*
 * Splits the objects returned by refreshData into pages of getPaginationSize and shows each page
 * as a fragment in a ViewPager, with previous and next buttons, an underline indicator and an
 * empty-list message. refresh runs when the manager becomes ready and again after a restart. Each
 * run rebuilds objectPaginationList, installs a new Pager over it, rewires the listeners and moves
 * to savedIndex. savedIndex is saved under "index" in the instance state and updated on each page
 * selection, so the shown page survives recreation. Page fragments receive onScrollOut and
 * onScrollIn as the user swipes.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.AbstractDeviceFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DetailPopupFragment;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.tools.DataObjectActionListener;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.UnderlinePagerIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginatedMenuActivity extends MenuActivity implements DataObjectActionListener
{
	protected ViewPager viewPager;
	protected View previousButton;
	protected View nextButton;
	protected UnderlinePagerIndicator viewPagerIndicator;
	protected View emptyListView;
	protected TextView emptyMessage;
	protected View rootLayout;
	protected List<DataObject> objectList;
	protected List<SubMenuFragment.Model> subMenuModel;
	/**
	 * Pages of objectList in order, rebuilt by generatePaginatedList on each refresh; each page
	 * but the last holds exactly getPaginationSize objects, and there are no pages when objectList
	 * is empty.
	 */
	protected List<List<DataObject>> objectPaginationList;
	
	/**
	 * Page to show after the next refresh: read from the instance state, updated on each page
	 * selection, then capped to the page count in refresh.
	 */
	protected int savedIndex = 0;
	
	@Override
	protected int getFragmentLayoutResource()
	{
		return R.layout.builtin_devices_devices_activity;
	}

	@Override
	protected abstract List<SubMenuFragment.Model> getSubMenuModelList();
	
	protected abstract List<DataObject> refreshData();
	
	protected abstract String getEmptyListMessage();
	
	/**
	 * Objects per page; generatePaginatedList compares it with a page's size only after adding an
	 * object, so zero or a negative value never closes a page and every object lands on one page.
	 */
	protected abstract int getPaginationSize();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		rootLayout = findViewById(R.id.root_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		previousButton = findViewById(R.id.previous_button);
		nextButton = findViewById(R.id.next_button);
		viewPagerIndicator = (UnderlinePagerIndicator) findViewById(R.id.viewpager_indicator);
		emptyListView = findViewById(R.id.empty_list_view);
		emptyMessage = (TextView) findViewById(R.id.empty_message);
		
		DomoTouchListener touchListener = new DomoTouchListener(0.90f);
		previousButton.setOnTouchListener(touchListener);  
		nextButton.setOnTouchListener(touchListener);   
		
		if (savedInstanceState != null)
		{
			savedIndex = savedInstanceState.getInt("index", 0);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		
		// Only an intent carrying reloadConfiguration=true does anything here: reconnectAsyncTask
		// receives a callback that finishes this activity and opens the home activity.
		if (intent.getBooleanExtra("reloadConfiguration", false))
		{
			reconnectAsyncTask.execute(new Runnable()
			{			
				@Override
				public void run()
				{
					finish();
					gotoHomeActivity();
				}
			});
		}
	}

	@Override
	protected void onManagerReady()
	{
		super.onManagerReady();
		
		// refresh reads a business service from manager, so it runs only once the manager is
		// ready, and again after a restart so the list is reloaded.
		refresh();	
	}
	
	@Override
	public void onRestartAndManagerReady()
	{
		super.onRestartAndManagerReady();
		
		refresh();		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		savedIndex = savedInstanceState.getInt("index", 0);
	}

	protected void refresh()
	{
		changeBackground(manager.getBusinessService(SettingsService.class));
		
		objectList = refreshData();
		generatePaginatedList(objectList);
		// A new Pager is installed on each refresh so the ViewPager sees the rebuilt page count
		// instead of the old one.
		viewPager.setAdapter(new Pager(getSupportFragmentManager()));
		viewPagerIndicator.setViewPager(viewPager, viewPager.getCurrentItem());
		
		viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{		
			@Override
			public void onPageSelected(int i) 
			{
				savedIndex = i;
				handleNavigationButtons(i);
				
				// Signal scroll out for devices
				FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)viewPager.getAdapter();
				// instantiateItem returns the fragment the adapter already holds for a position or
				// builds it through getItem; the neighbours of the selected page are told they
				// scrolled out, so selecting page 2 of 4 signals pages 1 and 3.
				int previousIndex = i-1;
				if (previousIndex >= 0)
				{
					AbstractDeviceFragment previousFragment = (AbstractDeviceFragment)adapter.instantiateItem(viewPager, previousIndex);
					previousFragment.onScrollOut();
				}
				int nextIndex = i+1;
				if (nextIndex < adapter.getCount())
				{
					AbstractDeviceFragment nextFragment = (AbstractDeviceFragment)adapter.instantiateItem(viewPager, nextIndex);
					nextFragment.onScrollOut();
				}	
			}
						
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				// Only once the scroll settles does the page now shown receive onScrollIn, so a
				// swipe still in progress triggers nothing.
				if (state == ViewPager.SCROLL_STATE_IDLE)
				{
					// Signal scroll in for current device
					FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter)viewPager.getAdapter();
					AbstractDeviceFragment currentFragment = (AbstractDeviceFragment)adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
					currentFragment.onScrollIn();
				}
			}
		});
				
		previousButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Moves one page back; the button is hidden on the first page, and ViewPager
				// clamps an index of -1 to 0.
				viewPager.setCurrentItem(viewPager.getCurrentItem()-1);				
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
			}
		});
		
		// For example, a savedIndex of 5 with 3 pages becomes 2, and with no pages it becomes 0.
		int index = savedIndex;
		// savedIndex may come from before the list changed, so it is capped to the new last page.
		if (index >= objectPaginationList.size()) index = Math.max(objectPaginationList.size() - 1, 0);
		handleNavigationButtons(index);
		viewPager.setCurrentItem(index);
		viewPagerIndicator.setCurrentItem(index);
		
		if (objectList.size() == 0) 
		{
			emptyListView.setVisibility(View.VISIBLE);
			emptyMessage.setText(getEmptyListMessage());
		}
		else emptyListView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy()
	{
		imageWorker.setExitTasksEarly(true);
		
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("index", viewPager.getCurrentItem());
	}

	/**
	 * Cuts objectList into consecutive pages: with 7 objects and a size of 3 it yields pages of 3,
	 * 3 and 1 objects, and the trailing partial page is added after the loop only if it is
	 * non-empty.
	 */
	protected void generatePaginatedList(List<DataObject> objectList)
	{
		int size = getPaginationSize();
		objectPaginationList = new ArrayList<List<DataObject>>();
		List<DataObject> tempList = new ArrayList<DataObject>(size);
		for (DataObject obj : objectList)
		{
			tempList.add(obj);
			
			if (tempList.size() == size)
			{
				objectPaginationList.add(tempList);
				tempList = new ArrayList<DataObject>(size);
			}
		}
		if (tempList.size()>0) objectPaginationList.add(tempList);
	}
	
	/**
	 * The returned fragment must be an AbstractDeviceFragment, since the page listener in refresh
	 * casts every page to that type.
	 */
	protected abstract Fragment getPageFragment(ArrayList<DataObject> children);

	/**
	 * Fewer than two pages hides both buttons and the indicator; otherwise page 0 hides only
	 * previous, the last page hides only next, and middle pages show both.
	 */
	protected void handleNavigationButtons(int i)
	{
		if (objectPaginationList.size() < 2)
		{
			previousButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			viewPagerIndicator.setVisibility(View.INVISIBLE);
		}
		else
		{
			if (i == 0)
			{
				previousButton.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				viewPagerIndicator.setVisibility(View.VISIBLE);
			}
			else if (i == objectPaginationList.size() - 1)
			{
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
				viewPagerIndicator.setVisibility(View.VISIBLE);
			}
			else
			{
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				viewPagerIndicator.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected class Pager extends FragmentStatePagerAdapter
	{
		protected SparseArray<Fragment> fragments = new SparseArray<Fragment>();
		
		public Pager(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position)
		{ 
			Log.d("TRACING", "Activity generate page " + position);
			// The cast holds because generatePaginatedList builds every page as an ArrayList.
			return getPageFragment((ArrayList<DataObject>) objectPaginationList.get(position));
		}

		@Override
		public int getCount()
		{
			return objectPaginationList.size();
		}
	}
	
	@Override
	public List<DataObject> getCurrentGroupChildren() 
	{
		// Returns every object from the last refresh, not only those on the current page.
		return objectList;
	}
	
	@Override
	public void onDetailPopupOpened(DetailPopupFragment frag)
	{
		// The navigation buttons are not hidden here
	}

	@Override
	public void onDetailPopupClosed(DetailPopupFragment frag) 
	{
	}
	
	@Override
	protected View getRootView()
	{
		return rootLayout;
	}
}
