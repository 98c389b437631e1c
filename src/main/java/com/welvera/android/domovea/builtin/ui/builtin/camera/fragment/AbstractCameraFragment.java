/*
 * Tracks the camera cells built for a grid page and ties their video playback to the fragment's
 * lifecycle. buildCell asks a CameraSIPViewBuilder to fill each ViewStub and records the cell it
 * returns. Pause, resume and destroy then apply to every recorded cell. Playback is paused in
 * onPause and onStop, resumed in onResume, and torn down in onDestroyView, onDestroy and onDetach.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.camera.view.CameraCellView;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.AbstractDeviceFragment;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.ModelViewBuilder;
import com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.camera.CameraSIPViewBuilder;

import java.util.ArrayList;

public abstract class AbstractCameraFragment extends AbstractDeviceFragment {

	/**
	 * Created empty in onCreate; the null checks in the bulk methods cover calls made before that.
	 */
	public ArrayList<CameraCellView> cameraViews;
	public int paginationSize;
	public boolean shouldPlayAfterCreate = false;

	public AbstractCameraFragment() { }

	public AbstractCameraFragment(ArrayList<DataObject> dataObjectList) {
		super(dataObjectList);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cameraViews = new ArrayList<CameraCellView>();
	}
	
	@Override
	public View buildCell(LayoutInflater inflater, ViewStub viewStub, ModelViewBuilder viewBuilder, boolean play) {
		
		CameraCellView view = null;
		// A non-null builder must be a CameraSIPViewBuilder or the cast throws; a null builder
		// records nothing and returns null.
		if(viewBuilder != null) {
			view = ((CameraSIPViewBuilder) viewBuilder).prepareCameraGridView(inflater, viewStub, play);
			cameraViews.add(view);
		}
		return view;
	}

	public void pauseAll() {
		if (cameraViews != null) {
			for (CameraCellView camera : cameraViews)
				camera.getCameraView().pausePlayback();
		}
	}

	public void resumeAll() {
		if (cameraViews != null) {
			for (CameraCellView camera : cameraViews)
				camera.getCameraView().resumePlayback();
		}
	}

	public void destroyAll() {
		if (cameraViews != null) {
			for (CameraCellView camera : cameraViews)
				camera.getCameraView().destroy();
		}
	}

	/**
	 * Pauses every stream when a detail opens; playback comes back through onResume or resumeAll.
	 */
	public void onDetailSelected() {
		pauseAll();
	}

	@Override
	public void onPause() {
		super.onPause();
		pauseAll();
	}

	@Override
	public void onResume() {
		super.onResume();
		resumeAll();
	}

	@Override
	public void onStop() {
		super.onStop();
		// destroyAll runs from onDestroyView, onDestroy and onDetach without clearing the
		// list. The same cells therefore get destroy() more than once.
		pauseAll();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyAll();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		destroyAll();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		destroyAll();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void setShouldPlayAfterCreate(boolean shouldPlayAfterCreate) {
		this.shouldPlayAfterCreate = shouldPlayAfterCreate;
	}
	
}
