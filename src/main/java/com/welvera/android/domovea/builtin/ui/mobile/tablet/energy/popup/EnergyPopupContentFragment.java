/*
 * Shows an energy synthesis inside a popup in one of two modes: a usage mode with a single-page
 * pager of usage cells, and a grouped mode with a paged pager of six-cell group pages,
 * previous/next buttons and a total cell. newInstance packs the mode flag, energy type and two
 * Parcelable syntheses into the arguments, and onCreate reads them back and splits the grouped
 * list into pages. onCreateView wires the views, sets both pagers' adapters and applies the
 * starting mode. The fields it fills are inherited from EnergySynthesisTabFragment, and mode
 * changes are reported to the parent fragment through IEnergySynthesisDelegate.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.popup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs.EnergySynthesisTabFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs.nested.EnergyGroupPageFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs.nested.EnergyUsagePageFragment;

import java.util.ArrayList;
import java.util.List;

public class EnergyPopupContentFragment extends EnergySynthesisTabFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The delegate comes from the parent fragment, not from the activity. If the parent
            // does not implement IEnergySynthesisDelegate, the cast error is rethrown with a
            // message naming the activity; a null parent casts without error and leaves delegate
            // null.
            delegate = (IEnergySynthesisDelegate) getParentFragment();
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the fragment must be created through
        // newInstance, whose keys these must match.
        isUsageDisplayMode = getArguments().getBoolean("displayMode");
        energyType = (MultiEnergySynthesis.EnergyTypeEnum) getArguments().getSerializable("energytypedisplay");

        usageSynthesisData = (GatheringEnergySynthesis) getArguments().getParcelable("usagesynthesis");
        regroupementSynthesisData = (GatheringEnergySynthesis) getArguments().getParcelable("regroupementsynthesis");

        // Stays null when no usage synthesis was passed.
        usageElementList = usageSynthesisData == null ? null : usageSynthesisData.getData();
        List<EnergySynthesis> regroupElementList2 = regroupementSynthesisData == null ? null : regroupementSynthesisData.getData();
        // The grouped list is cut into pages of NB_ELEMENT_PER_PAGE entries, with a shorter last
        // page: 14 entries give pages of 6, 6 and 2, while 12 give exactly 6 and 6 with no empty
        // page. A null or empty list gives no pages. Null entries are kept here and count toward
        // the six; the page skips them later.
        regroupElementList = new ArrayList<List<EnergySynthesis>>();
        int nbElementPerPage = EnergyGroupPageFragment.NB_ELEMENT_PER_PAGE;

        List<EnergySynthesis> temp = new ArrayList<EnergySynthesis>();
        if (regroupElementList2 != null) {
            for (EnergySynthesis e : regroupElementList2) {
                temp.add(e);
                if (temp.size() == nbElementPerPage) {
                    regroupElementList.add(temp);
                    temp = new ArrayList<EnergySynthesis>();
                }
            }
            if (temp.size() > 0) {
                regroupElementList.add(temp);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_tablet_energy_popup_content_fragment, container, false);
        totalView = view.findViewById(R.id.total_layout);
        leftPagerButton = (ImageButton) view.findViewById(R.id.left_button);
        rightPagerButton = (ImageButton) view.findViewById(R.id.right_button);
        energyGroupPager = (ViewPager) view.findViewById(R.id.energy_pager);
        energyGroupPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Both buttons are reset first, then hidden at the ends: with three pages,
                // position 0 hides left and position 2 hides right, and with one page both are
                // hidden.
                leftPagerButton.setVisibility(View.VISIBLE);
                rightPagerButton.setVisibility(View.VISIBLE);
                if (position == regroupElementList.size() - 1) {
                    rightPagerButton.setVisibility(View.INVISIBLE);
                }
                if (position == 0) {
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
        // Start state for page 0: left is always hidden, and right is hidden only when there is
        // exactly one page.
        leftPagerButton.setVisibility(View.INVISIBLE);
        if (1 == regroupElementList.size()) {
            rightPagerButton.setVisibility(View.INVISIBLE);
        }
        leftPagerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = energyGroupPager.getCurrentItem();
                energyGroupPager.setCurrentItem(position - 1);
            }
        });
        rightPagerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = energyGroupPager.getCurrentItem();
                energyGroupPager.setCurrentItem(position + 1);
            }
        });

        noDataTextView = (TextView) view.findViewById(R.id.energy_synthesis_nodata_text);

        energyUsagePager = (ViewPager) view.findViewById(R.id.energy_usage_pager);
        energyGroupPart = view.findViewById(R.id.energy_group_part);
        displayModeSwitch = (DomoImageButton) view.findViewById(R.id.energy_display_mode_switch);
        displayModeSwitch.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        displayModeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the inherited mode switch opposite to the current flag, then passes
                // tabIndex and the flag, as that switch leaves it, to the parent fragment.
                if (isUsageDisplayMode) {
                    switchToRegroupementMode();
                } else {
                    switchToUsageMode();
                }
                ((IEnergySynthesisDelegate) getParentFragment()).setUsageDisplay(tabIndex, isUsageDisplayMode);
            }
        });
        // Applies the starting mode from the arguments before the total cell and adapters are set
        // up.
        if (isUsageDisplayMode) {
            switchToUsageMode();
        } else {
            switchToRegroupementMode();
        }

        View tmpView;

        // The total cell uses the grouped cell layout, with its top divider made visible by
        // inflateCellStubWithLayout.
        tmpView = inflateCellStubWithLayout(R.id.total_cell, R.layout.mobile_common_energy_multienergy_cell_regroupement, view);
        totalCellHoler = new MultiEnergyAdapter.EnergyCellHolder();
        EnergyCellsUtil.setCellHolder(totalCellHoler, tmpView);
        EnergySynthesis total = regroupementSynthesisData == null ? null : regroupementSynthesisData.getTotal();
        if (total != null) {
            // The displayed total copies cost, consumption and previous consumption from the
            // grouped total under the localized energy_computed_total label. With no grouped data
            // or no total, the cell is left unfilled.
            EnergySynthesis computedTotalEnergySynthesis = new EnergySynthesis(getResources().getString(R.string.energy_computed_total),
                    total.getCost(), total.getConsumption(), total.getPreviousConsumption());
            totalCellHoler.setEnergySynthesis(computedTotalEnergySynthesis);
        }

        // Sets only the row's visibility at creation: shown in grouped mode when
        // hasMoreThanOneRegroupement holds, gone otherwise.
        totalView.setVisibility(!isUsageDisplayMode && hasMoreThanOneRegroupement() ? View.VISIBLE : View.GONE);

        // One page per chunk built in onCreate; FragmentStatePagerAdapter on the child fragment
        // manager creates each EnergyGroupPageFragment on demand with that chunk.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return EnergyGroupPageFragment.newInstance(regroupElementList.get(position));
            }

            @Override
            public int getCount() {
                return regroupElementList.size();
            }
        };
        energyGroupPager.setAdapter(adapter);

        // The adapter variable is reused for the usage pager, which always has exactly one page
        // holding the whole usage list in NORMAL mode, even when that list is null.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return EnergyUsagePageFragment.newInstance(usageElementList, EnergyUsagePageFragment.DisplayModeEnum.NORMAL);
            }

            @Override
            public int getCount() {
                return 1;
            }
        };
        energyUsagePager.setAdapter(adapter);

        // The mode switch is hidden when noRegroupDatas or noUsagesDatas holds, and the no-data
        // text is shown only when both hold.
        if (noRegroupDatas()) {
            displayModeSwitch.setVisibility(View.INVISIBLE);
            if (noUsagesDatas()) {
                // No datas
                noDataTextView.setVisibility(View.VISIBLE);
            }
        } else if (noUsagesDatas()) {
            displayModeSwitch.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Inflates the stub given by stubId with layoutResId and shows the inflated view's
     * top_divider, so the layout must contain that id. A ViewStub can be inflated only once,
     * because it is replaced in the hierarchy.
     */
    private View inflateCellStubWithLayout(int stubId, int layoutResId, View rootView) {
        ViewStub viewStub = (ViewStub) rootView.findViewById(stubId);
        viewStub.setLayoutResource(layoutResId);
        View cellView = viewStub.inflate();
        cellView.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
        return cellView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * The argument keys here must match those read in onCreate. Both syntheses may be null, which
     * onCreate handles.
     */
    public static Fragment newInstance(boolean isUsageDisplayMode, MultiEnergySynthesis.EnergyTypeEnum energyTypeDisplay, GatheringEnergySynthesis usageSynthesis,
            GatheringEnergySynthesis regroupementSynthesis) {
        EnergyPopupContentFragment fragment = new EnergyPopupContentFragment();
        Bundle args = new Bundle();
        args.putBoolean("displayMode", isUsageDisplayMode);
        args.putSerializable("energytypedisplay", energyTypeDisplay);
        args.putParcelable("usagesynthesis", usageSynthesis);
        args.putParcelable("regroupementsynthesis", regroupementSynthesis);
        fragment.setArguments(args);
        return fragment;
    }

}
