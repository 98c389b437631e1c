/*
 * Base for history status objects, fixing the AbstractPropertyObject identifier type to Integer.
 */
package com.welvera.android.domovea.builtin.services.history.status;

import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;

public abstract class AbstractStatusHistory extends AbstractPropertyObject<Integer> {

    protected AbstractStatusHistory(Integer identifier) {
        super(identifier);
    }

}
