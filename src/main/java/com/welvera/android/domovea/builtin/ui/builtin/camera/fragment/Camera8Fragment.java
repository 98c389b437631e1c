/*
 * Provides an AbstractCameraFragment that only picks the builtin_camera8_fragment layout.
 * newInstance uses the no-argument constructor and stores the objects in the arguments bundle for
 * the base class.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.ArrayList;

public class Camera8Fragment extends AbstractCameraFragment {

	public Camera8Fragment() {
		super();
	}

    public Camera8Fragment(ArrayList<DataObject> dataObjectList) {
        super(dataObjectList);
    }

    public static Camera8Fragment newInstance(ArrayList<DataObject> dataObjectList) {
		Camera8Fragment fragment = new Camera8Fragment();

        Bundle args = new Bundle();
        // Stores a shallow copy under ObjectList, so the arguments do not share the caller's list.
        // Passing null throws NullPointerException.
        args.putParcelableArrayList("ObjectList", new ArrayList<>(dataObjectList));
        fragment.setArguments(args);

        return fragment;
	}
    @Override
    public int getLayoutResourceId() {
        return R.layout.builtin_camera8_fragment;
    }
}
