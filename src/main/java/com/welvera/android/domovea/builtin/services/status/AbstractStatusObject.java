/*
 * Abstract base for status objects keyed by BaseIdentifier; it also defines the placeholder string
 * used for a status value that is not known.
 */
package com.welvera.android.domovea.builtin.services.status;

import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

/** base layout for status object */
public abstract class AbstractStatusObject extends AbstractPropertyObject<BaseIdentifier> {
    public static final String UNKNOWN_VALUE = "---";

    protected AbstractStatusObject(final BaseIdentifier pIdentifier) {
        super(pIdentifier);
    }
}
