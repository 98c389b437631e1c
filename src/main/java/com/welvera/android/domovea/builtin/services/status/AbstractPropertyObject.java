/*
 * Generic base for status and favorite objects: an identifier that never changes, plus a
 * metadata-changed flag and an updated metadata map, which start as false and null.
 */
package com.welvera.android.domovea.builtin.services.status;

import java.util.Map;

/** base layout for status object */
public abstract class AbstractPropertyObject<IdentifierType> {
    public final IdentifierType identifier;

    public boolean metadatasChanged;
    public Map<Integer, String> newMetadata;

    public AbstractPropertyObject(final IdentifierType pIdentifier) {
        metadatasChanged = false;
        newMetadata = null;
        identifier = pIdentifier;
    }
}
