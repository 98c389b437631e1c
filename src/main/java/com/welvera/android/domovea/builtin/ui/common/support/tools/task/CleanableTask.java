/*
 * Contract for objects that AsyncTaskCleaner and the retryable wrapper can clean.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.task;

public interface CleanableTask {
    void clean();
}
