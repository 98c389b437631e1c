/*
 * Backs a list in which each row shows an item's text and can be toggled in or out of a selection.
 * Each bind fills a recycled or new row through a ViewHolder, sets the text via the subclass's
 * format, attaches listeners, then paints the row from the current selection. A click flips the
 * item's membership in selectedItems, repaints that row at once and reports the change through
 * onSelectedItem.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.sequence;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoTouchListener;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiSelectAdapter<Type> extends DomoveaAdapter implements AdapterView.OnItemClickListener {

  public class ViewHolder {
    public TextView text;
    public ImageView selectedImage;
    public View layout;
    public LinearLayout selectionLayout;
  }

  protected final List<Type> itemsList;

  /**
   * Membership is tested with contains and remove, so it relies on the items' equals; click
   * handlers read this field at click time and so follow a list swapped in later.
   */
  protected List<Type> selectedItems;

  public MultiSelectAdapter(Context context, List<Type> itemsList) {
    super(context);
    this.itemsList = itemsList;
    selectedItems = new ArrayList<>();
  }

  @Override public int getCount() {
    return itemsList.size();
  }

  @Override public Object getItem(int position) {
    return itemsList.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    // A new row is inflated and its children looked up once; recycled rows reuse the holder kept
    // in their tag, so the layout must contain text_view, selected_icon and clickable_layout.
    if (convertView == null) {
      convertView = inflater.inflate(getLayoutId(), null);
      holder = new ViewHolder();
      holder.text = (TextView) convertView.findViewById(R.id.text_view);
      holder.layout = convertView;
      holder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_icon);
      holder.selectionLayout = (LinearLayout) convertView.findViewById(R.id.clickable_layout);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    Type item = itemsList.get(position);
    holder.text.setText(format(item));
    holder.selectionLayout.setOnTouchListener(new DomoTouchListener(0.95f));

    // Listeners are set again on every bind so a recycled row acts on its new position, not its
    // previous one.
    holder.selectionLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        boolean selected;
        if (selectedItems.contains(itemsList.get(position))) {
          selectedItems.remove(itemsList.get(position));
          selected = false;
          holder.selectedImage.setVisibility(View.INVISIBLE);
          holder.layout.setBackgroundResource(R.drawable.transparent_drawable);
        } else {
          selectedItems.add(itemsList.get(position));
          selected = true;

          holder.selectedImage.setVisibility(View.VISIBLE);
          holder.layout.setBackgroundResource(R.color.lightGrey);
        }
        onSelectedItem(itemsList.get(position), selected);
      }
    });

    // The row's look is reset from the selection on every bind, since a recycled view may still
    // show its previous item's highlight.
    if (selectedItems.contains(itemsList.get(position))) {
      holder.selectedImage.setVisibility(View.VISIBLE);
      holder.layout.setBackgroundResource(R.color.lightGrey);
    } else {
      holder.selectedImage.setVisibility(View.INVISIBLE);
      holder.layout.setBackgroundResource(R.drawable.transparent_drawable);
    }

    return convertView;
  }

  protected int getLayoutId() {
    return R.layout.common_support_view_right_panel_list_item;
  }

  protected abstract String format(Type item);

  protected abstract void onSelectedItem(Type selectedItem, boolean selected);

  /**
   * Stores the given list itself, so later clicks change the caller's list; nothing here rebinds
   * rows already on screen.
   */
  public void setSelectedItems(List<Type> selectedItems) {
    this.selectedItems = selectedItems;
  }

  public List<Type> getSelectedItems() {
    return selectedItems;
  }

}
