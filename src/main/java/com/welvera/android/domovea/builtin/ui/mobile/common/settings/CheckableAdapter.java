package com.welvera.android.domovea.builtin.ui.mobile.common.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.List;

/**
 * CheckableAdapter.<br/>
 * Adapte les listes si on peut cocher des cases. <br/>
 * Gére du côté interface, la coche des cases. A vous de mettre à jour la base
 * de données ensuite.
 */
public class CheckableAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener {

	/**
	 * checkableViewModelList.
	 */
	private final List<CheckableViewModel> checkableViewModelList;

	/**
	 * multiSelection.
	 */
	private final boolean multiSelection;

	/**
	 * Au moins une est toujours cochée.
	 */
	private final boolean atLeastOneChecked;

	/**
	 * CheckableViewModel.
	 */
	public static class CheckableViewModel {

		/**
		 * id.
		 */
		public int id;

		/**
		 * displayName.
		 */
		public String displayName;

		/**
		 * isChecked.
		 */
		public boolean isChecked;

		/**
		 * Constructeur.
		 * @param id
		 *            id
		 * @param displayName
		 *            displayName
		 * @param isChecked
		 *            isChecked
		 */
		public CheckableViewModel(int id, String displayName, boolean isChecked) {
			this.id = id;
			this.displayName = displayName;
			this.isChecked = isChecked;
		}
	}

	/**
	 * Affichage de chaque ligne.
	 */
	public static class CheckableViewHolder {

		/**
		 * displayName.
		 */
		public TextView displayName;

		/**
		 * checkImage.
		 */
		public ImageView checkImage;
	}

	/**
	 * Constructeur.
	 * @param context
	 *            context pour l'inflater
	 * @param checkableViewModelList
	 *            checkableViewModelList
	 * @param multiSelection
	 *            multiSelection
	 * @param atLeastOneChecked
	 *            Au moins une est toujours cochée.
	 */
	public CheckableAdapter(Context context, List<CheckableViewModel> checkableViewModelList, boolean multiSelection, boolean atLeastOneChecked) {
		// The caller's list is kept by reference. Clicks flip isChecked on the same
		// CheckableViewModel objects, which is how the fragments' observers read the selection.
		super(context);
		this.checkableViewModelList = checkableViewModelList;
		this.multiSelection = multiSelection;
		this.atLeastOneChecked = atLeastOneChecked;
	}

	/**
	 * getCount.
	 * @return int
	 */
	public int getCount() {
		return checkableViewModelList.size();
	}

	/**
	 * getItem.
	 * @param position
	 *            position
	 * @return object
	 */
	public Object getItem(int position) {
		return checkableViewModelList.get(position);
	}

	/**
	 * getItemId.
	 * @param position
	 *            position
	 * @return long
	 */
	public long getItemId(int position) {
		// The row id is the model's id, not its position.
		return checkableViewModelList.get(position).id;
	}

	/**
	 * getView.
	 * @param position
	 *            position
	 * @param convertView
	 *            convertView
	 * @param parent
	 *            parent
	 * @return View
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled. The holder is built only for a fresh view, so every field must be
		// rebound below for each position.
		if (convertView == null) {
			CheckableViewHolder regularViewHolder = new CheckableViewHolder();
			convertView = inflater.inflate(R.layout.mobile_smartphone_settings_checkable_item, null);

			regularViewHolder.displayName = ((TextView) convertView.findViewById(R.id.display_name));
			regularViewHolder.checkImage = ((ImageView) convertView.findViewById(R.id.check_image));

			convertView.setTag(regularViewHolder);
		}

		CheckableViewHolder holder = ((CheckableViewHolder) convertView.getTag());
		CheckableViewModel checkableViewModel = checkableViewModelList.get(position);

		holder.displayName.setText(checkableViewModel.displayName);
		// Both branches set visibility, because a recycled row may still show the previous item's
		// check.
		if (checkableViewModel.isChecked) {
			holder.checkImage.setVisibility(View.VISIBLE);
			holder.checkImage.setImageResource(R.drawable.buttons_b_boxcheckpic);
		} else {
			holder.checkImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * onItemClick.
	 * @param adapter
	 *            adapter
	 * @param parent
	 *            parent
	 * @param position
	 *            position
	 * @param id
	 *            id
	 */
	@Override
	public void onItemClick(AdapterView< ? > adapter, View parent, int position, long id) {
		// Example with single selection and atLeastOneChecked on rows A, B, C where B is checked.
		// Clicking C checks C and clears A and B. Clicking B unchecks it, the count drops to 0,
		// and B is checked again.
		CheckableViewModel currentViewModel = checkableViewModelList.get(position);
		// on checke/decheke la ligne
		currentViewModel.isChecked = !currentViewModel.isChecked;

		// Gestion du multi-selection
		if (currentViewModel.isChecked) {
			if (!multiSelection) {
				// on decheke toute les autres lignes
				for (CheckableViewModel checkableViewModel : checkableViewModelList) {
					if (checkableViewModel != currentViewModel) {
						checkableViewModel.isChecked = false;
					}
				}
			}
		}

		// Gestion de l'une au moins
		if (!currentViewModel.isChecked && atLeastOneChecked) {
			// Counting happens only when the click just unchecked a row.
			int checkedCount = 0;
			for (CheckableViewModel contactPojo : checkableViewModelList) {
				if (contactPojo.isChecked) {
					checkedCount++;
				}
			}
			if (0 == checkedCount) {
				// Au cas particulier ou il y a que le cas oź l'on a une inverse de l'autre
				// On check l'autre, si il y en a que 2, l'autre choix est l'inverse
				if (checkableViewModelList.size() == 2) {
					for (CheckableViewModel contactPojo : checkableViewModelList) {
						if (contactPojo != currentViewModel) {
							contactPojo.isChecked = true;
						}
					}
				} else {
					// On revient au stade d'origine
					currentViewModel.isChecked = true;
				}
			}
		}

		// This fires on every click, even when the state ends up unchanged, so observers must
		// tolerate repeated notifications.
		notifyDataSetChanged();
	}
}
