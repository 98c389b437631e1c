package com.welvera.android.domovea.builtin.connector;

import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;

import java.util.List;

/**
 * Receives the favorite list of the current profile when the server changes it.
 */
public interface FavoriteListener {

    /**
     * The server id of the favorite list to follow, or null when there is none.
     */
    Integer getFavoriteId();

    void fireFavoriteListUpdated(List<FavoriteIdentifier> favoriteList);
}
