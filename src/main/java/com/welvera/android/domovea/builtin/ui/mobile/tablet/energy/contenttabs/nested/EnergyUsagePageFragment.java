/*
 * Builds one page of five energy-usage cells, in a page layout chosen by a display mode.
 * newInstance keeps the list in a field and puts the mode in the arguments bundle. onCreateView
 * reads the mode back, inflates the page and its five stub cells, and keeps a holder for each.
 * onManagerReady then copies the non-null entries of the list into the holders in order.
 */
package com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.contenttabs.nested;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.BindedDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.energy.EnergyCellsUtil;
import com.welvera.android.domovea.builtin.ui.mobile.smartphone.energy.MultiEnergyAdapter;

import java.util.ArrayList;
import java.util.List;

public class EnergyUsagePageFragment extends BindedDomoveaFragment {

    private List<MultiEnergyAdapter.EnergyCellHolder> cellHolderList = new ArrayList<MultiEnergyAdapter.EnergyCellHolder>();

    /**
     * May be null, since newInstance passes the list through unchanged; onManagerReady checks for
     * that.
     */
    private List<EnergySynthesis> pageModel;

    /**
     * NORMAL and POPUP select different page layouts but the same cell layout.
     */
    public static enum DisplayModeEnum {
        NORMAL, POPUP
    }

    private DisplayModeEnum displayModeEnum;

    public static EnergyUsagePageFragment newInstance(List<EnergySynthesis> energySyntheses, DisplayModeEnum displayModeEnum) {
        EnergyUsagePageFragment energyPage = new EnergyUsagePageFragment();
        energyPage.setPageModel(energySyntheses);
        Bundle args = new Bundle();
        args.putSerializable("displayModeEnum", displayModeEnum);
        energyPage.setArguments(args);
        return energyPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before getNestedPageLayout and getCellUsageLayout, which switch on this field.
        // A switch on a null enum throws NullPointerException, so the fragment needs the mode
        // argument set, as newInstance does.
        if (getArguments() != null) {
            displayModeEnum = (DisplayModeEnum) getArguments().getSerializable("displayModeEnum");
        }
        View view = inflater.inflate(getNestedPageLayout(), container, false);
        int currentCellLayout = getCellUsageLayout();
        List<Integer> idList = new ArrayList<Integer>();
        idList.add(R.id.pager_cell_1);
        idList.add(R.id.pager_cell_2);
        idList.add(R.id.pager_cell_3);
        idList.add(R.id.pager_cell_4);
        idList.add(R.id.pager_cell_5);

        MultiEnergyAdapter.EnergyCellHolder cellHolder;
        ViewStub viewStub;
        View cellView;

        // Each stub is inflated with the usage cell layout and its holder is appended in stub
        // order, so index i of cellHolderList matches pager_cell_(i+1).
        for (Integer layoutId : idList) {
            cellHolder = new MultiEnergyAdapter.EnergyCellHolder();
            viewStub = (ViewStub) view.findViewById(layoutId);
            viewStub.setLayoutResource(currentCellLayout);
            cellView = viewStub.inflate();
            EnergyCellsUtil.setCellHolder(cellHolder, cellView);
            cellHolderList.add(cellHolder);
        }
        return view;
    }

    protected int getNestedPageLayout() {
        int nestedPageLayout = 0;
        // The default branch cannot be reached with the two current constants; it throws if a
        // constant is added without a layout here.
        switch (displayModeEnum) {
        case NORMAL:
            nestedPageLayout = R.layout.mobile_tablet_energy_contenttabs_nested_energyusage_page;
            break;
        case POPUP:
            nestedPageLayout = R.layout.mobile_tablet_energy_popup_energyusage_page;
            break;
        default:
            throw new IllegalStateException("unsuported display mode");
        }
        return nestedPageLayout;
    }

    protected int getCellUsageLayout() {
        int cellUsageLayout = 0;
        switch (displayModeEnum) {
        case NORMAL:
        case POPUP:
            cellUsageLayout = R.layout.mobile_common_energy_multienergy_cell_usage;
            break;
        default:
            throw new IllegalStateException("unsuppported display mode");
        }
        return cellUsageLayout;
    }

    private void setPageModel(List<EnergySynthesis> pageModel) {
        this.pageModel = pageModel;
    }

    @Override
    protected void onManagerReady() {
        int currentLine = 0;
        if (pageModel != null) {
            // Same fill rule as the grouped page: nulls are skipped without using a cell, and
            // entries past the fifth non-null one are not shown.
            for (EnergySynthesis e : pageModel) {
                if (currentLine >= cellHolderList.size()) {
                    return;
                }
                if (e == null) {
                    continue;
                }
                cellHolderList.get(currentLine).setEnergySynthesis(e);
                currentLine++;
            }
        }
    }
}
