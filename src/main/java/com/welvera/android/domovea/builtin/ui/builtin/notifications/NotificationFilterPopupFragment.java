/*
 * Shows six image buttons that let the user pick notification filter categories, each slot bound
 * by position to the declaration order of NotificationFilterCategory. The caller supplies a
 * listener and a selection list, which the clicks change in place. Tapping an unselected button
 * adds its category and clears every slot of the other group of three. Tapping a selected button
 * removes its category. The OK button hands that same list to the listener and closes the pop-up.
 * When built through the no-argument constructor, the pop-up has no listener and closes itself in
 * onCreate.
 */
package com.welvera.android.domovea.builtin.ui.builtin.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationFilterPopupFragment extends AbstractPopup {

   /**
    * Groups the four views of one category slot. button shows the unselected state and
    * buttonSelected the selected state, and the code keeps exactly one of them visible.
    */
   private class ButtonViewHolder {
      private View layout;

      private ImageButton button;

      private ImageView buttonSelected;

      private TextView text;

   }

   public interface Listener {
      public void onCategoriesSelected(List<NotificationFilterCategory> selectedCategories);

   }

   /**
    * The list of all available categories.
    */
   private static List<NotificationFilterCategory> categories = new ArrayList<NotificationFilterCategory>();

   static {
      // Slot i shows categories.get(i), so the enum's declaration order decides which button shows
      // which category. onViewCreated reads indexes 0 to 5, so the enum needs at least six
      // constants.
      categories.addAll(Arrays.asList(NotificationFilterCategory.values()));
   }

   /**
    * The listener notified of the selection made through this pop-up.
    */
   private final Listener listener;

   /**
    * The categories selected by the user.
    */
   private final List<NotificationFilterCategory> selectedCategories;

   /**
    * Filled in slot order 1 to 6 by onViewCreated, so index i here matches index i in categories;
    * unselectOtherGroup relies on that match.
    */
   private List<ButtonViewHolder> holderList = new ArrayList<ButtonViewHolder>();

   private Button okButton;

   /**
    * A null selection becomes a new empty list. A non-null list is kept by reference, so the
    * caller's own list is what the clicks modify.
    */
   public NotificationFilterPopupFragment(Listener listener, List<NotificationFilterCategory> selectedCategories) {
      if (selectedCategories == null) {
         this.selectedCategories = new ArrayList<NotificationFilterCategory>();
      } else {
         this.selectedCategories = selectedCategories;
      }
      this.listener = listener;
   }

   /**
    * For the system, which re-creates a shown pop-up (rotation, process restore) this way. The
    * listener and the selection are not kept, so onCreate closes the pop-up.
    */
   public NotificationFilterPopupFragment() {
      this.selectedCategories = null;
      this.listener = null;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // listener is null only after the no-argument constructor, where there is no selection or
      // callback to work with.
      if (listener == null) {
         dismiss();
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {

      super.onViewCreated(view, savedInstanceState);

      // The order of these six calls sets each slot's index and therefore its category.
      holderList.add(fillButtonViewHolder(view,
            R.id.button_layout_1,
            R.id.button_1,
            R.id.button_selected_1,
            R.id.button_text_1));

      holderList.add(fillButtonViewHolder(view,
            R.id.button_layout_2,
            R.id.button_2,
            R.id.button_selected_2,
            R.id.button_text_2));

      holderList.add(fillButtonViewHolder(view,
            R.id.button_layout_3,
            R.id.button_3,
            R.id.button_selected_3,
            R.id.button_text_3));

      holderList.add(fillButtonViewHolder(view,
            R.id.button_layout_4,
            R.id.button_4,
            R.id.button_selected_4,
            R.id.button_text_4));

      holderList.add(fillButtonViewHolder(view,
            R.id.button_layout_5,
            R.id.button_5,
            R.id.button_selected_5,
            R.id.button_text_5));

      holderList.add(fillButtonViewHolder(view,
            R.id.button_layout_6,
            R.id.button_6,
            R.id.button_selected_6,
            R.id.button_text_6));

      int i = 0;
      for (final ButtonViewHolder holder : holderList) {
         // Captured as a final copy for the click listener, because i keeps changing after the
         // listener is created.
         final int position = i;
         final NotificationFilterCategory category = categories.get(i);
         // The starting visual state mirrors the given selection.
         if (selectedCategories.contains(category)) {

            holder.buttonSelected.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.INVISIBLE);

         } else {
            holder.button.setVisibility(View.VISIBLE);
            holder.buttonSelected.setVisibility(View.INVISIBLE);
         }
         int iconResourceId = category.getIconResourceId();
         holder.button.setImageResource(iconResourceId);
         holder.buttonSelected.setImageResource(iconResourceId);

         holder.text.setText(getResources().getString(category.getNameResourceId()));

         holder.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // position < 3 passes true for slots 0 to 2, which clears slots 3 to 5. For
               // example, tapping slot 4 passes false and clears slots 0 to 2, so selections never
               // span both groups.
               selectedCategories.add(category);

               holder.buttonSelected.setVisibility(View.VISIBLE);
               holder.button.setVisibility(View.INVISIBLE);

               // The first three and the last three categories are exclusive groups
               unselectOtherGroup(position < 3);
            }
         });
         holder.buttonSelected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // List.remove drops the first matching element.
               selectedCategories.remove(category);

               holder.button.setVisibility(View.VISIBLE);
               holder.buttonSelected.setVisibility(View.INVISIBLE);
            }
         });

         i++;
      }

      okButton = (Button) view.findViewById(R.id.ok_button);
      okButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // The listener gets the live list object, the same one the caller passed in when it
            // was not null.
            listener.onCategoriesSelected(selectedCategories);
            dismiss();
         }
      });

   }

   /**
    * With true, the loop covers slots 3 to 5; with false, slots 0 to 2. Each covered category is
    * removed from the selection and its slot is reset to the unselected look.
    */
   private void unselectOtherGroup(boolean firstGroupSelected) {

      int begin = 0;
      if (firstGroupSelected) {
         begin = 3;
      }
      int end = 2;
      if (firstGroupSelected) {
         end = 5;
      }

      ButtonViewHolder viewHolder;
      for (int i = begin; i <= end; i++) {
         viewHolder = holderList.get(i);
         selectedCategories.remove(categories.get(i));

         viewHolder.button.setVisibility(View.VISIBLE);
         viewHolder.buttonSelected.setVisibility(View.INVISIBLE);
      }

   }

   @Override
   protected int getTitleResourceId() {
      return R.string.builtin_filter;
   }

   @Override
   protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
      // The inflated layout must define every id that onViewCreated and fillButtonViewHolder look
      // up.
      viewStub.setLayoutResource(R.layout.builtin_support_popup_notif_category_fragment);
      viewStub.inflate();
   }

   /**
    * Looks up one slot's views inside the pop-up view. The casts assume those ids belong to an
    * ImageButton, an ImageView and a TextView.
    */
   private ButtonViewHolder fillButtonViewHolder(View view, int layoutResId, int buttonResId, int buttonSelectedResId, int textResId) {
      ButtonViewHolder holder = new ButtonViewHolder();

      holder.layout = view.findViewById(layoutResId);
      holder.button = (ImageButton) view.findViewById(buttonResId);
      holder.buttonSelected = (ImageView) view.findViewById(buttonSelectedResId);
      holder.text = (TextView) view.findViewById(textResId);

      return holder;
   }

}
