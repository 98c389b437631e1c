/*
 * Shows one tab of an energy synthesis in one of two modes: a single page listing usage entries,
 * or grouped entries split across pages with arrow buttons and a total cell. newInstance packs the
 * arguments, and onCreate reads them back and cuts the grouped data into pages. onCreateView
 * builds one ViewPager per mode, wires the arrows and the mode switch, and then corrects the mode
 * when one side has no data. The mode flag, views and lists are fields of the superclass, and its
 * switch methods work on them.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.energy.EnergyCellsUtil;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.energy.MultiEnergyAdapter;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.IEnergySynthesisDelegate;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs.nested.EnergyGroupPageFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs.nested.EnergyUsagePageFragment;

import java.util.ArrayList;
import java.util.List;

public class EnergySynthesisTabContentFragment extends EnergySynthesisTabFragment {

	/**
	 * The arguments go into a Bundle so the system can rebuild the fragment; onCreate reads them
	 * back with the same keys.
	 */
	public static EnergySynthesisTabContentFragment newInstance(boolean displayModeBool, int tabIndex,
			MultiEnergySynthesis.EnergyTypeEnum energyTypeDisplayed,	GatheringEnergySynthesis usageData, GatheringEnergySynthesis regroupementData) {
		EnergySynthesisTabContentFragment tab = new EnergySynthesisTabContentFragment();
		Bundle args = new Bundle();
		args.putBoolean(DISPLAY_MODE_BOOLEAN, displayModeBool);
		args.putSerializable(ENERGY_TYPE_DISPLAYED, energyTypeDisplayed);
		args.putParcelable(USAGE_ENERGY_DATA, usageData);
		args.putParcelable(REGROUPEMENT_ENERGY_DATA, regroupementData);
		args.putInt(TAB_INDEX, tabIndex);
		tab.setArguments(args);
		return tab;
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		try{
			// The delegate comes from the parent fragment, not the activity. If the parent does
			// not implement IEnergySynthesisDelegate the cast fails, and the exception is rethrown
			// with the activity's text.
			this.delegate = (IEnergySynthesisDelegate) getParentFragment();
		} catch (ClassCastException e){
			throw new ClassCastException(act.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the reference so a detached fragment keeps no hold on its parent.
		this.delegate = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isUsageDisplayMode = getArguments().getBoolean(DISPLAY_MODE_BOOLEAN);
		this.energyType = (MultiEnergySynthesis.EnergyTypeEnum) getArguments().getSerializable(ENERGY_TYPE_DISPLAYED);
		this.tabIndex = getArguments().getInt(TAB_INDEX);
		this.usageSynthesisData = (GatheringEnergySynthesis) getArguments().getParcelable(USAGE_ENERGY_DATA);
		this.regroupementSynthesisData = (GatheringEnergySynthesis) getArguments().getParcelable(REGROUPEMENT_ENERGY_DATA);

		// This may be null; noUsagesDatas treats null the same as an empty list.
		this.usageElementList	 = this.usageSynthesisData.getData();

		// Both data arguments must be non-null, since getData is called on each of them without a
		// check.
		List<EnergySynthesis> regroupementData = this.regroupementSynthesisData.getData();
		this.regroupElementList = new ArrayList<List<EnergySynthesis>>();

		// The requested mode gives way only when its own list is null or empty. If both lists are
		// empty the flag still flips, and onCreateView later shows the no-data text.
		if(this.isUsageDisplayMode && (this.usageSynthesisData.getData() == null || this.usageSynthesisData.getData().isEmpty())){
			this.isUsageDisplayMode = false;

		} else if(!this.isUsageDisplayMode && (this.regroupementSynthesisData.getData() == null || this.regroupementSynthesisData.getData().isEmpty())){
			this.isUsageDisplayMode = true;
		}

		// groupage par 6
		final int nbElementPerPage = EnergyGroupPageFragment.NB_ELEMENT_PER_PAGE;
		// For example, at six entries per page, 14 entries give pages of 6, 6 and 2.
		List<EnergySynthesis> tmp = new ArrayList<EnergySynthesis>();
		if(regroupementData != null){
			for (EnergySynthesis energySynthesis : regroupementData) {
				tmp.add(energySynthesis);
				if(tmp.size() == nbElementPerPage){
					this.regroupElementList.add(tmp);
					// A fresh list is started because the full one now belongs to
					// regroupElementList.
					tmp = new ArrayList<EnergySynthesis>();
				}
			}
			// Adds the last, partial page. No entries means no pages, so regroupElementList stays
			// empty and no page is ever empty.
			if(tmp.size() > 0) this.regroupElementList.add(tmp);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mobile_energy_tab_1_content_fragment, container, false);
		this.totalView = v.findViewById(R.id.total_layout);

		this.leftPagerButton = (ImageButton) v.findViewById(R.id.left_button);
		this.rightPagerButton = (ImageButton) v.findViewById(R.id.right_button);
		this.energyGroupPager = (ViewPager) v.findViewById(R.id.energy_pager);
		// Hides the left arrow on the first page and the right arrow on the last; with a single
		// page both are hidden.
		this.energyGroupPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				leftPagerButton.setVisibility(View.VISIBLE);
				rightPagerButton.setVisibility(View.VISIBLE);
				if(position == (regroupElementList.size() - 1)){
					rightPagerButton.setVisibility(View.INVISIBLE);
				}
				if(position == 0){
					leftPagerButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The pager starts on page 0, so the left arrow starts hidden; the right one is hidden
		// only when there is exactly one page.
		this.leftPagerButton.setVisibility(View.INVISIBLE);
		if(1 == this.regroupElementList.size()){
			this.rightPagerButton.setVisibility(View.INVISIBLE);
		}
		// Click handler
		this.leftPagerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int currentItem = energyGroupPager.getCurrentItem();
				energyGroupPager.setCurrentItem(currentItem - 1);
			}
		});

		this.rightPagerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentItem = energyGroupPager.getCurrentItem();
				energyGroupPager.setCurrentItem(currentItem + 1);
			}
		});

		this.noDataTextView = (TextView) v.findViewById(R.id.energy_synthesis_nodata_text);
		this.energyUsagePager = (ViewPager) v.findViewById(R.id.energy_usage_pager);
		this.energyGroupPart = v.findViewById(R.id.energy_group_part);
		this.displayModeSwitch = (DomoImageButton) v.findViewById(R.id.energy_display_mode_switch);
		this.displayModeSwitch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		this.displayModeSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles the mode, then reports the resulting flag with this tab's index.
				// switchToRegroupementMode can fall back to usage mode, so the value reported is
				// the final one.
				if(isUsageDisplayMode){
					switchToRegroupementMode();
				} else {
					switchToUsageMode();
				}
				((IEnergySynthesisDelegate) getParentFragment()).setUsageDisplay(tabIndex, isUsageDisplayMode);
			}
		});

		View tmpView;
		// The requested mode is the starting display. The checks after
		// the adapters are set may switch to the other mode.
		if(this.isUsageDisplayMode){
			// This must run after the switch, both pagers, energyGroupPart and totalView are
			// looked up, because both switch methods change them.
			switchToUsageMode();
		} else {
			switchToRegroupementMode();
		}

		// initialiser le total
		tmpView = this.inflateCellStubWithLayout(R.id.total_cell, R.layout.mobile_common_energy_multienergy_cell_regroupement, v);
		// The holder binds to the stub's inflated cell; if the grouped data has no total, the cell
		// is left unfilled.
		this.totalCellHoler = new MultiEnergyAdapter.EnergyCellHolder();
		EnergyCellsUtil.setCellHolder(this.totalCellHoler, tmpView);
		EnergySynthesis energySynthesis = this.regroupementSynthesisData.getTotal();
		if(energySynthesis != null){
			// Copies cost and consumption figures from the grouped total but swaps in the
			// localized "total" label.
			EnergySynthesis totalSynthesis = new EnergySynthesis(getResources().getString(R.string.energy_computed_total), energySynthesis.getCost(), energySynthesis.getConsumption(), energySynthesis.getPreviousConsumption());
			this.totalCellHoler.setEnergySynthesis(totalSynthesis);
		}

		// Shows the total only in grouped mode when the first page holds at least two entries,
		// matching the rule in switchToRegroupementMode.
		this.totalView.setVisibility((!this.isUsageDisplayMode && this.hasMoreThanOneRegroupement()) ? View.VISIBLE : View.GONE);

		// One page per chunk. Pages are child fragments held by FragmentStatePagerAdapter, so
		// pages off screen can be destroyed and rebuilt from saved state.
		final PagerAdapter adapter = new FragmentStatePagerAdapter (getChildFragmentManager()) {

			@Override
			public int getCount() {
				return regroupElementList.size();
			}
			@Override
			public Fragment getItem(int position) {
				return EnergyGroupPageFragment.newInstance(regroupElementList.get(position));
			}
		};
		this.energyGroupPager.setAdapter(adapter);

		// The usage pager always has exactly one page carrying the whole usage list, even when
		// that list is null or empty.
		final PagerAdapter usageAdapter = new FragmentStatePagerAdapter (getChildFragmentManager()) {

			@Override
			public int getCount() {
				return 1;
			}
			@Override
			public Fragment getItem(int position) {
				return EnergyUsagePageFragment.newInstance(usageElementList, EnergyUsagePageFragment.DisplayModeEnum.NORMAL);
			}
		};
		this.energyUsagePager.setAdapter(usageAdapter);

		// Once the adapters are set, the mode is forced to whichever side has data.
		if(this.noUsagesDatas() && this.hasRegroupDatas()){
			this.switchToRegroupementMode();
		} else if(!this.noUsagesDatas() && this.noRegroupDatas()){
			this.switchToUsageMode();
		}
		// The no-data text appears only when both sides are empty.
		if(this.noUsagesDatas() && this.noRegroupDatas()){
			this.noDataTextView.setVisibility(View.VISIBLE);
		}
		// The switch is hidden when either side is empty, since there is nothing to switch to.
		if(this.noUsagesDatas() || this.noRegroupDatas()){
			this.displayModeSwitch.setVisibility(View.INVISIBLE);
		}
		return v;
	}

	/**
	 * A ViewStub can be inflated only once, so each stub id can be used here only once. The
	 * inflated layout must contain a top_divider view, which is made visible.
	 */
	private View inflateCellStubWithLayout(int idStubCell, int idLayout, View v){
		ViewStub stubView = (ViewStub) v.findViewById(idStubCell);
		stubView.setLayoutResource(idLayout);
		View inflatedView = stubView.inflate();
		View dividerView = inflatedView.findViewById(R.id.top_divider);
		dividerView.setVisibility(View.VISIBLE);
		return inflatedView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
}
