package com.welvera.android.domovea.builtin.connector.data;

import com.welvera.android.domovea.builtin.connector.common.Result;

import java.util.List;

/**
 * List of houses.
 * Outside class to automate JSON parsing.
 * 
 */
public class HouseDataList extends Result {
	/**
	 * Each entry holds the id, name and online flag of one house.
	 */
	public List<HouseData> datas;
}
