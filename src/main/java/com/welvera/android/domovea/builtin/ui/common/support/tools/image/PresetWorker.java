/*
 * Contract for loading a preset icon at a given target size into an ImageView, plus cache and
 * early-exit controls.
 */
package com.welvera.android.domovea.builtin.ui.common.support.tools.image;

import android.widget.ImageView;

public interface PresetWorker {

	void loadPreset(PresetWorkerImpl.PresetAndTarget presetAndTarget, ImageView imageView);

	void setImageCache(ImageCache cacheCallback);

	void setExitTasksEarly(boolean exitTasksEarly);
	
}
