/*
 * History status for a subscription, adding the id of its current tariff.
 */
package com.welvera.android.domovea.builtin.services.history.status;

public class SubscriptionStatus extends AbstractStatusHistory {

    public Integer currentTariffId;

    public SubscriptionStatus(Integer identifier) {
        super(identifier);
    }

}
