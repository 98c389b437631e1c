/*
 * Shows one archive full screen. onCreate reads the Archive and CameraName extras and adds a
 * detail fragment to the container only on first creation; after recreation it looks up the
 * fragment the fragment manager restored. The resource service is fetched once the manager is
 * ready. deleteArchive hands the archive, that service and the confirmation setting to the helper,
 * together with a runnable that finishes the activity.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.ResourceServiceImpl;
import com.welvera.android.domovea.builtin.services.settings.SettingsService;
import com.welvera.android.domovea.builtin.ui.builtin.camera.fragment.ArchiveFullScreenDetailFragment;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.CameraArchiveHelper;
import com.welvera.android.domovea.builtin.ui.common.support.activity.BindedAndConnectedDomoveaActivity;

/**
 * Fullscreen display of Camera archive detail. Will display {@link Archive} received in the "Archive" extra and
 * the camera name received in the "CameraName" extra
 * @see ResourceService
 * @see ArchiveFullScreenDetailFragment
 * @see Archive
 */
public class CameraArchiveFullScreenActivity extends BindedAndConnectedDomoveaActivity {

	private ResourceServiceImpl resourceService;
	private CameraArchiveHelper helper;
    private ArchiveFullScreenDetailFragment archiveFragment;

    /**
     * {@inheritDoc}
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.builtin_camera_archive_fullscreen_activity);
		// Look at extra intent
		Intent intent = getIntent();
        Archive archive = intent.getParcelableExtra("Archive");
        String cameraName = intent.getStringExtra("CameraName");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adding the fragment only when there is no saved state avoids placing a second fragment
        // on top of the one the fragment manager restores.
        if (savedInstanceState == null) {
            archiveFragment = ArchiveFullScreenDetailFragment.newInstance(archive, cameraName);
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.add(R.id.FragmentContainer, archiveFragment);
            trans.commit();
        } else {
            archiveFragment = (ArchiveFullScreenDetailFragment) fragmentManager.findFragmentById(R.id.FragmentContainer);
        }
        helper = new CameraArchiveHelper();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		// resourceService stays null until this callback runs, and deleteArchive passes it
		// straight to the helper.
		resourceService = (ResourceServiceImpl) manager.getBusinessService(ResourceService.class);
    }

    /**
     * Delete the given {@link Archive}
     *
     * @param archive archive to be deleted
     */
    public void deleteArchive(Archive archive) {
        SettingsService settingsService = manager.getBusinessService(SettingsService.class);
        // The helper is given the user's confirmation setting and a runnable that closes this
        // screen, so the activity finishes whenever the helper calls it.
        helper.deleteArchive(this,resourceService, archive, settingsService.isConfirmationEnabled(),new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
