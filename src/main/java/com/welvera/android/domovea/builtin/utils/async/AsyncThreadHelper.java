package com.welvera.android.domovea.builtin.utils.async;

import android.util.Log;

/**
 * Utility holder for fire-and-forget background work; it has only static members.
 */
public final class AsyncThreadHelper
{
	/** The class TAG initialize with class name */
	private static final String TAG = AsyncThreadHelper.class.getSimpleName();

	/** So the class cannot be instantiated */
	private AsyncThreadHelper()
	{

	}

	/**
	 * Starts a new thread on every call and returns at once; any Throwable from the runnable is
	 * logged and never reaches the caller.
	 */
	public static void launch(final Runnable userRunnable)
	{
		final Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Catch all unexpected errors and log them
				try
				{
					userRunnable.run();
				}
				catch (final Throwable error)
				{
					Log.e(TAG, "Unexpected error occurred while launching asynchronous thread[" + TAG + "]. Cause: " + error, error);
				}
			}
		});
		thread.start();
	}
}
