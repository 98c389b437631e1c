/*
 * One page of the archive pop-up: it shows an archive at the standard image size, opens it full
 * screen and asks the host activity to delete it. After a delete, the archive is dropped from the
 * owning pop-up's list. ArchiveDetailPopupFragment sets that pop-up through setPopupFragment when
 * it creates the page.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.camera.activity.CameraArchiveFullScreenActivity;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.CameraArchivesCommandCallback;
import com.welvera.android.domovea.builtin.ui.common.support.tools.IntentHelper;

public class ArchiveDetailFragment extends AbstractArchiveDetailFragment {

	private ArchiveDetailPopupFragment popupFragment;

	public ArchiveDetailFragment() { }

	public ArchiveDetailFragment(String cameraName, Archive archive) {
		super(cameraName, archive);
	}

	@Override
	public int archivePixelSize() {
		return getResources().getDimensionPixelSize(R.dimen.builtin_camera_archive_image_size);
	}

	/**
	 * Stores the archive and name under exactly the keys the base refresh requires.
	 */
	public static ArchiveDetailFragment newInstance(Archive archive, String cameraName) {
		final ArchiveDetailFragment fragment = new ArchiveDetailFragment();
		final Bundle args = new Bundle();

		args.putParcelable("Archive", archive);
		args.putString("CameraName", cameraName);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.builtin_camera_cameraarchives_detail;
	}

	@Override
	public void fullScreenAction() {
		IntentHelper intentHelper = new IntentHelper(ctx, "");
		intentHelper.goToActivity(CameraArchiveFullScreenActivity.class, new IntentHelper.IntentPutExtra() {

			@Override
			public void putExtra(Intent intent) {
					// The full-screen activity takes its name from the archive's resource info,
					// not from the cameraName argument.
					intent.putExtra("Archive", archive);
					intent.putExtra("CameraName", archive.resourceInfo.ResourceName);
			}

		});
	}

	public void setPopupFragment(ArchiveDetailPopupFragment popupFragment) {
		this.popupFragment = popupFragment;
	}

	/**
	 * The host activity must implement CameraArchivesCommandCallback. It receives the current
	 * confirmation setting and a runnable that drops the archive from the pop-up list, which needs
	 * popupFragment to be set.
	 */
	@Override
	public void deleteAction() {
		((CameraArchivesCommandCallback) getActivity())
				.onDeleteButtonClicked(archive, manager.getBusinessService(SettingsService.class).isConfirmationEnabled(), new Runnable() {
					@Override
					public void run() {
						popupFragment.removeArchiveFromList(archive);
					}
				});
	}
}
