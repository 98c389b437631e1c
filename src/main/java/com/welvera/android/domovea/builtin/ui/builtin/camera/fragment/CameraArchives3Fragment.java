/*
 * Defines an AbstractArchivesFragment that only selects the builtin_camera_archives3_fragment
 * layout. newInstance creates it with the public no-argument constructor and passes the selected
 * list and the full list in the arguments bundle.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;

import java.util.ArrayList;
import java.util.List;

public class CameraArchives3Fragment extends AbstractArchivesFragment{

	public CameraArchives3Fragment() {
		super();
	}

	protected CameraArchives3Fragment(List<Archive> selectedArchives,	List<Archive> uncheckArchives) {
		super(selectedArchives, uncheckArchives);
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.builtin_camera_archives3_fragment;
	}

    public static CameraArchives3Fragment newInstance(ArrayList<Archive> selectedArchives, List<Archive> uncheckArchives) {
        CameraArchives3Fragment fragment = new CameraArchives3Fragment();
        Bundle args = new Bundle();
        // Selected archives are copied under ArchiveList and uncheckArchives under
        // FullArchiveList, the same keys the other archive fragments use. Copying into a new
        // ArrayList keeps the caller's lists separate, and a null list throws
        // NullPointerException.
        args.putParcelableArrayList("ArchiveList",
                new ArrayList<Archive>(selectedArchives));
        args.putParcelableArrayList("FullArchiveList",
                new ArrayList<Archive>(uncheckArchives));
        fragment.setArguments(args);
        return fragment;
    }
}
