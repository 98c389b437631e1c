/*
 * Shows one energy type's icon with its consumption, cost and trend, and lets the user tap the
 * view to pick another type from a right-side list panel. The layout comes from the subclass and
 * is inflated in every constructor. Callers then supply the list of types, a map of per-type
 * syntheses and optionally a listener; the list and map must be set before the first tap. The
 * panel's rows read cost, consumption, unit and trend from that map, so every listed type needs an
 * entry. Picking a row notifies the listener, closes the panel and switches the icon, but the
 * figures change only when setEnergySynthesis is called.
 */
package com.welvera.android.domovea.builtin.ui.builtin.energy;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.energy.adapter.EnergyTypeAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TrendViewUtil;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.EnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.GatheringEnergySynthesis;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.Measure;
import com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto.MultiEnergySynthesis.EnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractEnergyTypeSelectorView extends FrameLayout {

    /**
     * Only the reference is kept; the panel's rows look types up in this map when they ask for
     * values.
     */
    public void setEnergyTypesGlobals(HashMap<EnergyTypeEnum, EnergySynthesis> energyTypesGlobals) {
        this.energyTypesGlobals = energyTypesGlobals;
    }

    private HashMap<EnergyTypeEnum, EnergySynthesis> energyTypesGlobals;

    private ImageView energyImageView;
    private TextView costTextView;
    private TextView consumptionTextView;
    private ImageView trendImageView;
    private TextView trendTextView;

    private GatheringEnergySynthesis energySynthesis;

    /**
     * Holds the type currently shown. It starts as ELECTRIC and marks the pre-selected row when
     * the panel opens.
     */
    private EnergyTypeEnum lastEnergyType;

    private List<EnergyTypeEnum> energyTypes;

    public void setEnergyTypes(List<EnergyTypeEnum> energyTypes) {
        this.energyTypes = energyTypes;
    }

    /**
     * Kept so that the row callback can dismiss the panel it belongs to; a new panel replaces it
     * on each tap.
     */
    private RightListPanelContextFragment<EnergyTypeEnum> rightPanelFragment;

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shared by all three constructors. The children must be inflated before the view lookups
     * below can find them.
     */
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // This runs during construction, so the subclass's getLayoutResourceId is called before
        // the subclass's own fields are assigned.
        inflater.inflate(getLayoutResourceId(), this);

        List<EnergyTypeEnum> energyTypes = new ArrayList<>();

        OnClickListener l = new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelection();
            }
        };

        // The whole view is the tap target that opens the panel.
        setOnClickListener(l);
        lastEnergyType = EnergyTypeEnum.ELECTRIC;

        energyImageView = (ImageView) findViewById(R.id.mEnergyCellIcon);
        costTextView = (TextView) findViewById(R.id.mEnergyCellPriceRate);
        consumptionTextView = (TextView) findViewById(R.id.mEnergyPowerValue);
        trendImageView = (ImageView) findViewById(R.id.trend_arrow);
        trendTextView = (TextView) findViewById(R.id.trend_value);

    }

    public AbstractEnergyTypeSelectorView(Context context) {
        super(context);
        initView();
    }

    public AbstractEnergyTypeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AbstractEnergyTypeSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void showSelection() {
        // A fresh adapter over the current energyTypes list is built on every tap, so the panel
        // shows the list that was set last.
        EnergyTypeAdapter<EnergyTypeEnum> energyAdapter = new EnergyTypeAdapter<EnergyTypeEnum>(getContext(),
                energyTypes) {

            @Override
            protected double getCost(EnergyTypeEnum item) {
                return energyTypesGlobals.get(item).getCost();
            }

            @Override
            protected double getConsumption(EnergyTypeEnum item) {
                return energyTypesGlobals.get(item).getConsumption().getValue();
            }

            @Override
            protected Measure getTrend(EnergyTypeEnum item) {
                return energyTypesGlobals.get(item).getTrend();
            }

            @Override
            protected UnitEnum getUnit(EnergyTypeEnum item) {
                return energyTypesGlobals.get(item).getConsumption().getUnit();
            }

            @Override
            protected String format(EnergyTypeEnum item) {
                return null;
            }

            // Types other than ELECTRIC, WATER and GAS get a null image.
            @Override
            protected Integer getImageRessource(EnergyTypeEnum item) {
                Integer image = null;
                switch (item) {
                    case ELECTRIC:
                        image = R.drawable.b_electricity;
                        break;
                    case WATER:
                        image = R.drawable.b_water;
                        break;
                    case GAS:
                        image = R.drawable.b_gas;
                        break;
                    default:
                        image = null;
                        break;

                }

                return image;
            }


            // The steps run in order: the listener gets the new type first, then the panel closes,
            // then the icon changes. The figures shown stay those of the previous synthesis until
            // setEnergySynthesis is called.
            @Override
            protected void onSelectedItem(EnergyTypeEnum item) {
                if (listener != null) {
                    listener.onEnergyTypeChanged(item);
                }

                rightPanelFragment.dismiss();

                lastEnergyType = item;
                setEnergyType(lastEnergyType);
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        };

        energyAdapter.setSelectedItem(lastEnergyType);

        rightPanelFragment = new RightListPanelContextFragment<EnergyTypeEnum>(energyAdapter);
        // The cast requires the view's context to be a FragmentActivity.
        rightPanelFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                "ZoomChoice");
    }

    private void setCost(double cost) {

        // Cost is always formatted in euros, whatever the energy type.
        String costString = UnitUtils.formatUnit(Double.valueOf(cost), UnitEnum.CURRENCY_EURO);

        costTextView.setText(costString);
        costTextView.setVisibility(View.VISIBLE);
    }

    private void setConsumption(double consumption, UnitEnum unit) {
        String consumptionString = UnitUtils.formatUnit(Double.valueOf(consumption), unit);

        consumptionTextView.setText(consumptionString);
        consumptionTextView.setVisibility(View.VISIBLE);
    }

    /**
     * This must return a constant layout id, because it is read from the constructor before
     * subclass field initializers have run.
     */
    protected abstract int getLayoutResourceId();

    /**
     * This does not change the icon or lastEnergyType; call setEnergyType as well when the type
     * changes.
     */
    public void setEnergySynthesis(EnergySynthesis energySynthesis) {
        setConsumption(energySynthesis.getConsumption().getValue(), energySynthesis.getConsumption().getUnit());
        setCost(energySynthesis.getCost());
        trendTextView.setText(TrendViewUtil.getTrendText(energySynthesis.getTrend()));
        trendImageView.setImageResource(TrendViewUtil.getTrendImage(energySynthesis.getTrend(), false));
    }

    /**
     * The type is recorded even for values without an icon case, and those keep the previous
     * image.
     */
    public void setEnergyType(EnergyTypeEnum energyType) {
        lastEnergyType = energyType;

        switch (energyType) {
            case ELECTRIC:
                energyImageView.setImageDrawable(getResources().getDrawable(R.drawable.b_electricity));
                break;
            case WATER:
                energyImageView.setImageDrawable(getResources().getDrawable(R.drawable.b_water));
                break;
            case GAS:
                energyImageView.setImageDrawable(getResources().getDrawable(R.drawable.b_gas));
                break;

            default:
                break;
        }
    }

    /**
     * The owner implements this to react to a type picked in the panel; it is called before the
     * panel is dismissed.
     */
    public interface Listener {

        void onEnergyTypeChanged(EnergyTypeEnum energyType);
    }

}
