/*
 * Home-status model extended with a list of sequences and a separate list of SequenceOccurence
 * entries; nothing here links one list to the other.
 */
package com.welvera.android.domovea.builtin.ui.common.dashboard.model;

import com.welvera.android.domovea.builtin.bo.Sequence;
import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;

import java.util.List;

public class DashboardSequenceModel extends DashboardHomeStatusModel {

	public List<Sequence> sequences;
	public List<SequenceOccurence> sequenceOccurences;
}
