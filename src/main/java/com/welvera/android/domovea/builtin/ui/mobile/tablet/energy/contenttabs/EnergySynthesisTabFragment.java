/*
 * Base class holding the argument keys, the views, the data lists and the display-mode flag shared
 * by the tab fragments. It adds checks on the grouped pages and two methods that switch the
 * visible mode. A subclass must assign the views and regroupElementList before calling any of
 * these, since they use them without null checks.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.energy.MultiEnergyAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.IEnergySynthesisDelegate;

import java.util.List;

public class EnergySynthesisTabFragment extends BindedDomoveaFragment {

	/**
	 * Argument keys, written by newInstance and read in onCreate.
	 */
	protected static final String DISPLAY_MODE_BOOLEAN = "displayMode";
	protected static final String ENERGY_TYPE_DISPLAYED = "energytypedisplay";
	protected static final String USAGE_ENERGY_DATA = "usagesynthesis";
	protected static final String TAB_INDEX = "tabIndex";
	protected static final String REGROUPEMENT_ENERGY_DATA = "regroupementsynthesis";

	protected ImageButton leftPagerButton;
	protected ImageButton rightPagerButton;
	protected ViewPager energyGroupPager;
	protected ViewPager energyUsagePager;
	protected View totalView;
	protected View energyGroupPart;
	protected DomoImageButton displayModeSwitch;
	protected TextView noDataTextView;
	protected IEnergySynthesisDelegate delegate;
	protected boolean isUsageDisplayMode;

	protected int tabIndex;

	/**
	 * Holder for the total cell, filled in onCreateView.
	 */
	protected MultiEnergyAdapter.EnergyCellHolder totalCellHoler;

	protected GatheringEnergySynthesis usageSynthesisData;
	
	protected GatheringEnergySynthesis regroupementSynthesisData;
	
	protected List<EnergySynthesis> usageElementList;
	
	/**
	 * Grouped entries cut into pages in the subclass's onCreate; pages are never empty.
	 */
	protected List<List<EnergySynthesis>> regroupElementList;
	
	protected MultiEnergySynthesis.EnergyTypeEnum energyType;
	
	protected boolean noRegroupDatas(){
		return !this.hasRegroupDatas(); 
	}
	
	protected boolean noUsagesDatas(){
		// True when the list is null or empty.
		return this.usageElementList == null || this.usageElementList.size() <= 0;
	}
	
	protected boolean hasRegroupDatas(){
		// Only the first page is checked. Pages are filled in order and never empty, so the first
		// page is empty only when no page exists.
		return (this.regroupElementList.size() > 0 && this.regroupElementList.get(0) != null && this.regroupElementList.get(0).size() > 0);
	}
	
	protected boolean hasMoreThanOneRegroupement(){
		// True when the first page holds at least two entries. For example, one grouped entry
		// gives false and the total stays hidden, while two give true.
		return (this.regroupElementList.size() > 0 && this.regroupElementList.get(0) != null && this.regroupElementList.get(0).size() > 1);
	}
	
	@Override
	protected void onManagerReady() {
	}

	/**
	 * Shows the grouped part and hides the usage pager. The button's icon is set to the usage
	 * image. With no grouped data it hides the switch and falls back to usage mode.
	 */
	protected void switchToRegroupementMode(){
		this.displayModeSwitch.setImageDrawable(getResources().getDrawable(R.drawable.energysynthesis_b_uses));
		this.energyUsagePager.setVisibility(View.GONE);
		this.energyGroupPart.setVisibility(View.VISIBLE);
		this.totalView.setVisibility(View.GONE);
		this.isUsageDisplayMode = false;
		this.regroupementSynthesisData.getData();
		if(this.hasRegroupDatas()){
			if(this.hasMoreThanOneRegroupement()){
				// The total is shown only when there is more than one grouped entry to add up.
				this.totalView.setVisibility(View.VISIBLE);
			}
		} else {
			this.isUsageDisplayMode = true;
			this.displayModeSwitch.setVisibility(View.INVISIBLE);
			this.switchToUsageMode();
		}
	}
	
	/**
	 * Does no data check, and always hides the total view because the total belongs to grouped
	 * mode.
	 */
	protected void switchToUsageMode(){
		this.displayModeSwitch.setImageDrawable(getResources().getDrawable(R.drawable.energysynthesis_b_merging));
		this.energyUsagePager.setVisibility(View.VISIBLE);
		this.energyGroupPart.setVisibility(View.GONE);
		this.totalView.setVisibility(View.GONE);
		this.isUsageDisplayMode = true;
	}
}
