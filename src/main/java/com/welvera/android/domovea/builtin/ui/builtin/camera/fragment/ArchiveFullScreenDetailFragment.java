/*
 * The full-screen variant of the archive detail, with the base behaviour, a larger image size and
 * its own layout. The full-screen button finishes the activity to leave full screen. Delete is
 * passed to CameraArchiveFullScreenActivity, so this fragment must be hosted by that activity.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraArchiveFullScreenActivity;

public class ArchiveFullScreenDetailFragment extends AbstractArchiveDetailFragment {

	public ArchiveFullScreenDetailFragment() { }

	public ArchiveFullScreenDetailFragment(String cameraName, Archive archive) {
		super(cameraName, archive);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int archivePixelSize() {
		return getResources().getDimensionPixelSize(R.dimen.builtin_camera_archive_image_size_fullscreen);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.builtin_camera_cameraarchives_fullscreen_detail;
	}

	@Override
	public void fullScreenAction() {
		getActivity().finish();
	}

	@Override
	public void deleteAction() {
		((CameraArchiveFullScreenActivity)getActivity()).deleteArchive(archive);
	}

	/**
	 * Uses the argument keys that the base refresh requires.
	 */
	public static ArchiveFullScreenDetailFragment newInstance(Archive archive, String cameraName) {
		final ArchiveFullScreenDetailFragment fragment = new ArchiveFullScreenDetailFragment();
		final Bundle args = new Bundle();

		args.putParcelable("Archive", archive);
		args.putString("CameraName", cameraName);

		fragment.setArguments(args);
		return fragment;
	}
}
