/*
 * Shows a tariff's cost and unit in a right-side panel, lets the user retype the cost on a keypad,
 * and saves it from a chosen date. The factory packs tariff id, cost, unit and coefficient into
 * the arguments, and onCreate reads them back. buildContentView then fills the views and wires the
 * Edit and Apply buttons. Edit replaces the in-memory cost. Apply runs a background save of the
 * cost divided by the coefficient, then notifies the listener and closes the panel.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.energy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.history.HistoryService;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.measure.MeasureSettingsCustomDateView;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.AbstractRightPanelFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.UnitUtils;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.RetryableAsyncTask;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.SelfBindedAsyncTask;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

import java.util.Calendar;

public class TariffSettingsFragment extends AbstractRightPanelFragment {

	// Businessmodel for this VM
	private int tariffId;

	private double cost;
	private String unit;
	/**
	 * Divisor applied to the cost before it is saved and reported. It defaults to 1 when the
	 * arguments lack it, and it must be non-zero, or the double division gives infinity or NaN.
	 */
	private int coeff;

	// Non persistent information about the VM, used as cache for views
	private RetryableSaveTariffAsyncTask saveTariffTask = new RetryableSaveTariffAsyncTask();
	private TextView costTextView;
	private TextView unitTextView;

	private Button applyButton;

	private Listener listener;

	public interface Listener {
		void onTariffSaved(double cost);
	}

	public TariffSettingsFragment() {
	}

	/**
	 * Use this factory rather than the empty constructor. onCreate reads every value from the
	 * arguments Bundle and fails with a NullPointerException if no Bundle was set.
	 */
	public static TariffSettingsFragment newInstance(int tariffId, double cost, String unit, int coeff) {
		TariffSettingsFragment settingsFragment = new TariffSettingsFragment();
		Bundle args = new Bundle();
		args.putInt("TariffId", tariffId);
		args.putDouble("Cost", cost);
		args.putString("Unit", unit);
		args.putInt("Coeff", coeff);
		settingsFragment.setArguments(args);
		return settingsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		tariffId = args.getInt("TariffId");
		cost = args.getDouble("Cost");
		unit = args.getString("Unit");
		coeff = args.getInt("Coeff", 1);
	}

	@Override
	protected void buildContentView(ViewStub viewStub) {
		viewStub.setLayoutResource(R.layout.builtin_devices_viewmodel_impl_energy_tarifsettings);
		View view = viewStub.inflate();

		// Use the panel date control as dataholder
		final MeasureSettingsCustomDateView panel = (MeasureSettingsCustomDateView) view.findViewById(R.id.panel_view);
		// The date picked on this panel is read when Apply is pressed and sent as the date from
		// which the new cost applies.
		panel.initSelection(0, false);
		panel.setTodayAllowed(true);

		// only a text
		costTextView = (TextView) view.findViewById(R.id.cost_text);
		costTextView.setText(UnitUtils.formatUnit(cost, UnitEnum.CURRENCY));

		// only a text
		unitTextView = (TextView) view.findViewById(R.id.unit_text);
		unitTextView.setText(unit);

		// click action
		applyButton = (Button) view.findViewById(R.id.apply_button);
		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the panel's current date as the only parameter. The save reads the cost
				// field as it is at that moment, including any keypad edit.
				saveTariffTask.execute(panel.getCustomDate());
			}
		});

		// click action
		view.findViewById(R.id.edit_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The keypad starts from the cost cut to two decimals as a plain number, which
				// parseDouble reads back in any language; formatUnit writes the language's own digits.
				final KeyboardEnergyFragment keyboardContextFragment = KeyboardEnergyFragment.newInstance(
						R.string.builtin_energy_maximum_energy,
						UnitUtils.preprocessValueBeforeFormat(cost, UnitEnum.CURRENCY).toPlainString(), unitTextView.getText().toString(), null,
						10);
				keyboardContextFragment.show(getFragmentManager(), "Keyboard");
				keyboardContextFragment.setListener(new KeyboardEnergyFragment.Listener() {

					@Override
					public void onValueSent(String newValue) {
						// Commas become dots, so input such as "12,5" parses to 12.5. The new cost
						// stays in memory only, until Apply saves it.
						cost = Double.parseDouble(newValue.replace(',', '.'));

						costTextView.setText(UnitUtils.formatUnit(cost, UnitEnum.CURRENCY));
						keyboardContextFragment.dismiss();
					}
				});
			}
		});

	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Asks to save the tariff cost from the selected date
	 * 
	 */
	private class RetryableSaveTariffAsyncTask extends RetryableAsyncTask<Calendar, SaveTariffAsyncTask> {

		@Override
		protected SaveTariffAsyncTask instanciateTask(Calendar... params) {
			return new SaveTariffAsyncTask(getActivity());
		}
	}

	private class SaveTariffAsyncTask extends SelfBindedAsyncTask<Calendar, Void, Void> {

		private SaveTariffAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected Void doInBackgroundManaged(Calendar... params) throws Throwable {

			HistoryService historyService = this.manager.getBusinessService(HistoryService.class);

			// Stores the cost per coefficient unit: with cost 150 and coeff 1000, the service gets
			// 0.15 for the date in params[0].
			historyService.updateTariffCost(tariffId, cost / coeff, params[0]);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is shown before the background work starts.
			handleLoadingDialog(getActivity(), true, true);
		}

		@Override
		protected void doPostExecuteWithResult(Void result) {
			super.doPostExecuteWithResult(result);
			// The panel closes only on success. On error it stays open behind the error dialog, so
			// the user can apply again. The listener shows the saved price.
			if (listener != null) {
				listener.onTariffSaved(cost / coeff);
			}
			TariffSettingsFragment.this.dismiss();
		}

		@Override
		protected void doPostExecuteWithError(Throwable th) {
			super.doPostExecuteWithError(th);
			// Only an error dialog is shown. The cost field keeps the edited value, so Apply can
			// be pressed again with it.
			showErrorDialog(getActivity());
		}
	}

}
