package com.welvera.android.domovea.builtin.ui.builtin.camera.support;

import com.welvera.android.domovea.builtin.bo.Archive;

import java.util.List;

/**
 * The two overloads make a bare null argument ambiguous at compile time. Cast it to Archive or
 * List<Archive> to choose one.
 */
public interface CameraArchivesCommandCallback {
    /**
     * Delete a list of archives.
     * @param archiveList, the list.
     * @param needsConfirmation, true : show a confirmation.
     *                           false : the archive is deleted immediately.
     * @param postAction, a runnable executed only if the delete action is successful.
     */
    void onDeleteButtonClicked(List<Archive> archiveList, boolean needsConfirmation, Runnable postAction);

    /**
     * Delete a single archive.
     * @param archive, the archive.
     * @param needsConfirmation, true : show a confirmation.
     *                           false : the archive is deleted immediately.
     * @param postAction, a runnable executed only if the delete action is successful.
     */
    void onDeleteButtonClicked(Archive archive, boolean needsConfirmation, Runnable postAction);
}
