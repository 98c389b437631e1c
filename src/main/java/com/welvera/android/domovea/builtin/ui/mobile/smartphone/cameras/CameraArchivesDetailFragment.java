/*
 * Shows one camera archive image with its date. newInstance packs the archive and camera into the
 * arguments; onCreate unpacks them and throws if either is missing; onActivityCreated looks up the
 * image and date views. Each time the manager becomes ready, on first start or after a restart,
 * showFreshContent asks the archive worker to load the image sized to the screen. It fills in the
 * date once the image view's size is known.
 */
package com.welvera.android.domovea.builtin.ui.mobile.smartphone.cameras;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.bo.Camera;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.ImageWorkerDomoveaFragment;
import com.welvera.android.domovea.builtin.ui.common.support.tools.CompatibilityHelper;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.FixedAspectRatioImageView;

/**
 * Fragment that displays an archive picture of a camera with its date
 * 
 */
public class CameraArchivesDetailFragment extends ImageWorkerDomoveaFragment {
	
	private Camera camera;
	private Archive archive;
	
	private FixedAspectRatioImageView image;
	private TextView date;
	
	/**
	 * Use this factory instead of the constructor: the arguments Bundle is kept by the system and
	 * read back in onCreate, also when the fragment is re-created.
	 */
	public static CameraArchivesDetailFragment newInstance(Archive archive, Camera camera) {
	    
		CameraArchivesDetailFragment fragment = new CameraArchivesDetailFragment();

		// Supply archive and camera input as arguments.
		Bundle args = new Bundle();
		args.putParcelable("Archive", archive);
		args.putParcelable("Camera", camera);
		fragment.setArguments(args);

		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle b = this.getArguments();
		if(b != null) {
		} else {
			throw new IllegalStateException("CameraArchivesDetailFragment no arguments found");
		}
		
		// Each key is checked separately so the exception names which value is absent.
		if(b.containsKey("Archive")) {
			this.archive = b.getParcelable("Archive");
		} else {
			throw new IllegalStateException("Archive is missing");
		}
		
		if(b.containsKey("Camera")) {
			this.camera = b.getParcelable("Camera");
		} else {
			throw new IllegalStateException("Camera is missing");
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent, so the view is not attached here; the fragment manager places
		// the returned view into the container.
		return inflater.inflate(R.layout.mobile_smartphone_camera_cameraarchivesdetailfragment, null);
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// showFreshContent dereferences both view fields, so they must be set before it runs.
		image = (FixedAspectRatioImageView) this.getView().findViewById(R.id.image);
		date = (TextView) this.getView().findViewById(R.id.date);
	}
    
    
   @Override
   protected void onManagerReady() {
	   showFreshContent();
   }
   
   /**
    * A restart repeats the same refresh, so the image is requested again with the current screen
    * size.
    */
   @Override
   protected void onRestartAndManagerReady() {
	   showFreshContent();
   }

   public void showFreshContent() {
	   
	   // The date is displayed once the layout size of the picture view has been determined
	   image.setOnLayoutSizeIsDeterminedListener(new FixedAspectRatioImageView.OnLayoutSizeIsDetermined() {
			@Override
			public void LayoutSizeIsDetermined() {
				// In Android's DateFormat, kk gives the hour from 1 to 24, so an archive taken at
				// midnight shows 24 rather than 00.
				date.setText(DateFormat.format("dd/MM/yy - kk:mm", archive.archiveDate));
			}
		});

		// ctx is the inherited context. The window service gives the default display, whose size
		// is read next.
		WindowManager wm = 
				(WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay();
		
		Point displaySize = new Point();
		// Fills displaySize with the display width in x and the height in y, read through the
		// compatibility helper.
		CompatibilityHelper.displayGetSize(display, displaySize);
		
		// Load the archive in picture view
		// The screen size is used to give the best archive size for local caching
		this.archivesWorker.loadArchive(
        		new ArchivesWorkerImpl.ArchiveAndTarget(archive, displaySize.x, displaySize.y), 
        		image);
   }
}
