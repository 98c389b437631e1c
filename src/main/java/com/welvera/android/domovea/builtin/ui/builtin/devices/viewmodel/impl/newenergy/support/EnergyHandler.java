package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Subscription;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.SubscriptionV2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Device;
import com.welvera.android.domovea.builtin.connector.common.MetadataEnum;
import com.welvera.android.domovea.builtin.services.history.MeasureHistoryType;
import com.welvera.android.domovea.builtin.services.status.energy.AbstractEnergyStatus;
import com.welvera.android.domovea.builtin.services.time.ServerTimeService;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.energy.TariffView;
import com.welvera.android.domovea.builtin.ui.common.multienergy.utils.EnergyTypeEnum;
import com.welvera.android.domovea.builtin.ui.common.support.view.energy.EnergyGaugeView;
import com.welvera.android.domovea.builtin.utils.UnitEnum;

/**
 * Cette abstract class déinit les methodes d'affichage de valeurs
 * communes à tous les type de sous système de comptage
 */
public abstract class EnergyHandler {
    /**
     * Le device
     */
    protected final Device device;
    /**
     * Le service de temps serveur
     */
    protected final ServerTimeService serverTimeService;
    /**
     * Le type énergie
     */
    protected final EnergyTypeEnum energyType;
    /**
     * Indicateur d'un device d'injection
     */
    protected final boolean isProduction;
    /**
     * Le context
     */
    protected final Context context;

    /**
     * Contructeur de la classe
     * @param device le device
     * @param serverTimeService le service temp
     * @param isProduction le device est un device d'injection
     * @param context le context
     */
    protected EnergyHandler(Device device, ServerTimeService serverTimeService, boolean isProduction, Context context) {
        this.device = device;
        this.serverTimeService = serverTimeService;
        // The energy type is resolved from the device once, here. The unit and resource getters
        // switch on this cached value and throw IllegalStateException for any type other than
        // ELECTRIC, GAS or WATER.
        this.energyType = EnergyTypeEnum.getEnergyType(device);
        this.isProduction = isProduction;
        this.context = context;
    }

    /**
     * Methode permettant de préparer les vues de la state part
     * et renvoyant un holder avec celles ci.
     *
     * Ce holder servira en passe du parametrage des valeurs et des état
     * lors des mises à jours de donné
     *
     * @param view la racine de la part dans la vue
     * @return le view state holder
     */
    public StatePartHolder prepareStatePart(View view) {
        // A new holder is built on each call. findViewById returns null when the layout lacks an
        // id, so a field can be null. A view of another class fails the cast here with
        // ClassCastException.
        StatePartHolder statePartHolder = new StatePartHolder();

        statePartHolder.statusImageView = (ImageView) view.findViewById(R.id.status);
        statePartHolder.statusTextView = (TextView) view.findViewById(R.id.status_text);
        statePartHolder.statusTariffView = (TariffView) view.findViewById(R.id.tariff);

        return statePartHolder;
    }

    /**
     * Prépare l'encart secondaire de la partie commande
     * @param commandView la racine de la part dans la vue
     * @return le holder distribuant les vues de l'encart à la demande
     */
    public CommandRibbonPartHolder prepareComandRibbon(View commandView) {
        // Both ribbon parts are wrapped before the subclass hook runs. The holder starts with all
        // four text views null, and only doPrepareCommandRibbon fills them, so the subclass
        // decides which part shows volume and which shows flow.
        CommandRibbonPartHolder commandRibbonPartHolder;

        // Les morceaux de l'encart
        CommandRibbonPart firstPart = new CommandRibbonPart(
                commandView.findViewById(R.id.first_part),
                (ImageView) commandView.findViewById(R.id.first_image),
                (TextView) commandView.findViewById(R.id.first_data),
                (TextView) commandView.findViewById(R.id.first_money)
        );
        CommandRibbonPart secondPart = new CommandRibbonPart(
                commandView.findViewById(R.id.second_part),
                (ImageView) commandView.findViewById(R.id.second_image),
                (TextView) commandView.findViewById(R.id.second_data),
                (TextView) commandView.findViewById(R.id.second_money)
        );
        commandRibbonPartHolder = new CommandRibbonPartHolder();

        // enchainement sur la méthode de préparation spécifique au type
        doPrepareCommandRibbon(commandRibbonPartHolder, firstPart, secondPart);

        return commandRibbonPartHolder;
    }

