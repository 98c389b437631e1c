/*
 * Backs a view of camera archives and handles taps on its cells in one of two modes. In show mode
 * a tap hands the whole list and the tapped position to the ArchiveAction. In edit mode it toggles
 * the archive's id in a selection list, redraws that cell with or without the selected overlay,
 * and notifies the SelectionChangedListener. Selection is kept by archiveId rather than position,
 * so it can be saved and restored as an id list and is not cleared when the archive list is
 * replaced.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.cameras;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.ui.common.cameras.tools.ArchiveAction;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorker;
import com.welvera.android.domovea.builtin.ui.common.support.tools.image.ArchivesWorkerImpl;
import com.welvera.android.domovea.builtin.ui.mobile.common.support.view.FixedAspectRatioFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ArchivesAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	public final static int SHOW_MODE = 0;
	public final static int EDIT_MODE = 1;

	/**
	 * Chooses the branch in onItemClick; any value other than the two constants makes a tap throw.
	 */
	private int mode = SHOW_MODE;
	private SelectionChangedListener selectionChangedListener;

	/**
	 * Ids of selected archives; getSelectedArchiveIdList hands out this same list.
	 */
	private final List<String> selectedArchiveIdList;
	private List<Archive> archiveList;
	private final ArchivesWorker archivesWorker;
	private final ArchiveAction archiveAction;

	/**
	 * 
	 * @param context
	 * @param archivesWorker
	 * @param archiveAction to be run on click if mode is shown
	 * @param selectionChangedListener
	 */
	public ArchivesAdapter(Context context, ArchivesWorker archivesWorker, ArchiveAction archiveAction, SelectionChangedListener selectionChangedListener) {
		super(context);
		this.selectionChangedListener = selectionChangedListener;
		this.archiveList = new ArrayList<Archive>();
		this.selectedArchiveIdList = new ArrayList<String>();
		this.archivesWorker = archivesWorker;
		this.archiveAction=archiveAction;
	}

	/**
	 * Keeps the selection; ids missing from the new list stay selected but are dropped by
	 * getSelectedArchiveList.
	 */
	public void setArchiveList(List<Archive> archiveList) {
		this.archiveList = archiveList;
		notifyDataSetChanged();
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Any mode other than edit empties the selection and redraws to remove overlays; entering
		// edit mode keeps the selection and does not redraw.
		if (mode != EDIT_MODE) {
			selectedArchiveIdList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return archiveList.size();
	}

	@Override
	public Object getItem(int position) {
		return archiveList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the numeric id field, while selection is keyed by archiveId.
		return archiveList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchiveViewHolder archiveHolder;
		View resultView;

		// A new cell caches its child views in a holder stored as the tag; a recycled cell reuses
		// that holder and skips the lookups.
		if (convertView == null) {
			archiveHolder = new ArchiveViewHolder();
			resultView = inflater.inflate(R.layout.mobile_common_camera_cameraarchives_item, null);

			archiveHolder.layout = (FixedAspectRatioFrameLayout) resultView.findViewById(R.id.layout);
			archiveHolder.image = (ImageView) resultView.findViewById(R.id.image);
			archiveHolder.selected = (ImageView) resultView.findViewById(R.id.selected_image_filter);
			archiveHolder.archiveDate = (TextView) resultView.findViewById(R.id.archive_date);

			resultView.setTag(archiveHolder);
		} else {
			resultView = convertView;
			archiveHolder = (ArchiveViewHolder) convertView.getTag();
		}

		Archive archive = archiveList.get(position);

		// The same dimension is passed for width and height, so the thumbnail is requested for a
		// square target.
		int cameraArchiveSize = resultView.getResources().getDimensionPixelSize(R.dimen.camera_archive_size);
		archivesWorker.loadArchive(new ArchivesWorkerImpl.ArchiveAndTarget(archive, cameraArchiveSize, cameraArchiveSize), archiveHolder.image);

		// Resource 0 clears an overlay left over from a recycled cell.
		if (selectedArchiveIdList.contains(archive.archiveId)) {
			archiveHolder.selected.setImageResource(R.drawable.camera_archives_selected);
		} else {
			archiveHolder.selected.setImageResource(0);
		}

		// The date view is optional in the layout; kk prints hours 01 to 24, so midnight shows as
		// 24:00.
		if (archiveHolder.archiveDate != null)
			archiveHolder.archiveDate.setText(DateFormat.format("dd/MM/yy - kk:mm", archive.archiveDate));

		return resultView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (mode) {
		case SHOW_MODE:
			archiveAction.run(archiveList,position);
			break;
		case EDIT_MODE:
			String archiveId = archiveList.get(position).archiveId;
			if (selectedArchiveIdList.contains(archiveId)) {
				selectedArchiveIdList.remove(archiveId);
			} else {
				selectedArchiveIdList.add(archiveId);
			}
			// Rebinds only the tapped cell to update its overlay, without notifyDataSetChanged.
			getView(position, view, parent);
			selectionChangedListener.onSelectionChanged();
			break;
		default:
			throw new IllegalStateException("Mode not implemented : " + mode);
		}
	}

	/* ---------------------------------------------------------- */
	/* ------------------------ SAVE/RESTORE -------------------- */
	/* ---------------------------------------------------------- */

	public List<Archive> getSelectedArchiveList() {
		// Result follows archive list order, not the order in which items were selected.
		List<Archive> selectedArchiveList = new ArrayList<Archive>();
		for (Archive archive : archiveList) {
			if (selectedArchiveIdList.contains(archive.archiveId))
				selectedArchiveList.add(archive);
		}
		return selectedArchiveList;
	}

	public List<String> getSelectedArchiveIdList() {
		return selectedArchiveIdList;
	}

	/**
	 * Replaces the selection and notifies the listener but does not redraw cells.
	 */
	public void restoreSelectedArchiveIdList(List<String> selectedItemsPosition) {
		selectedArchiveIdList.clear();
		selectedArchiveIdList.addAll(selectedItemsPosition);
		selectionChangedListener.onSelectionChanged();
	}

	/**
	 * Redraws all cells but does not notify the SelectionChangedListener.
	 */
	public void selectAll() {
		selectedArchiveIdList.clear();
		for (Archive archive : archiveList) {
			selectedArchiveIdList.add(archive.archiveId);
		}
		notifyDataSetChanged();
	}

	/**
	 * Neither redraws nor notifies the listener.
	 */
	public void removeFromSelectionList(Archive archive) {
		selectedArchiveIdList.remove(archive.archiveId);
	}

	/**
	 * Redraws but does not notify the listener.
	 */
	public void unselectAll() {
		selectedArchiveIdList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Cached in each cell's tag by getView.
	 */
	public static class ArchiveViewHolder {
		public FixedAspectRatioFrameLayout layout;
		public ImageView image;
		public ImageView selected;
		public TextView archiveDate;
	}
}
