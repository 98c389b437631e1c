/*
 * Camera status that also carries a list of archives for the given identifier; the constructor
 * stores the caller's list reference as passed.
 */
package com.welvera.android.domovea.builtin.services.status.camera;

import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;

import java.util.List;

public class ArchiveListStatus extends StatusCamera {
    
    public List<Archive> archiveList;

    public ArchiveListStatus(BaseIdentifier identifier, List<Archive> archiveList) {
        super(identifier);
        this.archiveList = archiveList;
    }
}
