/*
 * Shows one camera archive as a list cell: the thumbnail, date, time and camera name, plus a
 * delete area. initView inflates the cell layout into this frame and keeps references to its child
 * views. loadArchive then binds an archive to those views and installs the click handlers, so it
 * must run after construction and can run again to rebind a reused cell. A delete request goes to
 * the hosting context, and a tap on the cell runs the runnable given through setDetailRunnable.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.CameraArchiveHelper;
import com.welvera.android.domovea.builtin.ui.builtin.camera.support.CameraArchivesCommandCallback;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;

public class ArchiveCellView extends FrameLayout {

    private ImageView archiveImageView;
    private LinearLayout deleteLayout;
    private TextView archiveDate;
    private TextView archiveTime;
    private TextView cameraName;

    /**
     * Passed along with each delete request; it stays true unless changed through
     * setConfirmationEnabled.
     */
    private boolean confirmationEnabled = true;

    private Runnable detailRunnable;

    public ArchiveCellView(Context context) {
        super(context);
        initView(context, null);
    }

    public ArchiveCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ArchiveCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Every constructor calls this. The layout is inflated with this frame as parent, so its views
     * become children and findViewById can reach them.
     */
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        li.inflate(R.layout.builtin_camera_cameraarchives_item, this);

        archiveImageView = (ImageView) findViewById(R.id.archive_image);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        archiveDate = (TextView) findViewById(R.id.archive_day);
        archiveTime = (TextView) findViewById(R.id.archive_time);
        cameraName = (TextView) findViewById(R.id.archive_name);
    }

    public void loadArchive(final Archive archive, ArchivesWorker archivesWorker) {

        // The same pixel size is used for width and height, so the worker is asked for a square
        // image.
        int cameraArchiveSize = getResources().getDimensionPixelSize(R.dimen.camera_archive_size);
        archivesWorker.loadArchive(new ArchivesWorkerImpl.ArchiveAndTarget(archive, cameraArchiveSize, cameraArchiveSize), archiveImageView);

        archiveDate.setText(CameraArchiveHelper.archiveDateToString(archive.archiveDate, getResources()));
        // The time of day as hours, minutes and seconds, taken from the archive date.
        archiveTime.setText(DateFormat.format("kk:mm:ss", archive.archiveDate));
        cameraName.setText(archive.resourceInfo.ResourceName);

        deleteLayout.setOnTouchListener(new DomoTouchListener(0.97f));
        // The listener reads confirmationEnabled at click time, so a later setConfirmationEnabled
        // call takes effect without rebinding. The view's context must implement
        // CameraArchivesCommandCallback, or the cast fails.
        deleteLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CameraArchivesCommandCallback) view.getContext()).onDeleteButtonClicked(archive, confirmationEnabled, null);
            }
        });

        setOnTouchListener(new DomoTouchListener(0.97f));
        // This replaces any listener from an earlier loadArchive. detailRunnable must be set
        // before the first tap, because it is called without a null check.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                detailRunnable.run();
            }
        });
    }

    public void setDetailRunnable(Runnable detailRunnable) {
        this.detailRunnable = detailRunnable;
    }

    public void setConfirmationEnabled(boolean confirmationEnabled) {
        this.confirmationEnabled = confirmationEnabled;
    }
}
