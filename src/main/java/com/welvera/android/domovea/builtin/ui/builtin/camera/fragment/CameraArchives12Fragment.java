/*
 * Supplies an AbstractArchivesFragment whose only choice of its own is the
 * builtin_camera_archives12_fragment layout. newInstance builds it with the no-argument
 * constructor and passes both archive lists in the arguments bundle rather than through the
 * two-list constructor.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;

import java.util.ArrayList;
import java.util.List;

public class CameraArchives12Fragment extends AbstractArchivesFragment {

	public CameraArchives12Fragment() {
		super();
	}

	public CameraArchives12Fragment(List<Archive> selectedArchives,	List<Archive> uncheckArchives) {
		super(selectedArchives, uncheckArchives);
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.builtin_camera_archives12_fragment;
	}

    public static CameraArchives12Fragment newInstance(ArrayList<Archive> selectedArchives, List<Archive> uncheckArchives) {
        CameraArchives12Fragment fragment = new CameraArchives12Fragment();

        Bundle args = new Bundle();
        // Each list is copied into a new ArrayList, the type putParcelableArrayList requires.
        // Selected archives go under ArchiveList and uncheckArchives under FullArchiveList. A null
        // list for either one throws NullPointerException.
        args.putParcelableArrayList("ArchiveList", new ArrayList<>(selectedArchives));
        args.putParcelableArrayList("FullArchiveList", new ArrayList<>(uncheckArchives));
        fragment.setArguments(args);

        return fragment;
    }
}
