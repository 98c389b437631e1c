/*
 * Tracks attached fragments through weak references and calls the manager-ready hooks of those
 * that are a BindedDomoveaFragment. Each attached fragment goes into two lists: a first-bind list,
 * from which a fragment is removed once doBindManager has run for it, and a restart list, which is
 * never pruned. Neither notify method does anything until setOnManagerReadyDone has been called.
 */
package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OnManagerReadyFragmentDispatcher {

	private final List<WeakReference<Fragment>> fragmentListToNotify = new ArrayList<WeakReference<Fragment>>();
	private final List<WeakReference<Fragment>> fragmentListToNotifyOnRestart = new ArrayList<WeakReference<Fragment>>();

	private boolean onManagerReadyDone = false;

	public void setOnManagerReadyDone() {
		onManagerReadyDone = true;
	}

	public void onAttachFragment(Fragment fragment) {
		WeakReference<Fragment> fragmentWeakRef = new WeakReference<Fragment>(fragment);
		fragmentListToNotify.add(fragmentWeakRef);
		fragmentListToNotifyOnRestart.add(fragmentWeakRef);
	}

	public void notifyRemainingFragmentsIfNeeded() {
		if (onManagerReadyDone) {
			List<Fragment> fragmentList = getFragmentsToNotify(fragmentListToNotify);
			for (Fragment fragment : fragmentList) {
				if (fragment instanceof BindedDomoveaFragment) {
					((BindedDomoveaFragment) fragment).doBindManager();
				}
			}
			// Only the fragments just notified are removed, so fragments not yet added stay queued
			// for a later call.
			clearFragments(fragmentList);
		}
	}

	public void notifyFragmentsForRestart() {
		if (onManagerReadyDone) {
			List<Fragment> fragmentList = getFragmentsToNotify(fragmentListToNotifyOnRestart);
			for (Fragment fragment : fragmentList) {
				if (fragment instanceof BindedDomoveaFragment) {
					((BindedDomoveaFragment) fragment).doOnRestartAndManagerReady();
				}
			}
		}
	}

	private static List<Fragment> getFragmentsToNotify(List<WeakReference<Fragment>> fragmentWeakRefList) {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		for (WeakReference<Fragment> ref : fragmentWeakRefList) {
			Fragment f = ref.get();
			// Cleared references and fragments not currently added are skipped but left in the
			// list.
			if (f != null && f.isAdded()) {
				fragmentList.add(f);
			}
		}
		return fragmentList;
	}

	private void clearFragments(List<Fragment> fragmentList) {
		Iterator<WeakReference<Fragment>> iterator = fragmentListToNotify.iterator();
		while (iterator.hasNext()) {
			Fragment f = iterator.next().get();
			// Cleared references stay in the first-bind list, since a null fragment never matches.
			if (f != null && fragmentList.contains(f)) {
				iterator.remove();
			}
		}
	}
}
