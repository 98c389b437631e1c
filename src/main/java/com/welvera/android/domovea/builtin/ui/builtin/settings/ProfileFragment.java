/*
 * Base for profile settings pages built from generic rows: drop-downs driven by a DropDownModel,
 * and two-choice check box rows driven by a CheckboxesValuesWrapper. A subclass's onCreateView
 * adds rows with addDropDown and addCheckboxes, which only inflate and register them. initLayout
 * then reads the current values and wires the click handlers; it runs from onManagerReady after
 * initServices, and again from setCurrentProfile. Each user change is saved through the row's
 * model or wrapper and then reported to the optional ValueChangeListener.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.bo.Profile;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.StatusListenerDomoveaFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileFragment extends StatusListenerDomoveaFragment {
    /**
     * These lists are filled by addDropDown and addCheckboxes and walked by initLayout; nothing
     * here removes entries.
     */
    List<DropDownModel> dropDownModels = new ArrayList<DropDownModel> ();
    List<CheckBoxesHolder> checkBoxesHolders = new ArrayList<CheckBoxesHolder>();
    /**
     * Optional. Every use checks it for null, and it fires only after a user change, never during
     * initLayout.
     */
    protected ValueChangeListener valueChangedListener;
    protected Profile currentProfile;
    protected CharSequence title;
    protected LocalSettings localSettings;

    /**
     * Stores the values as given; a null profile is handled later, in onCreate.
     */
    public ProfileFragment(Profile currentProfile, LocalSettings localSettings, CharSequence title) {
        this.currentProfile = currentProfile;
        this.title = title;
        this.localSettings = localSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system without its profile: the page closes rather than show none.
        if (currentProfile == null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates an empty page; subclasses override this to add their rows.
        return inflater.inflate(R.layout.builtin_settings_profile_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    protected void onManagerReady() {
        // Services come first because the row models may call them from getInitialValue and
        // getAllValues, which initLayout triggers.
        initServices();
        initLayout();

    }

    public void setOnValueChangedListener(ValueChangeListener valueChangedListener) {
        this.valueChangedListener = valueChangedListener;
    }


    /**
     * Supplies the data for one drop-down: the current value, the choices, how to save a value and
     * how to label it. setDropDown must be called before initLayout, and addDropDown does this.
     */
    abstract class DropDownModel<Type>{
        abstract Type getInitialValue();
        abstract List<Type> getAllValues();
        abstract void saveValue(Type value);
        abstract String formatName(Type object);

        private DropDownButton dropDownButton;

        public void initLayout() {
            // A fresh listener reads the initial value and the choices at this moment, so each
            // initLayout call picks up the current profile.
            dropDownButton.setOnClickListener(new DropDownListener<Type>(dropDownButton, this));
        }

        public void setDropDown(DropDownButton dropDown) {
            this.dropDownButton = dropDown;
        }


    }



    /**
     * Maps a two-choice row to a boolean: true means the first box is checked.
     */
    interface CheckboxesValuesWrapper{
        boolean isFirstCheckedInitially();
        void setValue(boolean isFirstChecked);
    }

    class CheckBoxesHolder{
        public TextView text1;
        public TextView text2;
        public CheckBox check1;
        public CheckBox check2;
        /**
         * Local copy of the choice. It flips on each click, and the boxes are redrawn from it.
         */
        private boolean isFirstChecked;
        public CheckboxesValuesWrapper valueWrapper;

        public void initLayout() {
            isFirstChecked = isFirstCheckedInitially();
            check1.setChecked(isFirstChecked);
            check2.setChecked(!isFirstChecked);
            // One listener serves both boxes and both labels, and it always flips the choice, so
            // tapping the box that is already checked also moves the check to the other box. The
            // setChecked calls override the CheckBox's own toggle on click, which keeps exactly
            // one box checked. The value is saved before the listener is told.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFirstChecked = !isFirstChecked;
                    valueWrapper.setValue(isFirstChecked);
                    check1.setChecked(isFirstChecked);
                    check2.setChecked(!isFirstChecked);
                    if (valueChangedListener != null) valueChangedListener.onValueChanged();
                }
            };
            check1.setOnClickListener(listener);
            text1.setOnClickListener(listener);
            check2.setOnClickListener(listener);
            text2.setOnClickListener(listener);
        }

        boolean isFirstCheckedInitially() {
            return valueWrapper.isFirstCheckedInitially();
        }
    }


    /**
     * Opens a pick list for one drop-down. It is built by DropDownModel.initLayout and keeps the
     * selected value and the list of choices taken at construction.
     */
    class DropDownListener<Type> implements View.OnClickListener
    {
        private DropDownButton button;
        private DropDownModel<Type> dropDownModel;
        private Type selectedValue;
        private final List<Type> allValues;
        private RightListPanelContextFragment profileItemFragment;

        public DropDownListener(DropDownButton button, DropDownModel<Type> dropDownModel)
        {
            this.button = button;
            this.dropDownModel = dropDownModel;
            selectedValue = dropDownModel.getInitialValue();
            allValues = dropDownModel.getAllValues();
            // The button shows the initial value at once, before any click.
            button.setText(dropDownModel.formatName(selectedValue));
        }

        @Override
        public void onClick(View v) {
            // A new adapter and panel are made on each click. The item-click hook is left empty,
            // and the choice is handled in onSelectedItem.
            RightListViewAdapter<Type> adapter = new RightListViewAdapter<Type>(ctx, allValues){
                @Override protected String format(Type object) {return dropDownModel.formatName(object);}
                @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {}// no op
                @Override protected Integer getImageRessource(Type item) { return null; }
                // Updates the label, closes the panel, saves the value, then notifies the
                // listener. profileItemFragment is assigned right after this adapter is built and
                // before the panel is shown, so it is set by the time an item is picked.
                @Override protected void onSelectedItem(Type item) {
                    selectedValue = item;
                    button.setText(format(item));
                    profileItemFragment.dismiss();
                    dropDownModel.saveValue(selectedValue);
                    if (valueChangedListener!=null) valueChangedListener.onValueChanged();
                }

            };
            // Marks the current value in the list.
            adapter.setSelectedItem(selectedValue);
            profileItemFragment = RightListPanelContextFragment.newInstance(adapter);
            profileItemFragment.show(getFragmentManager(), "ProfileItemFragment");
        }
    }



    protected abstract void initServices();


    public interface ValueChangeListener{
        public void onValueChanged();
    }

    /**
     * Inflates one labelled drop-down row, links its button to the model and registers it. The
     * button shows no value until initLayout runs.
     */
    void addDropDown(LayoutInflater inflater , LinearLayout layout, String sortText, DropDownModel dropDownModel) {
        View contentView = inflater.inflate(R.layout.builtin_settings_profile_line_dropdown, null);
        TextView textView = (TextView) contentView.findViewById(R.id.text);
        textView.setText(sortText);
        DropDownButton dropDownButton = (DropDownButton)contentView.findViewById(R.id.dropdown);
        dropDownModel.setDropDown(dropDownButton);
        dropDownModels.add(dropDownModel);
        layout.addView(contentView);
    }



    /**
     * Inflates a two-choice row in which value1Text is the row label; the choice labels keep
     * whatever the layout holds. The holder is returned so callers can relabel it.
     */
    CheckBoxesHolder addCheckboxes(LayoutInflater inflater, LinearLayout layout, String value1Text,CheckboxesValuesWrapper retriever) {
        View contentView = inflater.inflate(R.layout.builtin_settings_profile_line_checkbox, null);
        TextView textView = (TextView) contentView.findViewById(R.id.text);
        textView.setText(value1Text);
        CheckBoxesHolder holder = new CheckBoxesHolder();
        holder.check1 = (CheckBox) contentView.findViewById(R.id.checkbox_1);
        holder.text1 = (TextView) contentView.findViewById(R.id.text_1);
        holder.check2 = (CheckBox) contentView.findViewById(R.id.checkbox_2);
        holder.text2 = (TextView) contentView.findViewById(R.id.text_2);
        holder.valueWrapper = retriever;
        checkBoxesHolders.add(holder);
        layout.addView(contentView);
        return holder;
    }

    /**
     * Same row, with value2Text and value3Text as the labels of the first and second choice.
     */
    CheckBoxesHolder addCheckboxes(LayoutInflater inflater, LinearLayout layout, String value1Text, CheckboxesValuesWrapper retriever, String value2Text, String value3Text) {
        CheckBoxesHolder checkBoxesHolder = addCheckboxes(inflater, layout, value1Text, retriever);
        checkBoxesHolder.text1.setText(value2Text);
        checkBoxesHolder.text2.setText(value3Text);
        return checkBoxesHolder;
    }

    /**
     * Drop-downs are set up first, then the check box rows, each reading its current value. The
     * method can run again, because setOnClickListener replaces the earlier handlers.
     */
    void initLayout() {
        for (DropDownModel dropDownModel : dropDownModels) {
            dropDownModel.initLayout();
        }
        for (CheckBoxesHolder holder : checkBoxesHolders) {
            holder.initLayout();
        }
    }

    /**
     * Switches to another profile and reruns initLayout so that every row shows the new values;
     * the rows must already exist from onCreateView.
     */
    public void setCurrentProfile(Profile currentProfile, LocalSettings localSettings) {
        this.currentProfile = currentProfile;
        this.localSettings = localSettings;
        initLayout();
    }
}
