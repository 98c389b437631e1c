/*
 * Builds the command area of a device detail screen from a list of line descriptions, each a line
 * model constant plus the command configurations it needs. Callers queue lines with addLine, then
 * call render once, which inflates the ViewStub and fills up to four line containers in the order
 * the lines were added. Each line is routed by its model to a renderer. That renderer checks the
 * configurations, inflates a small layout, fills it with images and text, and sizes it from
 * dimension resources. It then binds each configuration's command and, where supported, its status
 * feedback against the shared DataObject.
 */
package com.welvera.android.domovea.builtin.ui.builtin.devices.viewmodel.impl.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoHorizontalTextButton;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIButtonCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UICommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UISliderCommandConf;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command.UIStatusCommandConf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Responsible for inflating the view template exposing command buttons on a device detail
 * 
 */

public class DetailCommandViewBuilder {

   private static final String TAG = DetailCommandViewBuilder.class.getSimpleName();
   
   // line models

    public static final int SINGLE_BIG_BUTTON = 0; // one big button
    /**
     * Line model ids are the values renderLine dispatches on. addLine accepts any int, so an
     * unknown id such as 11 is only rejected at render time with "Unsupported line model id : 11".
     */
    public static final int BIG_BUTTON_WITH_SMALL = 1; // one large button, one small button
    public static final int SLIDER = 2; // a command slider
    public static final int FOUR_BUTTONS = 3; // 4 command buttons
    public static final int TWO_BUTTONS = 4; // 2 command buttons
    public static final int TWO_BIG_BUTTONS = 5; // 2 command buttons (big)
    public static final int TWO_BUTTONS_AND_STATUS = 6; // 2 command buttons and a status zone
    public static final int SINGLE_MEDIUM_BUTTON = 7; // one medium button
    public static final int TWO_BUTTONS_MIDDLESPACE = 8; // 2 command buttons with a space in between
    public static final int SINGLE_MEDIUM_CENTERED_BUTTON = 9; // one medium button centered
    public static final int EMPTY_LINE = 10; // an empty line
    


   /**
    * Applied through View.setPadding, so it is 5 raw pixels on every side, not scaled by screen
    * density.
    */
   private static final int imagePadding = 5;

   /**
    * Used to reach the LayoutInflater and the dimension resources that every renderer uses for
    * sizing.
    */
   private final Context context;
   /**
    * Passed to every status feedback binding, so all lines reflect the state of this one object.
    */
   private final DataObject dataObject;
   /**
    * Parallel to commandConfList: entry i of each list describes line i, and addLine is the only
    * place both grow, which keeps their sizes equal.
    */
   private List<Integer> lineModelList = new ArrayList<Integer>();
   private List<List<UICommandConf>> commandConfList = new ArrayList<List<UICommandConf>>();


   /**
    * Nothing is inflated here; views are only created when render is called.
    */
   public DetailCommandViewBuilder(Context context, DataObject dataObject) {
      this.context = context;
      this.dataObject = dataObject;
   }


   /**
    * Add a new line (up to 4 are rendered)
    */
   public void addLine(int lineModel, UICommandConf... confs) {
      // Configurations are not validated here: a wrong count or type only surfaces as an exception
      // when render reaches this line. For example, addLine(FOUR_BUTTONS, a, b) is accepted now
      // but throws IllegalStateException later because fewer than 4 configurations were given.
      lineModelList.add(lineModel);
      // The varargs array is wrapped by Arrays.asList, giving a fixed-size list. Calling addLine
      // with no configurations stores an empty list.
      commandConfList.add(Arrays.asList(confs));
   }


   /**
    * Returns the number of lines this detail view will render
    */
   public Integer getNumberOfLines() {
      // Counts every added line, including any beyond the fourth, which renderView does not draw.
      return lineModelList.size();
   }


   /**
    * Uses the default template, which must provide the line_1 to line_4 containers that renderView
    * looks up.
    */
   public View render(ViewStub viewStub, boolean hasRights) {
      return renderView(viewStub, hasRights, R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_view);
   }


   /**
    * A custom layout must also declare line_1 to line_4, and each must be a LinearLayout, because
    * renderLine casts them.
    */
   public View render(ViewStub viewStub, boolean hasRights, int customLayouResource) {
      return renderView(viewStub, hasRights, customLayouResource);
   }


