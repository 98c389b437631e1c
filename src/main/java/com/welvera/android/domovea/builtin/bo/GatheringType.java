/*
 * Two kinds of gathering, USAGE and REGROUP, with no fields or behaviour of their own.
 */
package com.welvera.android.domovea.builtin.bo;

public enum GatheringType {
    USAGE,

    REGROUP;
}
