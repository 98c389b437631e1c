/*
 * Provides an AbstractCameraFragment whose only choice of its own is the builtin_camera4_fragment
 * layout. newInstance creates it with the no-argument constructor and passes the objects in the
 * arguments bundle.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;

import java.util.ArrayList;

public class Camera4Fragment extends AbstractCameraFragment {

    public Camera4Fragment() {
		super();
	}
	

    public Camera4Fragment(ArrayList<DataObject> dataObjectList) {
        super(dataObjectList);
    }

    public static Camera4Fragment newInstance(ArrayList<DataObject> dataObjectList) {
		Camera4Fragment fragment = new Camera4Fragment();

        Bundle args = new Bundle();
        // A shallow copy goes under the ObjectList key, which the other camera fragments use too.
        // A null list throws NullPointerException.
        args.putParcelableArrayList("ObjectList", new ArrayList<>(dataObjectList));
        fragment.setArguments(args);

        return fragment;
	}

    @Override
    public int getLayoutResourceId() {
        return R.layout.builtin_camera4_fragment;
    }
}