    /**
     * Méthode de préparation de la commande standard
     * les vues sont mises à dispositions par le holder
     * @param commandPartView la root view de la part dans le layout
     * @return le holder
     */
    public CommandPartHolder prepareCommandPart(View commandPartView) {
        // A view absent from the layout leaves its field null; the static setVisibility helper
        // below accepts such null targets.
        CommandPartHolder commandPartHolder = new CommandPartHolder();

        // jauge
        commandPartHolder.gaugeView = (EnergyGaugeView) commandPartView.findViewById(R.id.energy_gauge);

        // partie trend
        commandPartHolder.trendPart = commandPartView.findViewById(R.id.energy_trend_part);
        commandPartHolder.trendArrowImageView = (ImageView) commandPartView.findViewById(R.id.energy_trend_arrow);
        commandPartHolder.trendValueTextView = (TextView) commandPartView.findViewById(R.id.energy_trend_value);

        // partie value
        commandPartHolder.energyPart = commandPartView.findViewById(R.id.energy_part);
        commandPartHolder.energyValueTextView = (TextView) commandPartView.findViewById(R.id.energy_text);

        return commandPartHolder;
    }

    /**
     * Applique le statut par défaut de la state part
     * @param stateHolder le holder d'affichage
     * @param statePartType le type state part
     */
    public abstract void handleStatePartDefaultStatus(StatePartHolder stateHolder, StatePartType statePartType);

    /**
     * Applique le statuts
     * @param stateHolder le holder d'affichage
     */
    public abstract void handleStatePartStatus(StatePartHolder stateHolder, AbstractEnergyStatus energyStatus, StatePartType statePartType);

    /**
     * Méthode de préparation spécifque à chaque type
     * @param holder le holder
     * @param firstPart la premiere des part
     * @param secondPart la seconde des parts
     */
    protected abstract void doPrepareCommandRibbon(CommandRibbonPartHolder holder, CommandRibbonPart firstPart, CommandRibbonPart secondPart);

    /**
     * Traite un paquet directement pour l'encart du bas de commandes
     * @param commandRibbonPartHolder le holder d'affichage
     * @param energyStatus le packet d'érnergie
     * @param currencySymbol symbole de la monnaie
     * @param currencyByDaySymbol symbole de la monnaie par jour
     */
    public abstract void handleCommandPartStatus(CommandRibbonPartHolder commandRibbonPartHolder, AbstractEnergyStatus energyStatus, String currencySymbol, String currencyByDaySymbol);

    /**
     * Applique le statut par défaut de l'encart
     * du holder
     * @param commandRibbonPartHolder le holder d'affichage
     * @param currencySymbol symbole de la monnaie
     * @param currencyByDaySymbol symbole de la monnaie par jour
     */
    public abstract void handleCommandPartDefaultStatus(CommandRibbonPartHolder commandRibbonPartHolder, String currencySymbol, String currencyByDaySymbol);

    /**
     * Renvoi l'unité de consommation
     * @return le type de consommation
     */
    protected UnitEnum getVolumeUnit() {
        UnitEnum volumeUnity;
        // Consumption units by type: ELECTRIC in watt hours, GAS in cubic meters, WATER in liters.
        // These stay in step with getFlowUnit, which gives the matching per-time unit.
        switch (this.energyType) {
            case ELECTRIC:
                volumeUnity = UnitEnum.WATT_HOUR;
                break;
            case GAS:
                volumeUnity = UnitEnum.GAS_CUBIC_METER;
                break;
            case WATER:
                volumeUnity = UnitEnum.LITER;
                break;
            default:
                throw new IllegalStateException("No consumption unit for energy type :" + this.energyType);
        }
        return volumeUnity;
    }

    /**
     * Retourne l'unité de flux
     * @return l'unité de flux
     */
    protected UnitEnum getFlowUnit() {
        UnitEnum productionUnity;
        // Flow is the time rate of the volume unit above: W against Wh, cubic meters per hour
        // against cubic meters, liters per second against liters.
        switch (this.energyType) {
            case ELECTRIC:
                productionUnity = UnitEnum.WATT;
                break;
            case GAS:
                productionUnity = UnitEnum.GAS_CUBIC_METER_PER_HOUR;
                break;
            case WATER:
                productionUnity = UnitEnum.LITER_PER_SECOND;
                break;
            default:
                throw new IllegalStateException("No production unit for energy type :" + this.energyType);
        }
        return productionUnity;
    }

    /**
     * Retourne la ressource de flux de la partie commande
     * @return l'identifiant de la ressource
     */
    protected int getCommandPartFlowResource() {
        int resource;
        switch (this.energyType) {
            case ELECTRIC:
                resource = R.drawable.builtin_state_energy_power;
                break;
            case GAS:
                resource = R.drawable.builtin_state_energy_gas;
                break;
            case WATER:
                resource = R.drawable.builtin_state_energy_water;
                break;
            default:
                throw new IllegalStateException("No command part resource for energy type :" + this.energyType);
        }
        return resource;
    }

