package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;

/**
 * Interface implantée par toutes les sous classe proposant une configuration de la vue
 * de partie contenant la valeur de l'énergie consommée lors de la dernière itération.
 *
 */
public interface EnergyValuePartAware {

    /**
     * Méthode de préparation de la partie valurs
     *
     * @param commandPartHolder le holder contenant les vues de la ligne de commande
     */
    void prepareValuePart(EnergyHandler.CommandPartHolder commandPartHolder);

    /**
     * Méthode de traitement du paquet d'energie v2 pour la value part
     *
     * @param commandPartHolder le holder d'affichage
     * @param energyStatus le paquets de valeurs
     * @param device le device
     * @param currencySymbol symbole de la monnaie
     */
    void handleValuePartStatus(EnergyHandler.CommandPartHolder commandPartHolder, AbstractEnergyStatus energyStatus, Device device, String currencySymbol);

    /**
     * Méthode de vidage du value part holder
     *
     * @param commandPartHolder le holder d'affichage
     * @param currencySymbol symbole de la monnaie
     */
    void handleValuePartDefaultStatus(EnergyHandler.CommandPartHolder commandPartHolder, String currencySymbol);
}
