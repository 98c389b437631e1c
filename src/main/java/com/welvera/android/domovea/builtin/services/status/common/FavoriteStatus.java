/*
 * Status object with no identifier of its own that carries a list of favorite identifiers; the
 * constructor stores the caller's list reference directly.
 */
package com.welvera.android.domovea.builtin.services.status.common;

import com.welvera.android.domovea.builtin.bo.FavoriteIdentifier;
import com.welvera.android.domovea.builtin.services.status.AbstractFavoriteObject;

import java.util.List;

public class FavoriteStatus extends AbstractFavoriteObject {

    public FavoriteStatus(List<FavoriteIdentifier> identifiers) {
        super(null);
        favoriteIdentifiers = identifiers;
    }

    public List<FavoriteIdentifier> favoriteIdentifiers;
}
