package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.services.history.status.SubscriptionStatus;

import java.util.List;

/**
 * Interface de traitement des données commerciales de la souscriptions au subventionneur
 * de services
 */
public interface EnergyTariffSubscriptionAware {
	/**
	 * Traite le statut de la souscription et affiche le tarif en cours
	 * @param statePartHolder le holder du state
	 * @param subscriptionStatus les status d'avancement de la souscription
	 * @param statePartType le type state part
	 * @param tariffs la liste des tariffs si connû
	 * @param currentTariff le tariff en cours
	 */
	void handleTariffSubscriptionStatus(EnergyHandler.StatePartHolder statePartHolder, SubscriptionStatus subscriptionStatus, EnergyHandler.StatePartType statePartType, List<Tariff> tariffs, Tariff currentTariff);

	/**
	 * Gère l'erreur de récup de la souscription
	 *
	 * @param statePartHolder le holder du state
	 * @param statePartType   le type state part
	 */
	void handleTarrifSubscriptionDefaultStatus(EnergyHandler.StatePartHolder statePartHolder, EnergyHandler.StatePartType statePartType);
}
