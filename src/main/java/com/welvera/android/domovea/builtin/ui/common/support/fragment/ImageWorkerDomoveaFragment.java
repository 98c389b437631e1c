/*
 * Sets up and tears down the image-loading workers that subclasses use. onCreate builds a
 * single-thread executor and the in-app bitmap worker. beforeOnManagerReady needs the manager's
 * services, and there the camera, resource, archive and preset workers are built on one shared
 * pool of four threads; the camera, archive and preset workers are also handed the inMemoryCache
 * field. onStop and onDestroy set each built worker to exit tasks early, the restart hook clears
 * that flag again, and onDestroy shuts down both executors.
 */
package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import android.os.Bundle;

import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.services.connection.ConnectionService;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.status.StatusService;
import com.welvera.android.domovea.builtin.ui.common.support.tools.ResourceIdByNameResolver;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.CameraWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.DomoveaResourceWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ImageCache;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.InAppBitmapWorkerImpl;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.PresetWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.PresetWorkerImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageWorkerDomoveaFragment extends BindedDomoveaFragment {

	private static final String DOMOVEA_RESOURCE_CACHE_NAME = "RESOURCE_BITMAP";
	private static final String IN_MEMORY_CACHE_NAME = "IN_MEMORY_BITMAP";

	protected DomoveaResourceWorker resourceWorker;
	protected ArchivesWorker archivesWorker;
	protected CameraWorker cameraWorker;
	protected PresetWorker presetWorker;

	protected InAppBitmapWorker imageWorker;
	protected ResourceIdByNameResolver resourceIdByNameResolver;
	protected ImageCache inMemoryCache;

	/**
	 * Runs imageWorker's tasks on one thread; created in onCreate and shut down in onDestroy.
	 */
	private ExecutorService imageExecutorService;
	/**
	 * Shared by the camera, resource, archive and preset workers; created on the first
	 * beforeOnManagerReady call and kept across later calls.
	 */
	private ExecutorService workerExecutorService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		resourceIdByNameResolver = new ResourceIdByNameResolver(ctx);

		// Created in onCreate, so onDestroy can use it and imageWorker without a null check;
		// neither is rebuilt when the manager becomes ready again.
		imageExecutorService = Executors.newSingleThreadExecutor();
		imageWorker = new InAppBitmapWorkerImpl(ctx, imageExecutorService);
	}

	@Override
	protected void beforeOnManagerReady() {
		// Each call builds fresh camera, resource, archive and preset workers, replacing any built
		// by an earlier call.
		ResourceService resourceService = manager.getBusinessService(ResourceService.class);
		ConnectionService connectionService = manager.getBusinessService(ConnectionService.class);
		StatusService statusService = manager.getBusinessService(StatusService.class);
		Server currentServer = connectionService.getCurrentServer();

		// When no current server is known, the workers are built with an empty string in place of
		// a URN.
		String serverUrn = "";
		if(currentServer != null) {
			serverUrn = currentServer.serverUrn;
		}

		// The null check keeps one pool across repeated calls, so a second manager-ready pass
		// reuses the same four threads instead of creating another pool.
		if (workerExecutorService == null) {
			workerExecutorService = Executors.newFixedThreadPool(4);
		}
		cameraWorker = new CameraWorkerImpl(ctx, workerExecutorService, resourceService, getResources(), statusService);
		cameraWorker.setImageCache(inMemoryCache);

		// Unlike the other three workers, the resource worker is given no image cache.
		resourceWorker = new DomoveaResourceWorkerImpl(ctx, workerExecutorService, resourceService, serverUrn);

		// add to the inMemoryCache
		archivesWorker = new ArchivesWorkerImpl(ctx, workerExecutorService, resourceService, serverUrn);
		archivesWorker.setImageCache(inMemoryCache);
		// add to the inMemoryCache
		presetWorker = new PresetWorkerImpl(ctx, workerExecutorService, resourceService, serverUrn);
		presetWorker.setImageCache(inMemoryCache);
	}

	@Override
	protected void beforeOnRestartAndManagerReady() {
		// Clears the early-exit flag that onStop set; the null checks skip workers that
		// beforeOnManagerReady has not built yet.
		super.beforeOnRestartAndManagerReady();
		if (resourceWorker != null) {
			resourceWorker.setExitTasksEarly(false);
		}
		if (cameraWorker != null) {
			cameraWorker.setExitTasksEarly(false);
		}
		if (archivesWorker != null) {
			archivesWorker.setExitTasksEarly(false);
		}
		if (presetWorker != null) {
			presetWorker.setExitTasksEarly(false);
		}
	}

	@Override
	public void onStop() {
		// Null checks cover a stop that comes before the workers are built; imageWorker is not
		// flagged here, only in onDestroy.
		if (resourceWorker != null) {
			resourceWorker.setExitTasksEarly(true);
		}
		if (cameraWorker != null) {
			cameraWorker.setExitTasksEarly(true);
		}
		if (archivesWorker != null) {
			archivesWorker.setExitTasksEarly(true);
		}
		if (presetWorker != null) {
			presetWorker.setExitTasksEarly(true);
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (resourceWorker != null) {
			resourceWorker.setExitTasksEarly(true);
		}
		if (cameraWorker != null) {
			cameraWorker.setExitTasksEarly(true);
		}
		if (archivesWorker != null) {
			archivesWorker.setExitTasksEarly(true);
		}
		if (presetWorker != null) {
		    presetWorker.setExitTasksEarly(true);
		}

		imageWorker.setExitTasksEarly(true);
		// shutdown lets already queued tasks finish but accepts no new ones; the worker pool
		// exists only once the manager has been ready, hence its null check.
		imageExecutorService.shutdown();
		if (workerExecutorService != null) {
			workerExecutorService.shutdown();
		}

		super.onDestroy();
	}

}
