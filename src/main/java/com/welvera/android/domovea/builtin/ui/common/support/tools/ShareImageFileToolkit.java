/*
 * Builds a chooser intent for sharing several images. Each file is first copied into the
 * MediaStore, and the resulting content URIs are sent with read permission granted.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ShareImageFileToolkit {

	private static final String TAG = ShareImageFileToolkit.class.getSimpleName();
	
	// Can't be instantiated
	private ShareImageFileToolkit() {
	}

	public static Intent createShareImageFileIntent(ContentResolver contentResolver, String chooserText, String title, List<Uri> imageUriList) {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);

		final ArrayList<Uri> uriList = new ArrayList<Uri>();
		String imageInMediaStorePath;
		
		for (Uri imageUri : imageUriList) {
			try {
				// Inserts the file at the URI's path into the image store; any failure, including
				// a null result that Uri.parse rejects, is logged and that image is skipped.
				imageInMediaStorePath = MediaStore.Images.Media.insertImage(contentResolver, imageUri.getPath(), null, null);
				uriList.add(Uri.parse(imageInMediaStorePath));
			} catch (Exception e) {
				Log.e(TAG, "can't share image : " + imageUri.toString(), e);
			}
		}

		sendIntent.setType("image/*");
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

		// The chooser is still created when every insertion failed, with an empty stream list.
		return Intent.createChooser(sendIntent, chooserText);

	}

}
