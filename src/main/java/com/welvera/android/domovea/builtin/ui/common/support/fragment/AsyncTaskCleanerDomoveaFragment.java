/*
 * Calls clean on the task cleaner at every onStop, before the superclass stop, for tasks that
 * subclasses put in asyncTaskCleaner.
 */
package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import com.welvera.android.domovea.builtin.ui.common.support.tools.task.AsyncTaskCleaner;

public abstract class AsyncTaskCleanerDomoveaFragment extends ImageWorkerDomoveaFragment
{
    protected AsyncTaskCleaner asyncTaskCleaner = new AsyncTaskCleaner();
    
    @Override
    public void onStop()
    {
        asyncTaskCleaner.clean();
        
        super.onStop();
    }
}