    /**
     * Détecte si la souscription est une souscription de production
     * @param subscription la souscrption (V1 ou V2)
     * @return vrai si la souscription est de type production, faux sinon
     */
    protected static boolean isProductionDevice(Subscription subscription) {
        // A null subscription counts as non-production. The history type check comes first and
        // works for V1 and V2 alike. Only a V2 subscription of another type is asked for its
        // IsProduction flag; a V1 of another type yields false.
        boolean result = false;
        if (subscription != null) {
            if (subscription.SubscriptionType == MeasureHistoryType.ELECTRICAL_PRODUCTION.id) {
                result = true;
            }
            else if (subscription instanceof SubscriptionV2) {
                SubscriptionV2 subscriptionV2 = (SubscriptionV2) subscription;
                result = subscriptionV2.IsProduction;
            }
        }
        return result;
    }

    /**
     * Rafraichit les métadonnées du device
     *
     * @param device le device
     * @param status  le status
     */
    protected static void refreshDeviceMetadatas(Device device, AbstractEnergyStatus status) {
        // Merges rather than replaces: keys in newMetadata overwrite those on the device, and
        // other device keys stay. device.metadata must be non-null whenever newMetadata is
        // present.
        if (status.newMetadata != null) {
            device.metadata.putAll(status.newMetadata);
        }
    }

    /**
     * Renvoi la valeur de la métadonnée associé au device.
     * Une erreur est générée si la métadonnée n'existe pas
     * @param device le device
     * @param metadataEnum la métadonnée souhaitée
     * @return la valeur de la métadonnée
     */
    protected static String getMetadataValue(Device device, MetadataEnum metadataEnum) {
        // Use this variant only for metadata that must exist; the exception message carries the
        // missing key id.
        String metadataValue = getMetadataValueOrNull(device, metadataEnum);

        if (metadataValue == null) {
            throw new IllegalStateException("No metadata found with key: " + metadataEnum.id);
        }

        return metadataValue;
    }

    /**
     * Recherche la valeur d'une métadonnée dans le device
     * @param device le device
     * @param metadataEnum la métadonnée recherchée
     * @return la valeur ou null pas de métadonnée
     */
    protected static String getMetadataValueOrNull(Device device, MetadataEnum metadataEnum) {
        String metadataValue;

        // A null metadata map and a missing key both give null. A key stored with a null value
        // also gives null, so callers cannot tell the three cases apart.
        if (device.metadata == null || !device.metadata.containsKey(metadataEnum.id)) {
            metadataValue = null;
        }
        else {
            metadataValue = device.metadata.get(metadataEnum.id);
        }

        return metadataValue;
    }

    /**
     * Détermine la visibilité de la cible (si non null)
     *
     * @param target     la cible de la fonction
     * @param visibility la visibilité
     */
    protected static void setVisibility(View target, int visibility) {
        // Accepts null so views missing from a layout can be toggled without a check at each call.
        if (target != null) {
            target.setVisibility(visibility);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //////// 			Les holders en sortie du handler			 //////////
    //////////////////////////////////////////////////////////////////////////

    /**
     * Enumeration utilisée pour notifier le traitement d'une state part en grande ou petite version
     * Chaque implementation devra traiter les deux possibilités différemment.
     */
    public enum StatePartType {
        /**
         * Part petite
         */
        SMALL,
        /**
         * Part grande
         */
        BIG
    }

    /**
     * Holder de la partie commande
     */
    public static class CommandPartHolder {
        /**
         * These holders carry no logic. Each prepare method builds a new one, and the handle
         * methods only read its fields.
         */
        public EnergyGaugeView gaugeView;

        public View trendPart;
        public ImageView trendArrowImageView;
        public TextView trendValueTextView;

        public View energyPart;
        public TextView energyValueTextView;
    }

    /**
     * Holder de l'encart unique de la partie commande
     */
    public static class CommandRibbonPartHolder {
        public TextView volumeValueTextView;
        public TextView volumeMoneyTextView;
        public TextView flowValueTextView;
        public TextView flowMoneyTextView;
    }

    /**
     * Classe holder d'un encart de la partie commande
     */
    protected static class CommandRibbonPart {
        public View contentPart;
        public ImageView contentImageView;
        public TextView dataTextView;
        public TextView moneyTextView;

        public CommandRibbonPart(View contentPart, ImageView contentImageView, TextView dataTextView, TextView moneyTextView) {
            this.contentPart = contentPart;
            this.contentImageView = contentImageView;
            this.dataTextView = dataTextView;
            this.moneyTextView = moneyTextView;
        }

        /**
         * show and hide use contentPart without a null check, so first_part and second_part must
         * exist in the command layout.
         */
        public void show() {
            contentPart.setVisibility(View.VISIBLE);
        }

        public void hide() {
            // INVISIBLE rather than GONE keeps the part's space, so the other part does not shift
            // when one is hidden.
            contentPart.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Le holder pour les vues de la state part
     */
    public static class StatePartHolder {
        public ImageView statusImageView;
        public TextView statusTextView;
        public TariffView statusTariffView;
    }
}
