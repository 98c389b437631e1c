/*
 * Unchecked IllegalStateException subtype with no fields or message of its own.
 */
package com.welvera.android.domovea.builtin.ui.common.multienergy.data.dto;

public class EnergyLoadingCancelledException extends IllegalStateException
{
}
