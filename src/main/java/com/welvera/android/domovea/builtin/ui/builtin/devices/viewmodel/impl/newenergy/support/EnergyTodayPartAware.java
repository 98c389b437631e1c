package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import android.view.View;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;

/**
 * Interface implantée par toutes les sous classe proposant une configuration de la vue
 * de partie "consommation du jour".
 *
 */
public interface EnergyTodayPartAware {

    /**
     * Prépare la partie "consommation du jour"
     *
     * @param todayPartView la racine de la part dans la vue
     * @return le holder distribuant les vues de l'encart à la demande
     */
    EnergyTodayPartHolder prepareEnergyTodayPart(View todayPartView);

    /**
     * Méthode de traitement du paquet d'energie v2 pour le today part
     *
     * @param todayPartHolder le holder d'affichage
     * @param energyStatus le paquets de valeurs
     * @param currencySymbol symbole de la monnaie
     */
    void handleTodayPartStatus(EnergyTodayPartHolder todayPartHolder, AbstractEnergyStatus energyStatus, String currencySymbol);

    /**
     * Méthode de vidage du today part holder
     *
     * @param todayPartHolder le holder d'affichage
     * @param currencySymbol symbole de la monnaie
     */
    void handleTodayPartDefaultStatus(EnergyTodayPartHolder todayPartHolder, String currencySymbol);

    /**
     * Holder des vues de la "today part"
     */
    public static class EnergyTodayPartHolder {
        /**
         * The three views are filled by prepareEnergyTodayPart and read by the handle methods. The
         * holder keeps no state of its own, so one holder can take any number of status or default
         * updates.
         */
        public View todayPart;
        public TextView valueTextView;
        public TextView costTextView;
    }
}
