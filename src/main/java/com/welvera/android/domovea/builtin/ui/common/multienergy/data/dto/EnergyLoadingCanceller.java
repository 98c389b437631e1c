/*
 * Single-method callback that reports whether the current energy loading has been cancelled.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto;

public interface EnergyLoadingCanceller
{
    public boolean isLoadingCancelled();
}
