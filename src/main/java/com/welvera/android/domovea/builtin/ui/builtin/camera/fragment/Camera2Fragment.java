/*
 * Defines a camera fragment that only chooses the builtin_camera2_fragment layout. newInstance
 * builds it with the no-argument constructor and hands the objects to AbstractCameraFragment
 * through the arguments bundle.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.ArrayList;

public class Camera2Fragment extends AbstractCameraFragment {

	public Camera2Fragment() {
		super();
	}
	
    public Camera2Fragment(ArrayList<DataObject> dataObjectList) {
        super(dataObjectList);
    }

    public static Camera2Fragment newInstance(ArrayList<DataObject> dataObjects) {
		Camera2Fragment fragment = new Camera2Fragment();

        Bundle args = new Bundle();
        // Stores a shallow copy under ObjectList, so later changes to the caller's list do not
        // reach the arguments. A null list throws NullPointerException here.
        args.putParcelableArrayList("ObjectList", new ArrayList<>(dataObjects));
        fragment.setArguments(args);

        return fragment;
	}

    @Override
    public int getLayoutResourceId() {
        return R.layout.builtin_camera2_fragment;
    }
}
