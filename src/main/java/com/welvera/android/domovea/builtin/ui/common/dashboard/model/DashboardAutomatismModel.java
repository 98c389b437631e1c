/*
 * Home-status dashboard data extended with a map from each upcoming NextTimeProgram to a list of
 * strings.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.services.timeprogram.model.NextTimeProgram;

import java.util.List;
import java.util.Map;

public class DashboardAutomatismModel extends DashboardHomeStatusModel {

	public Map<NextTimeProgram, List<String>> automatismModel;
}
