/*
 * Abstract base for favorite objects: it fixes the property base's identifier type to
 * BaseIdentifier and passes the identifier up unchanged.
 */
package com.welvera.android.domovea.builtin.services.status;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

/** base layout for favorite object */
public abstract class AbstractFavoriteObject extends AbstractPropertyObject<BaseIdentifier> {

    protected AbstractFavoriteObject(final BaseIdentifier pIdentifier) {
        super(pIdentifier);
    }
}
