/*
 * Feeds a ListView with the rows of one energy synthesis, chosen by two separate keys. The display
 * mode (usage or regroupement) selects one of two MultiEnergySynthesis objects, and the energy
 * type (electric, water, gas) selects the GatheringEnergySynthesis inside it whose data list
 * becomes the rows. setDisplayMode and switchEnergyDisplayed update the shared fields
 * currentEnergySynthesis, currentGatheringEnergySynthesis and currentEnergyList, then refresh the
 * list. getView inflates a row for the current mode and fills it through EnergyCellHolder.
 * currentEnergyList starts null, so getCount returns 0 until one of the setters assigns it.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.energy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis.EnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.List;

/**
 * This is the adapter to display energy list
 * it manage several energy type (elec, gas,water) and switch between the 
 * different type.
 */
public class MultiEnergyAdapter extends DomoveaAdapter {
    private EnergyCellHolder headerCellViewHolder;

    /** Energy type displayed at start
     * Default value is ELECTRIC
     */
    private EnergyTypeEnum energyTypeDisplayed = EnergyTypeEnum.ELECTRIC;
    /** list with data for usage mode */
    private MultiEnergySynthesis usageSynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.USAGES);

    /** list with data for regroupement mode */
    private MultiEnergySynthesis regroupementSynthesis = MultiEnergySynthesis.getEmptyInstance(GatheringEnergyTypeEnum.REGOUP);

    /**
     * Starts as the usage synthesis, matching energyDisplayMode's default of 0
     * (USAGE_DISPLAY_MODE). Field initializers run in order, so usageSynthesis is already set when
     * this line runs.
     */
    private MultiEnergySynthesis currentEnergySynthesis = usageSynthesis;

    /**
     * Electric group of the current synthesis, in step with the default of energyTypeDisplayed.
     * getGlobalEnergySynthesis and getTotalEnergySynthesis read from it.
     */
    private GatheringEnergySynthesis currentGatheringEnergySynthesis = currentEnergySynthesis.getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum.ELECTRIC);

    /**
     * Rows currently shown. getCount treats null as an empty list.
     */
    private List<EnergySynthesis> currentEnergyList;

    /**
     * Holds one of the two mode constants below. It decides both the layout inflated in getView
     * and the value returned by getItemViewType.
     */
    private int energyDisplayMode;

    public static final int USAGE_DISPLAY_MODE = 0;

    public static final int REGROUPEMENT_DISPLAY_MODE = 1;

    /**
     * Attaches itself to the given list as soon as it is built.
     */
    public MultiEnergyAdapter(Context baseContext, Resources res ,ListView multiEnergyList) {
        super(baseContext);
        multiEnergyList.setAdapter(this); 
    }

    /**
     * Only the type and the row list change here. currentGatheringEnergySynthesis is not updated
     * and the list is not notified.
     */
    public void setDefaultDisplayedEnergy(EnergyTypeEnum reference) {
        energyTypeDisplayed = reference;
        switch (energyTypeDisplayed)
        {
            case ELECTRIC:
                currentEnergyList = currentEnergySynthesis.getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum.ELECTRIC).getData();
                break;
            case WATER:
                currentEnergyList = currentEnergySynthesis.getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum.WATER).getData();
                break;
            case GAS:
                currentEnergyList = currentEnergySynthesis.getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum.GAS).getData();
                break;
            default:
                break;
        }

    }


    /**
     * Stores the mode, then reapplies the current energy type so that the row list comes from the
     * newly chosen synthesis and the list is refreshed. A value other than 0 or 1 is stored but
     * keeps the previous synthesis; getView and getItemViewType then treat it as usage.
     */
    public void setDisplayMode(int Mode)
    {        

        energyDisplayMode = Mode;

        switch (Mode) {
            case USAGE_DISPLAY_MODE:
                currentEnergySynthesis = usageSynthesis;
                break;
            case REGROUPEMENT_DISPLAY_MODE:
                currentEnergySynthesis = regroupementSynthesis;
                break;
        }


        switchEnergyDisplayed(energyTypeDisplayed);
    }

    public void switchEnergyDisplayed(EnergyTypeEnum energyType) {
        energyTypeDisplayed = energyType;
        switch (energyTypeDisplayed) {
            case ELECTRIC:
                // The electric group is looked up again only once a row list exists. While
                // currentEnergyList is null, the group set at construction, from the usage
                // synthesis, is kept.
                if(currentEnergyList != null) {
                    currentGatheringEnergySynthesis = currentEnergySynthesis.getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum.ELECTRIC);
                }
                currentEnergyList = currentGatheringEnergySynthesis.getData();
                break;
            case WATER:
                currentGatheringEnergySynthesis = currentEnergySynthesis.getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum.WATER);
                currentEnergyList = currentGatheringEnergySynthesis.getData();
                break;
            case GAS:
                currentGatheringEnergySynthesis = currentEnergySynthesis.getGatheringEnergySynthesisByEnergyType(EnergyTypeEnum.GAS);
                currentEnergyList = currentGatheringEnergySynthesis.getData();
                break;
        }
        // Makes the ListView ask getCount and getView again for the new rows.
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the group directly, bypassing the mode and type lookups, and does not notify the
     * list. A null argument throws on getData.
     */
    public void setCurrentGatheringEnergySynthesis(GatheringEnergySynthesis currentGatheringEnergySynthesis) {
        this.currentGatheringEnergySynthesis = currentGatheringEnergySynthesis;
        currentEnergyList = currentGatheringEnergySynthesis.getData();
    }


    /**
     * Picks the icon from the last character of the description: 0 sun, 1 snow, 2 plug, 3 hot
     * water, 4 other. For example, a description ending in "12" ends with "2" and gets the plug
     * icon. Any other ending, or a null description, gives hot water. A null synthesis gives 0.
     */
    private static int getIconForUsage(EnergySynthesis synthesis) {
        int icon = 0;
        if(synthesis != null) {
            icon = R.drawable.o_hotwater;
            if(synthesis.getDescription() != null) {
                if(synthesis.getDescription().endsWith("0")) {
                    icon = R.drawable.o_sun;
                } else if(synthesis.getDescription().endsWith("1")) {
                    icon = R.drawable.o_snow;
                } else if(synthesis.getDescription().endsWith("2")) {
                    icon = R.drawable.o_plug;
                } else if(synthesis.getDescription().endsWith("3")) {
                    icon = R.drawable.o_hotwater;
                } else if(synthesis.getDescription().endsWith("4")) {
                    icon = R.drawable.o_other;
                }
            }
        }

        return icon;
    }

    @Override
    public int getCount() {
        return currentEnergyList == null ? 0 : currentEnergyList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the EnergySynthesis at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the row passed in when there is one and reads its holder back from the view tag;
     * otherwise it inflates the layout for the current mode and stores a new holder as the tag.
     * Reuse across a mode change relies on getItemViewType, so the ListView only hands back rows
     * inflated for the same mode.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnergyCellHolder cellHolder;
        if (convertView == null) {
            cellHolder = new EnergyCellHolder();
            convertView = EnergyCellsUtil.energyLayoutForDisplayMode(energyDisplayMode, inflater);
            EnergyCellsUtil.setCellHolder(cellHolder, convertView); //share logic beetween viewholder mode configuration
            convertView.setTag(cellHolder);
        } else {
            cellHolder = (EnergyCellHolder) convertView.getTag();
        }
        // position is below getCount here, so currentEnergyList is not null.
        EnergySynthesis synth = currentEnergyList.get(position);
        cellHolder.setEnergySynthesis(synth);
        return convertView;
    }


    /**
     * Two view types, one per display mode. getItemViewType must return a value below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every row gets the same type, the current mode's. Any mode other than 1 counts as usage (0).
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = USAGE_DISPLAY_MODE; 
        switch (energyDisplayMode) {
            case REGROUPEMENT_DISPLAY_MODE:
                viewType = REGROUPEMENT_DISPLAY_MODE; 
                break;
        }
        return viewType;
    }

    /**
     * Both getters read the current group, so their values follow the last switchEnergyDisplayed
     * or setCurrentGatheringEnergySynthesis call.
     */
    public EnergySynthesis getGlobalEnergySynthesis() {
        return currentGatheringEnergySynthesis.getGlobal();
    }

    public EnergySynthesis getTotalEnergySynthesis() {
        return currentGatheringEnergySynthesis.getTotal();
    }


    /**
     * Caches a row's child views so that a reused row skips findViewById. Fields are filled by
     * EnergyCellsUtil.setCellHolder and are null when the row's layout lacks that view.
     */
    public static class EnergyCellHolder {
        public ImageView iconView;
        public TextView priceRate;
        public TextView powerValue;
        public TextView description;
        public ImageView trendArrow;
        public TextView trendText;

        /**
         * Does nothing for a null synthesis. The cost is always formatted in euros, whatever the
         * consumption unit. priceRate, powerValue and trendText are used without null checks, so
         * both layouts must contain them.
         */
        public void setEnergySynthesis(EnergySynthesis synthesis) {
            if(synthesis != null) {
                int imgIcon = getIconForUsage(synthesis);
                String cellCost = UnitUtils.formatUnit(synthesis.getCost(), UnitEnum.CURRENCY_EURO);
                String cellPower = UnitUtils.formatUnit(synthesis.getConsumption().getValue(), synthesis.getConsumption().getUnit());
                String synthesis_desc = synthesis.getDescription();

                if(iconView != null) {
                    iconView.setImageResource(imgIcon);
                }
                if(description != null) {
                    description.setText(synthesis_desc);
                }
                priceRate.setText(cellCost);

                // isBoring returns null when the text cannot be laid out as one plain line.
                BoringLayout.Metrics boring = BoringLayout.isBoring(cellCost, new TextPaint(Paint.ANTI_ALIAS_FLAG));

                // text that is not single-line gets a small top margin
                if(boring == null) {
                    // Converts 1 dp to pixels; on a screen of density 2.0 this gives 2. The margin
                    // is not cleared for single-line text, so a reused row keeps a margin it was
                    // given earlier.
                    int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, priceRate.getResources().getDisplayMetrics());
                    // The cast requires priceRate's parent to be a LinearLayout; any other parent
                    // type throws ClassCastException.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) priceRate.getLayoutParams();
                    layoutParams.setMargins(0, px, 0, 0);
                    priceRate.setLayoutParams(layoutParams);
                }
                powerValue.setText(cellPower);

                if(trendArrow != null) {
                    // The image is set before the check below, so a NaN or infinite trend still
                    // gets an image. It is hidden with INVISIBLE, which keeps its space in the
                    // row.
                    trendArrow.setImageResource(TrendViewUtil.getTrendImage(synthesis.getTrend().getValue(), synthesis.getTrend().getUnit(), false));

                    Double trendValue = synthesis.getTrend().getValue();
                    if(trendValue.isNaN() || trendValue.isInfinite()) {
                        trendArrow.setVisibility(View.INVISIBLE);
                    } else {
                        trendArrow.setVisibility(View.VISIBLE);
                    }
                }
                // The trend text is set even when the arrow is hidden or absent from the layout.
                trendText.setText(TrendViewUtil.getTrendText(synthesis.getTrend()));
            }
        }
    }
}
