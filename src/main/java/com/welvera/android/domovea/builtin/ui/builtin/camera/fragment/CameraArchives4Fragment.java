/*
 * Provides an AbstractArchivesFragment whose only difference from its siblings is the
 * builtin_camera_archives4_fragment layout. newInstance builds it with the no-argument constructor
 * and sends both archive lists to the base class through the arguments bundle.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;

import java.util.ArrayList;
import java.util.List;

public class CameraArchives4Fragment extends AbstractArchivesFragment {

	public CameraArchives4Fragment() {
		super();
	}

	public CameraArchives4Fragment(ArrayList<Archive> selectedArchives, List<Archive> uncheckArchives) {
		super(selectedArchives, uncheckArchives);
	}
	@Override
	public int getLayoutResourceId() {
		return R.layout.builtin_camera_archives4_fragment;
	}

    public static CameraArchives4Fragment newInstance(ArrayList<Archive> selectedArchives, List<Archive> uncheckArchives) {
        CameraArchives4Fragment fragment = new CameraArchives4Fragment();

        Bundle args = new Bundle();
        // Both lists are shallow-copied into new ArrayLists. The selected archives go under
        // ArchiveList and uncheckArchives under FullArchiveList. A null list for either throws
        // NullPointerException.
        args.putParcelableArrayList("ArchiveList", new ArrayList<>(selectedArchives));
        args.putParcelableArrayList("FullArchiveList", new ArrayList<>(uncheckArchives));
        fragment.setArguments(args);

        return fragment;
    }
}
