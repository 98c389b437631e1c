/*
 * Collects cleanable tasks so a single clean call cleans every registered task in insertion order
 * and then forgets them all.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

import java.util.ArrayList;

public class AsyncTaskCleaner {

    private ArrayList<CleanableTask> cleanableTaskArrayList = new ArrayList<CleanableTask>();

    public void bind(CleanableTask cleanableTask) {
        cleanableTaskArrayList.add(cleanableTask);
    }

    public void clean() {
        for (CleanableTask cleanableTask : cleanableTaskArrayList) {
            cleanableTask.clean();
        }
        // Clearing after the loop makes a second clean do nothing until new tasks are bound.
        cleanableTaskArrayList.clear();
    }
}
