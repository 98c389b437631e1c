/*
 * A pop-up pager over a list of archives that keeps up with deletions. Each page is an
 * ArchiveDetailFragment linked back to this pop-up. The pop-up listens to the resource service for
 * deleted archives from the time the manager is ready, or restarted, until onStop. Removing an
 * archive, whether from a page's delete or from the service, refreshes the pager, and the pop-up
 * dismisses itself once the list is empty.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welvera.android.domovea.builtin.bo.Archive;
import com.welvera.android.domovea.builtin.services.resource.ResourceService;
import com.welvera.android.domovea.builtin.services.resource.ResourceServiceImpl;
import com.welvera.android.domovea.builtin.services.resource.UIArchiveListener;
import com.welvera.android.domovea.builtin.ui.builtin.devices.fragment.DetailPopupFragment;

import java.util.ArrayList;
import java.util.List;

public class ArchiveDetailPopupFragment extends DetailPopupFragment<Archive> implements UIArchiveListener {

	@Override
	protected Fragment getPageFragment(int i) {
		ArchiveDetailFragment fragment = ArchiveDetailFragment.newInstance(objectList.get(i), objectList.get(i).resourceInfo.ResourceName);
		fragment.setPopupFragment(this);
		return fragment;
	}

	public static ArchiveDetailPopupFragment newInstance(List<Archive> archiveList, Archive archive) {
		ArchiveDetailPopupFragment detailPopupFragment = new ArchiveDetailPopupFragment();
		Bundle args = new Bundle();
		args.putParcelable("DataObject", archive);
		// The list is copied, so later removals here leave the caller's list unchanged.
		args.putParcelableArrayList("DataObjectList", new ArrayList<Archive>(archiveList));
		detailPopupFragment.setArguments(args);
		return detailPopupFragment;
	}

	@Override
	protected void onManagerReady() {
		super.onManagerReady();
		ResourceServiceImpl resourceService = (ResourceServiceImpl) manager.getBusinessService(ResourceService.class);
		resourceService.addArchiveListener(this);
	}

	@Override
	protected void onRestartAndManagerReady() {
		super.onRestartAndManagerReady();
		ResourceServiceImpl resourceService = (ResourceServiceImpl) manager.getBusinessService(ResourceService.class);
		resourceService.addArchiveListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		ResourceServiceImpl resourceService = (ResourceServiceImpl) manager.getBusinessService(ResourceService.class);
		resourceService.removeArchiveListener(this);
	}

	private void refresh() {
		// Keeps the page in range after a removal. With three archives and the last page (index 2)
		// showing, a removal leaves size 2, so the pager moves to index 1; otherwise the index
		// stays and the next archive slides into place.
		int position = viewPager.getCurrentItem() >= objectList.size()
				? viewPager.getCurrentItem() - 1
				: viewPager.getCurrentItem();

		viewPager.getAdapter().notifyDataSetChanged();
		// Setting the same adapter again makes the pager drop and rebuild its pages.
		viewPager.setAdapter(viewPager.getAdapter());
		viewPager.setCurrentItem(position);
		viewPagerIndicator.setCurrentItem(position);
	}

	public void removeArchiveFromList(Archive archive) {
		// Removes the first element equal to the archive; if none matches, the list is unchanged
		// but the pager still refreshes.
		objectList.remove(archive);
		if (objectList.size() > 0)
			refresh();
		else
			dismiss();
	}

	public void setArchives(List<Archive> archives) {
		this.objectList = archives;
		refresh();
	}

	@Override
	public List<String> getCameraURNList() {
		// One URN per archive, in list order, with duplicates kept.
		List<String> cameraUrns = new ArrayList<String>();
		for (Archive archive : objectList)
			cameraUrns.add(archive.cameraURN);
		return cameraUrns;
	}

	@Override
	public void fireArchiveAdded(Archive archive) {
	}

	@Override
	public void fireArchiveDeleted(final Archive archive) {
		// The removal runs on the UI thread because it changes the pager and may dismiss the
		// dialog.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeArchiveFromList(archive);
			}
		});
	}
}
