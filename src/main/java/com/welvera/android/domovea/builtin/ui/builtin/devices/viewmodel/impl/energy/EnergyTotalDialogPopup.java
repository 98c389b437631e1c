/*
 * Provides a popup base that shows a total consumption text, an optional per-tariff breakdown and
 * an OK button. onViewCreated binds the views, asks the subclass for the total through
 * getTotalConsumption, and hands a TariffsLayout over the detail text and tariff container to
 * prepareLayoutForTariffs. The OK listener stored by addOkClickListener is attached later, in
 * onManagerReady.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractDomoveaPopup;

public abstract class EnergyTotalDialogPopup extends AbstractDomoveaPopup {

    /**
     * Gives subclasses a narrow handle on the breakdown area: show reveals it with a message, and
     * addTariff appends one line per tariff.
     */
    public static class TariffsLayout {

        private final LinearLayout innerLayout;

        private final TextView detailsTextView;

        private final Context context;

        public TariffsLayout(
                Context context,
                TextView detailsTextView,
                LinearLayout innerLayout) {

            this.context = context;
            this.detailsTextView = detailsTextView;
            this.innerLayout = innerLayout;
        }

        /**
         * message is a string resource ID that is unboxed for setText, so it must not be null;
         * both the container and the detail text become visible.
         */
        public void show(Integer message) {

            this.innerLayout.setVisibility(View.VISIBLE);
            this.detailsTextView.setVisibility(View.VISIBLE);
            this.detailsTextView.setText(message.intValue());
        }

        public void addTariff(TariffIndexModel tariffIndex, String str) {
            innerLayout.addView(createTariffTextView(tariffIndex, str), createTariffLayoutParams());
        }

        private TextView createTariffTextView(TariffIndexModel tariffIndex, String conso) {
            TextView textView = new TextView(context);
            // Each line is the label, a spaced colon, then the given consumption string; for
            // example, label Peak and 12 kWh give "Peak : 12 kWh".
            textView.setText(tariffIndex.label + " : " + conso);
            textView.setTextAppearance(context, R.style.Builtin_WhiteText);
            textView.setGravity(Gravity.LEFT);
            return textView;
        }

        private android.widget.LinearLayout.LayoutParams createTariffLayoutParams() {
            android.widget.LinearLayout.LayoutParams tariffLayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, 8 above and 5 on the right, and are not scaled for
            // screen density.
            tariffLayoutParams.setMargins(0, 8, 5, 0);
            return tariffLayoutParams;
        }
    }

    /**
     * Plain holder for one tariff line; as a non-static inner class, it can only be created
     * through an enclosing popup instance.
     */
    public class TariffIndexModel {

        public int tariffId;

        public String label;

        public Double conso;
    }

    private View.OnClickListener okClickListener;

    private TextView totalTextView;

    private TextView detailTextView;

    private LinearLayout tariffsLayout;

    private Button okButton;

    @Override
    protected void createContentView(LayoutInflater inflater, ViewStub contentView) {
        contentView.setLayoutResource(R.layout.builtin_viewmodel_impl_energy_total_dialog);
        contentView.inflate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        totalTextView = (TextView) view.findViewById(R.id.total_consumption_textview);
        detailTextView = (TextView) view.findViewById(R.id.total_consumption_detail_textview);
        tariffsLayout = (LinearLayout) view.findViewById(R.id.tariffs_layout);
        okButton = (Button) view.findViewById(R.id.ok_button);

        totalTextView.setText(getTotalConsumption());
        okButton.setText(R.string.builtin_popup_ok);

        // A new TariffsLayout is built each time the view is created, so the subclass fills the
        // breakdown again on every view creation.
        TariffsLayout layout = new TariffsLayout(ctx, detailTextView, tariffsLayout);
        prepareLayoutForTariffs(layout);

    }

    @Override
    protected void onManagerReady() {
        // Without a stored listener, this class gives the OK button no click handler; a listener
        // added after this point is not attached here.
        if (okClickListener != null) {
            okButton.setOnClickListener(okClickListener);
        }
    }

    public void addOkClickListener(View.OnClickListener listener) {
        this.okClickListener = listener;
    }

    protected abstract String getTotalConsumption();

    protected abstract void prepareLayoutForTariffs(TariffsLayout layout);
}
