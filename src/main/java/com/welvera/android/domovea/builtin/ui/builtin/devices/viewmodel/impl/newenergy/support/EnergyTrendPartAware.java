package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;

import android.content.Context;

import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.BasicAsyncTask;

import java.util.Date;

/**
 * Interface implantée par toutes les sous classe proposant une configuration de la vue
 * de partie "trend"
 *
 */
public interface EnergyTrendPartAware {

    /**
     * Prépare la partie "trend"
     *
     * @param commandPartHolder le holder contenant les vues de la ligne de commande
     */
    void prepareTrendPart(EnergyHandler.CommandPartHolder commandPartHolder);

    /**
     * Méthode de traitement du paquet d'energie pour le trend
     *
     * @param commandPartHolder le holder d'affichage
     * @param energyStatus      le paquets de valeurs
     */
    void handleTrendPartStatus(EnergyHandler.CommandPartHolder commandPartHolder, AbstractEnergyStatus energyStatus);

    /**
     * Applique le statut par défaut de la partie "trend"
     *
     * @param commandPartHolder le holder d'affichage
     */
    void handleTrendPartDefaultStatus(EnergyHandler.CommandPartHolder commandPartHolder);

    /**
     * Créé la tache assynchrone responsable du calcul de la consommation
     * d'hier
     *
     * @param applicationContext le context applicatif
     * @param measureHistoryType le type de mesure d'historique
     * @param subscriptionV1     la souscription l'historique
     * @param yesterdayProvider  le provider de la consommation d'hier
     * @return la tache assyncrone
     */
    BasicAsyncTask<Object, Void, Double> createTrendAsyncTask(Context applicationContext, MeasureHistoryType measureHistoryType, Subscription subscriptionV1, YesterdayConsumptionProvider yesterdayProvider);

    /**
     * Interface callback permettant de fournir les valeurs de trends par jour
     */
    public interface YesterdayConsumptionProvider {
        /**
         * Gives the trend value for the given date. The boxed Double return type lets an
         * implementation answer null when it has no value for that day, so callers must handle
         * null rather than unboxing directly.
         */
        Double getTrend(Date date);
    }
}
