/*
 * Builds one page of up to six grouped-energy cells for a pager. newInstance stores the page's
 * list, and onCreateView inflates six stub cells and keeps a holder for each, in stub order.
 * onManagerReady later copies the list's non-null entries into those holders. onManagerReady
 * depends on onCreateView having filled cellHolderList first; with no holders it sets nothing.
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

public class EnergyGroupPageFragment extends BindedDomoveaFragment {

    /**
     * Cells per page. The popup fragment also uses this value as the chunk size when it splits its
     * grouped list into pages, so each chunk fits the six stubs below.
     */
    public static final int NB_ELEMENT_PER_PAGE = 6;

    /**
     * Kept only in this field, not in the arguments bundle, so a fragment rebuilt by the framework
     * through its no-argument constructor has a null model and onManagerReady fills nothing.
     */
    private List<EnergySynthesis> pageModel;
    private List<MultiEnergyAdapter.EnergyCellHolder> cellHolderList = new ArrayList<MultiEnergyAdapter.EnergyCellHolder>();

    public static EnergyGroupPageFragment newInstance(List<EnergySynthesis> energySyntheses) {
        EnergyGroupPageFragment energyPage = new EnergyGroupPageFragment();
        // A null list becomes an empty one, which leaves every cell unfilled.
        energyPage.setPageModel(energySyntheses == null ? new ArrayList<EnergySynthesis>() : energySyntheses);
        return energyPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mobile_tablet_energy_contenttabs_nested_energygroup_page, container, false);
        List<Integer> idList = new ArrayList<Integer>();
        idList.add(R.id.pager_cell_1);
        idList.add(R.id.pager_cell_2);
        idList.add(R.id.pager_cell_3);
        idList.add(R.id.pager_cell_4);
        idList.add(R.id.pager_cell_5);
        idList.add(R.id.pager_cell_6);

        MultiEnergyAdapter.EnergyCellHolder cellHolder;
        ViewStub viewStub;
        View cellView;
        int currentCellLayout = R.layout.mobile_common_energy_multienergy_cell_regroupement;
        // Each stub is inflated with the grouped cell layout and its holder is appended in stub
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

    private void setPageModel(List<EnergySynthesis> pageModel) {
        this.pageModel = pageModel;
    }

    @Override
    protected void onManagerReady() {
        int currentLine = 0;
        if (pageModel != null) {
            // Null entries are skipped without using a cell, and filling stops once all holders
            // are used: for [a, null, b], cells 1 and 2 get a and b; for eight non-null entries,
            // only the first six are shown.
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
