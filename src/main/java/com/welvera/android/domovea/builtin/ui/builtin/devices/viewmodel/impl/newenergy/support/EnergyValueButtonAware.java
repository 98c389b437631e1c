package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.newenergy.support;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.widget.ImageButton;

import com.welvera.android.domovea.builtin.services.history.HistoryService;

/**
 * Interface implantée par toutes les sous classe proposant une configuration de la vue
 * de bouton du billet d'affichage principale.
 *
 * Ne doit pas être implantée si le bouton ainsi nommé ne doit pas avoir de comportement
 * liée à l'energie (ex, passericelle)
 *
 */
public interface EnergyValueButtonAware {
    /**
     * Applique le comportement
     * @param valueButton le bouton valeur
     * @param fragmentManager le manageur de fragment
     * @param resources les ressources
     * @param subscription le service d'historique
     */
    void handleEnergyValueButtonBehavior(ImageButton valueButton, FragmentManager fragmentManager, Resources resources, HistoryService subscription);
}
