/*
 * Bit flags for per-object rights; each mask is a distinct power of two.
 */
package com.welvera.android.domovea.builtin.ui.common.support.rights;

public enum RightEnum {
	COMMAND(1),
	SCHEDULE(2),
	SNAPSHOT(4);
	
	public int mask;
	
	RightEnum(int mask) {
		this.mask = mask;
	}
	
	public int getMask() {
		return mask;
	}
}
