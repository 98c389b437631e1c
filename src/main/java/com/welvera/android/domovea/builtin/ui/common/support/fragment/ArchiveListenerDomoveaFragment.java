/*
 * Holds at most one archive listener on a resource service and removes it in onDestroy. If the
 * service or the listener is null, the call registers nothing. A second registration while a
 * listener is held throws. unregisterArchiveListener may be called earlier, and any later call
 * does nothing.
 */
package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.UIArchiveListener;

public abstract class ArchiveListenerDomoveaFragment extends StatusListenerDomoveaFragment
{

    private UIArchiveListener archiveListener;

    private ResourceService resourceService;

    protected void registerArchiveListener(ResourceService resourceService, UIArchiveListener archiveListener)
    {
        if (this.archiveListener != null)
            throw new IllegalStateException("Auto handled archive listener already registered.");

        if (resourceService != null && archiveListener != null)
        {
            this.resourceService = resourceService;
            this.archiveListener = archiveListener;
            resourceService.addArchiveListener(this.archiveListener);
        }

    }

    protected void unregisterArchiveListener()
    {
        if (archiveListener != null)
        {
            // resourceService is set at the same time as the listener, so it is non-null whenever
            // a listener is held.
            resourceService.removeArchiveListener(archiveListener);
            archiveListener = null;
        }
    }

    @Override
    public void onDestroy()
    {
        unregisterArchiveListener();

        super.onDestroy();
    }

}