   /**
    * A ViewStub can only be inflated once, so this can succeed only once per stub; the inflated
    * view replaces the stub in its parent.
    */
   private View renderView(ViewStub viewStub, boolean hasRights, int layoutResource) {
      // The layout must be set before inflate, otherwise the stub inflates whatever layout it
      // already had.
      viewStub.setLayoutResource(layoutResource);
      View mainView = viewStub.inflate();

      // These are the fixed slots: line i added through addLine goes into slot i, so the fifth and
      // later lines are never rendered.
      List<View> lineViewList = new ArrayList<View>(4);
      lineViewList.add(mainView.findViewById(R.id.line_1));
      lineViewList.add(mainView.findViewById(R.id.line_2));
      lineViewList.add(mainView.findViewById(R.id.line_3));
      lineViewList.add(mainView.findViewById(R.id.line_4));

      // render only the lines defined
      for (View lineView : lineViewList) {
         // The position in lineViewList selects the model and configurations added at the same
         // index.
         int index = lineViewList.indexOf(lineView);
         // Stops as soon as the added lines run out. With two lines added, line_3 and line_4 are
         // left exactly as the template inflated them.
         if (lineModelList.size() <= index) {
            break;
         }
         renderLine(lineView, lineModelList.get(index), commandConfList.get(index));
      }

      return mainView;
   }


   /**
    * Each model maps to exactly one renderer. The line container is cast to LinearLayout, so a
    * template whose line view is another type fails with ClassCastException.
    */
   private void renderLine(View lineView, int lineModel, List<UICommandConf> configurationList) {
      if (lineModel == SINGLE_BIG_BUTTON) {
         renderSingleButtonLine((LinearLayout)lineView, configurationList);
      } else if (lineModel == BIG_BUTTON_WITH_SMALL) {
         renderBigButtonWithSmall((LinearLayout)lineView, configurationList);
      } else if (lineModel == SLIDER) {
         renderSlider((LinearLayout)lineView, configurationList);
      } else if (lineModel == FOUR_BUTTONS) {
         renderFourButtons((LinearLayout)lineView, configurationList);
      } else if (lineModel == TWO_BUTTONS) {
         renderTwoButtons((LinearLayout)lineView, configurationList);
      } else if (lineModel == TWO_BIG_BUTTONS) {
         renderTwoBigButtons((LinearLayout)lineView, configurationList);
      } else if (lineModel == TWO_BUTTONS_AND_STATUS) {
         renderTwoButtonsAndStatus((LinearLayout)lineView, configurationList);
      } else if (lineModel == SINGLE_MEDIUM_BUTTON) {
         renderSingleMediumButtonLine((LinearLayout)lineView, configurationList);
      } else if (lineModel == TWO_BUTTONS_MIDDLESPACE) {
    	  renderTwoButtonsMiddleSpace((LinearLayout)lineView, configurationList);
      } else if (lineModel == SINGLE_MEDIUM_CENTERED_BUTTON) {
          renderSingleMediumCenteredButtonLine((LinearLayout)lineView, configurationList);
      } else if (lineModel == EMPTY_LINE) {
          // The empty line takes no configurations, so anything passed to addLine for it is
          // ignored.
          renderEmptyLine((LinearLayout)lineView, null);
      } else {
         throw new IllegalStateException("Unsupported line model id : " + lineModel);
      }
   }


   /**
    * Renders one full-width text-and-image button. Only the first configuration is used, and any
    * extra entries are ignored.
    */
   private void renderSingleButtonLine(LinearLayout lineView, List<UICommandConf> configurationList) {
      // An empty list or a first entry that is not a button configuration throws before anything
      // is inflated, so the line container stays empty.
      if (configurationList.size() < 1 || !(configurationList.get(0) instanceof UIButtonCommandConf)) {
         throw new IllegalStateException("The line must contain only one UIButtonCommandConf");
      }
      UIButtonCommandConf conf = (UIButtonCommandConf)configurationList.get(0);

      // inflate the layout
      View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_singlebigbutton_view, null);
      // The inflated root has no parent yet, but the button inside it already has layout params
      // from the layout file, so it can be resized before the line is attached.
      DomoHorizontalTextButton button = (DomoHorizontalTextButton)contentView.findViewById(R.id.button);

      // fill the content
      button.fill(conf.getImageResource(), conf.getText());

