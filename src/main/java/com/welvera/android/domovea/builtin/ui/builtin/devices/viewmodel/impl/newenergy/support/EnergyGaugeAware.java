package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.bo.Tariff;
import com.welvera.android.domovea.builtin.services.command.CommandService;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;

/**
 * Cette interface definit les méthodes propres à une jauge graphique
 * de flux d'énergie
 */
public interface EnergyGaugeAware {

	/**
	 * Applique les image de fond et les textes par defaut
     * @param commandPartHolder le holder contenant les vues de la ligne de commande
	 */
	void handleGaugeDefaultStatus(EnergyHandler.CommandPartHolder commandPartHolder);

	/**
	 *  Traite le statut du service et applique les paramètres de la gauge
	 * pour refléter le flux d'énergie
	 * @param commandPartHolder le holder contenant les vues de la ligne de commande
	 * @param status le statut du devices
	 * @param device le device
	 * @param subscriptionV2 la souscription au service
	 * @param currentTariff le tarif en cours
	 */
	void handleGaugeStatus(EnergyHandler.CommandPartHolder commandPartHolder, AbstractEnergyStatus status, Device device, Subscription subscriptionV2, Tariff currentTariff);

	/**
	 * Prépare l'affichage de la jauge
     * @param commandPartHolder le holder contenant les vues de la ligne de commande
	 * @param device le device
	 * @param commandService le service de commande
	 * @param subscriptionV2 la souscription au service
	 * @param currentTariff le tariff en cours
	 */
	void prepareGauge(EnergyHandler.CommandPartHolder commandPartHolder, Device device, CommandService commandService, Subscription subscriptionV2, Tariff currentTariff);
}
