/*
 * Defines a camera fragment that differs from its siblings only by the builtin_camera6_fragment
 * layout. newInstance sends the object list to AbstractCameraFragment through the arguments
 * bundle, not through the list constructor.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.ArrayList;

public class Camera6Fragment extends AbstractCameraFragment {

	public Camera6Fragment() {
		super();
	}

    public Camera6Fragment(ArrayList<DataObject> dataObjectList) {
        super(dataObjectList);
    }

    public static Camera6Fragment newInstance(ArrayList<DataObject> dataObjectList) {
		Camera6Fragment fragment = new Camera6Fragment();

        Bundle args = new Bundle();
        // The list is copied into a new ArrayList under ObjectList, so the caller can still change
        // its own list afterwards. A null argument throws NullPointerException.
        args.putParcelableArrayList("ObjectList", new ArrayList<>(dataObjectList));
        fragment.setArguments(args);

        return fragment;
	}

    @Override
    public int getLayoutResourceId() {
        return R.layout.builtin_camera6_fragment;
    }
}