      // set standard size according to resource defined
      button.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);
      // Width and height both come from resources, so this line matches the size of the other
      // full-width lines.
      button.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);

      // bind command
      conf.bindCommand(button);

      // add the line to the parent view, and support status feedback if needed
      lineView.addView(contentView);
      // The flag true is what single-button lines pass to bindStatusFeedback. Binding happens only
      // after the view is attached to the line.
      if(conf.supportStatusFeedback()) {
         conf.bindStatusFeedback(button, button.getImage(), button.getText(), true, dataObject);
      }
   }
   
   /**
    * Uses the same layout as the big button line; only the width differs, taken from the group
    * medium button dimension.
    */
   private void renderSingleMediumButtonLine(LinearLayout lineView, List<UICommandConf> configurationList) {
       if (configurationList.size() < 1 || !(configurationList.get(0) instanceof UIButtonCommandConf)) {
          throw new IllegalStateException("The line must contain only one UIButtonCommandConf");
       }
       UIButtonCommandConf conf = (UIButtonCommandConf)configurationList.get(0);

       // inflate the layout
       View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_singlebigbutton_view, null);
       DomoHorizontalTextButton button = (DomoHorizontalTextButton)contentView.findViewById(R.id.button);

       // fill the content
       button.fill(conf.getImageResource(), conf.getText());

       // set standard size according to resource defined
       button.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_group_medium_button_width);
       button.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);

       // bind command
       conf.bindCommand(button);

       // add the line to the parent view, and support status feedback if needed
       lineView.addView(contentView);
       if(conf.supportStatusFeedback()) {
          conf.bindStatusFeedback(button, button.getImage(), button.getText(), true, dataObject);
       }
    }

   /**
    * Uses its own centered layout. The wrapper gets the full button width as its minimum while the
    * button itself gets the medium width, which leaves room around the button.
    */
   private void renderSingleMediumCenteredButtonLine(LinearLayout lineView, List<UICommandConf> configurationList) {
       if (configurationList.size() < 1 || !(configurationList.get(0) instanceof UIButtonCommandConf)) {
          throw new IllegalStateException("The line must contain only one UIButtonCommandConf");
       }
       UIButtonCommandConf conf = (UIButtonCommandConf)configurationList.get(0);

       // inflate the layout
       View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_singlemediumcenteredbutton_view, null);
       // Applied to the root before it has layout params, which is why a minimum width is set
       // instead of writing to getLayoutParams.
       contentView.setMinimumWidth(context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width));
       DomoHorizontalTextButton button = (DomoHorizontalTextButton)contentView.findViewById(R.id.button);

       // fill the content
       button.fill(conf.getImageResource(), conf.getText());

       // set standard size according to resource defined
       button.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_medium_button_width);
       button.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);

       // bind command
       conf.bindCommand(button);

       // add the line to the parent view, and support status feedback if needed
       lineView.addView(contentView);
       if(conf.supportStatusFeedback()) {
          conf.bindStatusFeedback(button, button.getImage(), button.getText(), true, dataObject);
       }
    }

   /**
    * Reuses the big button layout only to occupy the same space as a real line. The configuration
    * list is not read, and renderLine passes null.
    */
   private void renderEmptyLine(LinearLayout lineView, List<UICommandConf> configurationList) {

       // inflate the layout
       View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_singlebigbutton_view, null);
       DomoHorizontalTextButton button = (DomoHorizontalTextButton)contentView.findViewById(R.id.button);
       // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the line keeps its
       // height.
       button.setVisibility(View.INVISIBLE);

       // add the line to the parent view
       lineView.addView(contentView);
       // The root was inflated with no parent, so it only gets layout params once addView runs;
       // sizing must follow the addView call.
       contentView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);
       contentView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);
    }

   /**
    * Renders a seek bar framed by left and right image buttons. Only the first configuration is
    * used, and it must be a slider configuration.
    */
   private void renderSlider(LinearLayout lineView, List<UICommandConf> configurationList) {
      if (configurationList.size() < 1 || !(configurationList.get(0) instanceof UISliderCommandConf)) {
         throw new IllegalStateException("The line must contain only one UIButtonCommandConf");
      }
      UISliderCommandConf conf = (UISliderCommandConf)configurationList.get(0);

      // inflate the layout
      View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_slider_view, null);
      ImageButton leftButton = (ImageButton)contentView.findViewById(R.id.button_left);
      ImageButton rightButton = (ImageButton)contentView.findViewById(R.id.button_right);
      SeekBar seekbar = (SeekBar)contentView.findViewById(R.id.seek_bar);

      // fill the content
      leftButton.setImageResource(conf.getLeftImageResource());
      rightButton.setImageResource(conf.getRightImageResource());

      // bind command & status feedback
      conf.bindCommand(seekbar, leftButton, rightButton);
      // Unlike the button lines, status feedback is bound unconditionally, without a
      // supportStatusFeedback check.
      conf.bindStatusFeedback(seekbar, dataObject);

      // add the line to the parent view
      lineView.addView(contentView);

      // set standard size according to resource defined
      contentView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);
      // Set after addView for the same reason as in the empty line: the root only has layout
      // params once attached.
      contentView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);
   }


   /**
    * Renders four image-only buttons, mapped in list order to button_1 through button_4. Text is
    * not shown, and status feedback is not bound.
    */
   private void renderFourButtons(LinearLayout lineView, List<UICommandConf> configurationList) {
      // Only the size and the first entry's type are checked. A later entry of another type passes
      // this test and fails at its cast below with ClassCastException.
      if (configurationList.size() < 4 || !(configurationList.get(0) instanceof UIButtonCommandConf)) {
         throw new IllegalStateException("The line must contains 4 UIButtonCommandConf");
      }
      UIButtonCommandConf conf1 = (UIButtonCommandConf)configurationList.get(0);
      UIButtonCommandConf conf2 = (UIButtonCommandConf)configurationList.get(1);
      UIButtonCommandConf conf3 = (UIButtonCommandConf)configurationList.get(2);
      UIButtonCommandConf conf4 = (UIButtonCommandConf)configurationList.get(3);

      // inflate the layout
      View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_4buttons_view, null);
      ImageButton button1 = (ImageButton)contentView.findViewById(R.id.button_1);
      ImageButton button2 = (ImageButton)contentView.findViewById(R.id.button_2);
      ImageButton button3 = (ImageButton)contentView.findViewById(R.id.button_3);
      ImageButton button4 = (ImageButton)contentView.findViewById(R.id.button_4);

      // fill the content
      button1.setImageResource(conf1.getImageResource());
      button2.setImageResource(conf2.getImageResource());
      button3.setImageResource(conf3.getImageResource());
      button4.setImageResource(conf4.getImageResource());

      // bind commands
      conf1.bindCommand(button1);
      conf2.bindCommand(button2);
      conf3.bindCommand(button3);
      conf4.bindCommand(button4);

      // add the line to the parent view
      lineView.addView(contentView);

      // set standard size according to resource defined
      contentView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);
      contentView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);
   }

   /**
    * Renders two image-only buttons in list order. No text and no status feedback are bound.
    */
   private void renderTwoButtons(LinearLayout lineView, List<UICommandConf> configurationList) {
      // As with four buttons, only the first entry is type-checked before all entries are cast.
      if (configurationList.size() < 2 || !(configurationList.get(0) instanceof UIButtonCommandConf)) {
         throw new IllegalStateException("The line must contain 2 UIButtonCommandConf");
      }
      UIButtonCommandConf conf1 = (UIButtonCommandConf)configurationList.get(0);
      UIButtonCommandConf conf2 = (UIButtonCommandConf)configurationList.get(1);

      // inflate the layout
      View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_2buttons_view, null);
      ImageButton button1 = (ImageButton)contentView.findViewById(R.id.button_1);
      ImageButton button2 = (ImageButton)contentView.findViewById(R.id.button_2);

      // fill the content
      button1.setImageResource(conf1.getImageResource());
      button2.setImageResource(conf2.getImageResource());

      // bind commands
      conf1.bindCommand(button1);
      conf2.bindCommand(button2);

      // add the line to the parent view
      lineView.addView(contentView);

      // set standard size according to resource defined
      contentView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);
      contentView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);
   }


   /**
    * Renders two text-and-image buttons. A button whose text is empty switches to image-only
    * sizing after the line is attached.
    */
   private void renderTwoBigButtons(LinearLayout lineView, List<UICommandConf> configurationList) {
      if (configurationList.size() < 2 || !(configurationList.get(0) instanceof UIButtonCommandConf)) {
         throw new IllegalStateException("The line must contain 2 UIButtonCommandConf");
      }
      UIButtonCommandConf conf1 = (UIButtonCommandConf)configurationList.get(0);
      UIButtonCommandConf conf2 = (UIButtonCommandConf)configurationList.get(1);

      // inflate the layout
      View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_2buttons_big_view, null);
      DomoHorizontalTextButton button1 = (DomoHorizontalTextButton)contentView.findViewById(R.id.button_1);
      DomoHorizontalTextButton button2 = (DomoHorizontalTextButton)contentView.findViewById(R.id.button_2);

      // fill the content
      button1.fill(conf1.getImageResource(), conf1.getText());
      button2.fill(conf2.getImageResource(), conf2.getText());

      // bind commands
      conf1.bindCommand(button1);
      conf2.bindCommand(button2);

      // add the line to the parent view
      lineView.addView(contentView);

      // set standard size according to resource defined
      contentView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);
      contentView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);

      // manage rendering if image only
      if (conf1.getText().equalsIgnoreCase("")) {
         configureCommandButtonWithoutText(button1);
      }
      if (conf2.getText().equalsIgnoreCase("")) {
         configureCommandButtonWithoutText(button2);
      }

      // support status feedback ?
      if (conf1.supportStatusFeedback()) {
         conf1.bindStatusFeedback(button1, button1.getImage(), button1.getText(), false, dataObject);
      }
      if (conf2.supportStatusFeedback()) {
         conf2.bindStatusFeedback(button2, button2.getImage(), button2.getText(), false, dataObject);
      }
   }


   /**
    * Renders a wide text button from the first configuration beside a small image button from the
    * second. The wrapper takes the full command width, and its children are sized as a
    * three-quarter part and a small part.
    */
   private void renderBigButtonWithSmall(LinearLayout lineView, List<UICommandConf> configurationList) {
      if (configurationList.size() < 2 || !(configurationList.get(0) instanceof UIButtonCommandConf)) {
         throw new IllegalStateException("The line must contain 2 UIButtonCommandConf");
      }
      UIButtonCommandConf conf1 = (UIButtonCommandConf)configurationList.get(0);
      UIButtonCommandConf conf2 = (UIButtonCommandConf)configurationList.get(1);

      // inflate the layout
      View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_2buttons_differentsizes_view, null);

      LinearLayout contentWrapper = (LinearLayout)contentView.findViewById(R.id.content_wrapper);

      // The wrapper is a child inside the inflated layout, so its layout params already exist
      // before the line is attached.
      contentWrapper.getLayoutParams().width = contentWrapper.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);

      DomoHorizontalTextButton button1 = (DomoHorizontalTextButton)contentView.findViewById(R.id.button_1);
      ImageButton button2 = (ImageButton)contentView.findViewById(R.id.button_2);

      // fill the content
      button1.fill(conf1.getImageResource(), conf1.getText());
      button1.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_threequarter_width);
      button1.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);

      button2.setImageResource(conf2.getImageResource());
      // The second button's width comes from its own small button dimension, independent of the
      // first button's three-quarter width.
      button2.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_small_button_width);
      button2.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);

      // bind commands
      conf1.bindCommand(button1);
      conf2.bindCommand(button2);

      // add the line to the parent view
      lineView.addView(contentView);

      // support status feedback ?
      if (conf1.supportStatusFeedback()) {
         conf1.bindStatusFeedback(button1, button1.getImage(), button1.getText(), false, dataObject);
      }
   }


   /**
    * Expects the list in display order: button, status, button. The status entry sits between the
    * buttons, so the right-hand button comes from index 2, not index 1.
    */
   private void renderTwoButtonsAndStatus(LinearLayout lineView, List<UICommandConf> configurationList) {
      // Unlike the other multi-button lines, each used entry is type-checked here, so a wrong
      // order fails with IllegalStateException instead of a cast error.
      if (configurationList.size() < 3 ||
            !(configurationList.get(0) instanceof UIButtonCommandConf) ||
            !(configurationList.get(2) instanceof UIButtonCommandConf) ||
            !(configurationList.get(1) instanceof UIStatusCommandConf)) {
         throw new IllegalStateException("The line must contain 2 UIButtonCommandConf (1st and 3rd) and one UIStatusCommandConf");
      }
      UIButtonCommandConf conf1 = (UIButtonCommandConf)configurationList.get(0);
      UIButtonCommandConf conf2 = (UIButtonCommandConf)configurationList.get(2);
      UIStatusCommandConf confStatus = (UIStatusCommandConf)configurationList.get(1);

      // inflate the layout
      View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_2buttons_status_view, null);
      DomoHorizontalTextButton button1 = (DomoHorizontalTextButton)contentView.findViewById(R.id.button_1);
      DomoHorizontalTextButton button2 = (DomoHorizontalTextButton)contentView.findViewById(R.id.button_2);
      TextView textView = (TextView)contentView.findViewById(R.id.status_text);

      // fill the content
      button1.fill(conf1.getImageResource(), "");
      button2.fill(conf2.getImageResource(), "");

      // bind commands
      conf1.bindCommand(button1);
      conf2.bindCommand(button2);

      // add the line to the parent view
      lineView.addView(contentView);

      // set standard size according to resource defined
      contentView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);
      contentView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);

      // image only rendering
      configureCommandButtonWithoutText(button1);
      configureCommandButtonWithoutText(button2);

      // support status feedback ?
      if (conf1.supportStatusFeedback()) {
         conf1.bindStatusFeedback(button1, button1.getImage(), button1.getText(), true, dataObject);
      }
      if (conf2.supportStatusFeedback()) {
         conf2.bindStatusFeedback(button2, button2.getImage(), button2.getText(), true, dataObject);
      }
      if (confStatus.supportStatusFeedback()) {
         // Only the text view is handed over; the null button and image arguments mean the status
         // configuration drives text alone.
         confStatus.bindStatusFeedback(null, null, textView, false, dataObject);
      }
   }
   
   /**
    * Renders two image-only buttons separated by a gap defined in the layout. Entries 0 and 1 are
    * used, and both are type-checked.
    */
   private void renderTwoButtonsMiddleSpace(LinearLayout lineView, List<UICommandConf> configurationList) {
      if (configurationList.size() < 2 ||
            !(configurationList.get(0) instanceof UIButtonCommandConf) ||
            !(configurationList.get(0) instanceof UIButtonCommandConf) ||
            !(configurationList.get(1) instanceof UIButtonCommandConf)) {
         throw new IllegalStateException("The line must contain 2 UIButtonCommandConf (1st and 3rd) and one UIStatusCommandConf");
      }
      UIButtonCommandConf conf1 = (UIButtonCommandConf)configurationList.get(0);
      UIButtonCommandConf conf2 = (UIButtonCommandConf)configurationList.get(1);

      // inflate the layout
      View contentView = LayoutInflater.from(context).inflate(R.layout.builtin_devices_viewmodel_impl_tools_detailcommand_2buttons_space_view, null);
      DomoHorizontalTextButton button1 = (DomoHorizontalTextButton)contentView.findViewById(R.id.button_1);
      DomoHorizontalTextButton button2 = (DomoHorizontalTextButton)contentView.findViewById(R.id.button_2);

      // fill the content
      button1.fill(conf1.getImageResource(), "");
      button2.fill(conf2.getImageResource(), "");

      // bind commands
      conf1.bindCommand(button1);
      conf2.bindCommand(button2);

      // add the line to the parent view
      lineView.addView(contentView);

      // set standard size according to resource defined
      contentView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_width);
      contentView.getLayoutParams().height = context.getResources().getDimensionPixelSize(R.dimen.builtin_device_detail_command_button_height);

      // image only rendering
      configureCommandButtonWithoutText(button1);
      configureCommandButtonWithoutText(button2);

      // support status feedback ?
      if (conf1.supportStatusFeedback()) {
         conf1.bindStatusFeedback(button1, button1.getImage(), button1.getText(), true, dataObject);
      }
      if (conf2.supportStatusFeedback()) {
         conf2.bindStatusFeedback(button2, button2.getImage(), button2.getText(), true, dataObject);
      }
   }


   /**
    * Turns a text-and-image button into an image-only one by widening its image. It must run after
    * the button is attached, because it reads layout params from the button's root view.
    */
   private void configureCommandButtonWithoutText(DomoHorizontalTextButton button) {
      // adjust image size
      button.getImage().getLayoutParams().width = button.getRootView().getLayoutParams().width;
      // CENTER_INSIDE scales the image down to fit the widened bounds without cropping and never
      // enlarges it.
      button.getImage().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      button.getImage().setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
   }
}
