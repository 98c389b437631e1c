/*
 * Shows a green or red availability icon for each server in an ImageView, checking availability in
 * the background through a CheckServerAvailabilityAction. Results are cached by the server's
 * friendly name, so a later displayState call for the same name uses the cache and starts no
 * check. A session counter lets clear() empty the cache and makes every task created before it
 * ignore its result. Each ImageView carries the server name as its tag, so a finished task can
 * tell whether the view now shows another server.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection.tools.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.ui.common.support.tools.task.CompatibilityAsyncTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncStateDisplayer {

	private static final String TAG = AsyncStateDisplayer.class.getSimpleName();

	/**
	 * Pairs the server to check with the cache key, its friendly name, captured when the task was
	 * created.
	 */
	private static class ServerRef {
		public final Server server;
		public final String imageTag;

		public ServerRef(Server server, String imageTag) {
			this.server = server;
			this.imageTag = imageTag;
		}
	}

	/**
	 * Both icons are decoded once in the constructor and shared by every view this displayer
	 * updates.
	 */
	private final Bitmap greenBitmap;
	private final Bitmap redBitmap;
	private final CheckServerAvailabilityAction checkServerAvailabilityAction;
	private final ExecutorService executorService;
	/**
	 * Maps a friendly name to its last known availability; a missing key means not yet checked in
	 * the current session. Servers with the same friendly name share one entry.
	 */
	private final ConcurrentHashMap<String, Boolean> tagStateCacheMap = new ConcurrentHashMap<String, Boolean>();
	/**
	 * Incremented by clear(); each task records the value when it is created and acts only while
	 * the value still matches.
	 */
	private final AtomicInteger currentSessionId = new AtomicInteger(0);
	private final Handler handler = new Handler();

	public AsyncStateDisplayer(Context ctx, CheckServerAvailabilityAction checkServerAvailabilityAction) {
		this.checkServerAvailabilityAction = checkServerAvailabilityAction;
		// A single worker thread, so checks handed to this executor cannot overlap.
		executorService = Executors.newSingleThreadExecutor();
		greenBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.stateindication_state_conngreen);
		redBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.stateindication_state_connred);
	}

	/**
	 * Tags the view and marks it unavailable, then either shows the cached state at once or shows
	 * the refreshing animation and starts a check. Example: if displayState is called again for
	 * the same server after the first check stored a result, the cache is hit and no task is
	 * created.
	 */
	public void displayState(Server server, ImageView imageView) {
		// setup imageview
		final String tag = server.friendlyName;
		imageView.setTag(tag);
		// Stays false until setImageView records a real result, so anything reading this tag
		// treats a pending check as unavailable.
		imageView.setTag(R.id.server_availability, new Boolean(false));
		final Boolean cachedServerAvailabilityValue = tagStateCacheMap.get(tag);
		if (cachedServerAvailabilityValue != null) {
			// set cached status
			setImageView(imageView, cachedServerAvailabilityValue);
		} else {
			// cancel any previous waiting/running task
			cancelPotentialWork(imageView);
			// set refreshing status
			imageView.setImageResource(R.drawable.stateindication_o_energystate_refreshing);
			// The cast assumes the refreshing resource is an animation drawable. Starting it is
			// posted to the handler, so it runs after this call returns.
			final AnimationDrawable refreshingAnimation = (AnimationDrawable) imageView.getDrawable();
			handler.post(new Runnable() {

				@Override
				public void run() {
					refreshingAnimation.start();
				}
			});
			// add tag
			CheckAvailabilityWorkerTask task = new CheckAvailabilityWorkerTask(new ServerRef(server, tag),
					currentSessionId.get(), imageView);
			// Only a weak reference is stored, so the view does not keep the task alive;
			// cancelPotentialWork reads it back on the next uncached call for this view.
			imageView.setTag(R.id.server_availability_worker, new WeakReference<CheckAvailabilityWorkerTask>(task));
			// launch worker
			task.executeOnExecutor(executorService);
		}
	}

	/**
	 * Starts a new session. Tasks still waiting or running skip both caching and display, and the
	 * next displayState call for any server checks it again.
	 */
	public void clear() {
		currentSessionId.incrementAndGet();
		tagStateCacheMap.clear();
	}

	/**
	 * Asks the task last attached to this view, if it is still reachable, to cancel.
	 */
	private void cancelPotentialWork(ImageView imageView) {
		Object workerTag = imageView.getTag(R.id.server_availability_worker);
		if ((workerTag != null) && (workerTag instanceof WeakReference)) {
			@SuppressWarnings("unchecked")
			CheckAvailabilityWorkerTask checkAvailabilityAction = ((WeakReference<CheckAvailabilityWorkerTask>) workerTag)
					.get();
			if (checkAvailabilityAction != null) {
				checkAvailabilityAction.cancel(true);
			}
		}
	}

	private class CheckAvailabilityWorkerTask extends CompatibilityAsyncTask<Object, Void> {

		private final ServerRef serverToCheck;
		private final int sessionId;
		// image tag is included to check if ImageView is recycled
		private final WeakReference<ImageView> imageViewReference;

		public CheckAvailabilityWorkerTask(ServerRef serverToCheck, int sessionId, ImageView imageView) {
			this.serverToCheck = serverToCheck;
			this.sessionId = sessionId;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * Reads the cache again because an earlier task for the same name may already have stored
		 * a result. A null from the action or an exception leaves the cache unchanged, and the
		 * view keeps its refreshing icon. The result is stored only if clear() has not run during
		 * the check.
		 */
		@Override
		protected Void doInBackground(Object... params) {
			try {
				if (sessionId == currentSessionId.get()) {
					Boolean isServerAvailable = tagStateCacheMap.get(serverToCheck.imageTag);
					if (isServerAvailable == null) {
						Log.i(TAG, "Check server availability : " + serverToCheck.imageTag);
						isServerAvailable = checkServerAvailabilityAction.run(serverToCheck.server);
						if ((isServerAvailable != null) && (sessionId == currentSessionId.get())) {
							tagStateCacheMap.put(serverToCheck.imageTag, isServerAvailable);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Error while checking server availability", e);
			}
			return null;
		}

		/**
		 * Updates the view only if the session is unchanged, a result is cached, the view still
		 * exists and its tag still names this server. Otherwise a recycled view that now shows
		 * another server is left alone.
		 */
		@Override
		protected void onPostExecute(Void unused) {
			if (sessionId == currentSessionId.get()) {
				Boolean isServerAvailable = tagStateCacheMap.get(serverToCheck.imageTag);
				if (isServerAvailable != null) {
					ImageView imageView = imageViewReference.get();
					String currentTag = null;
					if (imageView != null) {
						currentTag = (String) imageView.getTag();
					}
					if (currentTag != null) {
						if (currentTag.equals(serverToCheck.imageTag)) {
							// set status
							setImageView(imageView, isServerAvailable);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the green icon when the server is available and the red one otherwise, then records
	 * the result in the view's availability tag.
	 */
	private void setImageView(ImageView imageView, boolean isServerAvailable) {
		imageView.clearAnimation();
		imageView.setImageBitmap(isServerAvailable ? greenBitmap : redBitmap);
		imageView.setTag(R.id.server_availability, new Boolean(isServerAvailable));
	}
}
