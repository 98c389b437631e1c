/*
 * Callbacks for history-related changes: measure history updates, subscription edits, and tariff
 * creation, change and deletion, plus a query on whether a device property is enabled.
 */
package com.welvera.android.domovea.builtin.services.history;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Tariff;

public interface HistoryListener {
	void onMeasureHistoryChange();
	boolean onSubscriptionModified(Subscription subscription);

    void onTarifCreated(Tariff tariffCreated);
    void onTariffChange(Tariff tarifAltered);
    void onTarifDeleted(Tariff tariffDeleted);

	boolean isDevicePropertyEnabled(int propertyId);
}
