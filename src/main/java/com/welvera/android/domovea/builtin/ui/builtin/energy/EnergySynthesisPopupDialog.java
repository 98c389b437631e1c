/*
 * Dialog without a title that hosts EnergySynthesisPopupFragment for one group and energy type.
 * newInstance stores both as arguments, onCreateView inflates a container layout, and on first
 * creation the content fragment is added into energy_popup_content with the same values.
 * onManagerReady does no work here.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Group;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.mobile.tablet.energy.popup.EnergySynthesisPopupFragment;

/**
 * Popup of a group's energy synthesis for one energy type, opened from the group command popup.
 * It shows the energy synthesis popup fragment.
 */
public class EnergySynthesisPopupDialog extends DialogDomoveaFragment {

    /**
     * Keys shared by newInstance and onViewCreated; they must match for the content fragment to
     * get its group and energy type.
     */
    private static final String GROUP_ARG_KEY = "group";
    private static final String ENERGYTYPE_ARG_KEY = "energyType";

    public static EnergySynthesisPopupDialog newInstance(Group group, MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum) {
        EnergySynthesisPopupDialog dialog = new EnergySynthesisPopupDialog();
        Bundle args = new Bundle();
        args.putParcelable(GROUP_ARG_KEY, group);
        args.putParcelable(ENERGYTYPE_ARG_KEY, energyTypeEnum);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a dedicated dialog theme, unlike fragments that keep getTheme().
        setStyle(STYLE_NO_TITLE, R.style.Builtin_DialogFragmentTheme);
    }

    @Override
    protected void onManagerReady() {
        // the content fragment loads the synthesis
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attach false applies the root's layout parameters without
        // adding the view twice.
        return inflater.inflate(R.layout.builtin_energy_synthesis_popup_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores the content fragment it already
        // holds, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            Group group = args.getParcelable(GROUP_ARG_KEY);
            MultiEnergySynthesis.EnergyTypeEnum energyTypeEnum = args.getParcelable(ENERGYTYPE_ARG_KEY);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.energy_popup_content, EnergySynthesisPopupFragment.newInstance(group, energyTypeEnum))
                    .commit();
        }
    }
}
