package com.welvera.android.domovea.builtin.connector;

import com.welvera.android.domovea.builtin.services.status.automation.SequenceOccurence;

import java.util.ArrayList;
import java.util.List;

/**
 * Occurrences read from the server, with the number of instances loaded to find them.
 */
public class NextOccurenceResult {

    public int loadedOccurences;
    public List<SequenceOccurence> occurences = new ArrayList<SequenceOccurence>();
}
