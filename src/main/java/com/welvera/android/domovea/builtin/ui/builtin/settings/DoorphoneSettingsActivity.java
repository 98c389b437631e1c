/*
 * Lets the user pick SIP credentials for the doorphone client and a ringtone, then save them.
 * onCreate builds the choice list from the "SipCallList" extra plus a "Custom" entry holding the
 * stored credentials. It preselects the first entry whose number and password match the stored
 * ones, and wires the dropdowns, text fields and buttons. Each popup change or text edit calls
 * onValueChanged, which makes the button area visible. OK runs saveData, which stores credentials
 * and ringtone and asks the SIP client service to reinitialise, then finishes; Cancel only
 * finishes.
 */
package com.welvera.android.domovea.builtin.ui.builtin.settings;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.doorphoneserver.client.DoorphoneSIPClientService;
import com.welvera.android.domovea.builtin.doorphoneserver.util.SipUtil;
import com.welvera.android.domovea.builtin.ui.builtin.navigation.SubMenuFragment;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.sound.Ringtone;
import com.welvera.android.domovea.builtin.ui.builtin.notifications.sound.RingtoneManager;
import com.welvera.android.domovea.builtin.ui.builtin.support.activity.MenuActivity;
import com.welvera.android.domovea.builtin.ui.builtin.support.adapter.RightListViewAdapter;
import com.welvera.android.domovea.builtin.ui.builtin.support.fragment.RightListPanelContextFragment;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DropDownButton;
import com.welvera.android.domovea.builtin.ui.common.support.fragment.DialogDomoveaFragment;

import java.util.ArrayList;
import java.util.List;

public class DoorphoneSettingsActivity extends MenuActivity implements ProfileFragment.ValueChangeListener {
    private static final String TAG = DoorphoneSettingsActivity.class.getSimpleName();
    /**
     * Names the entry built from stored preferences; the text fields are editable only when the
     * selected entry has exactly this name.
     */
    public static final String CUSTOM_MODEL_NAME = "Custom";
    private DropDownButton authenticationDropdown;
    private EditText sipNumberEditText;
    private EditText sipPasswordEditText;
    private DropDownButton ringtoneDropdown;

    private DomoButton okButton;
    private DomoButton cancelButton;

    private RightListPanelContextFragment idFragment;
    private DialogDomoveaFragment ringtoneFragment;

    /**
     * Preview player for the last picked ringtone; replaced on each pick and released in onStop.
     */
    private MediaPlayer mediaPlayer;

    private View buttonsPart;

    /**
     * Starts empty, so only the Custom entry is offered when no "SipCallList" extra is passed.
     */
    private List<SipAuthModel> sipAuthModelList = new ArrayList<>();
    /**
     * Entry shown in the authentication dropdown; stays null when no entry matches the stored
     * credentials, and the text fields are then not filled.
     */
    private SipAuthModel selectedModel;

    private Ringtone selectedRingtone;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.authenticationDropdown = (DropDownButton) findViewById(R.id.authentication_dropdown);
        this.sipNumberEditText = (EditText) findViewById(R.id.sip_number);
        this.sipPasswordEditText = (EditText) findViewById(R.id.sip_password);
        this.ringtoneDropdown = (DropDownButton) findViewById(R.id.rington_dropdown);
        this.buttonsPart = findViewById(R.id.buttons_part);
        this.okButton = (DomoButton) findViewById(R.id.ok_button);
        this.cancelButton = (DomoButton) findViewById(R.id.cancel_button);

        String sipCallList = getIntent().getStringExtra("SipCallList");
        if (sipCallList != null) {
            this.sipAuthModelList = SipUtil.buildAuthModel(sipCallList);
        }

        // Appended last, so a parsed entry with the same credentials wins the match below; when
        // the stored number and password are both non-null, this entry matches itself at worst.
        SipAuthModel customModel = new SipAuthModel();
        customModel.name = CUSTOM_MODEL_NAME;
        customModel.sipId = SipPreferences.getSipNumber(this);
        customModel.password = SipPreferences.getPassword(this);
        this.sipAuthModelList.add(customModel);

        for (SipAuthModel model : this.sipAuthModelList) {
            // A null stored number or password never matches, which leaves selectedModel null.
            if (customModel.sipId != null && customModel.sipId.equals(model.sipId) &&
                    customModel.password != null && customModel.password.equals(model.password)) {
                this.selectedModel = model;
                break;
            }
        }

        if (this.selectedModel != null) {
            this.authenticationDropdown.setText(this.selectedModel.name);
            updateTextFields(this.selectedModel);
        }

        this.authenticationDropdown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSipPopup();
            }
        });

        // The dropdown text is set only when a ringtone is stored; otherwise it is left unchanged.
        this.selectedRingtone = RingtoneManager.getSelectedRingtone(this);
        if (this.selectedRingtone != null) {
            this.ringtoneDropdown.setText(this.selectedRingtone.name);
        }

        this.ringtoneDropdown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showRingtonePopup();
            }
        });

        this.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DoorphoneSettingsActivity.this.saveData();
                DoorphoneSettingsActivity.this.finish();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DoorphoneSettingsActivity.this.finish();
            }
        });

        // Watchers are added after the initial updateTextFields call, so filling the fields from
        // the preselected entry does not count as a user change.
        this.sipNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                onValueChanged();
            }
        });

        this.sipPasswordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                onValueChanged();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds a list panel over all entries with the current one marked, keeping the fragment in
     * idFragment so the selection callback can dismiss it.
     */
    private void showSipPopup() {
        RightListViewAdapter<SipAuthModel> adapter = new RightListViewAdapter<SipAuthModel>(this, this.sipAuthModelList) {

            @Override
            protected Integer getImageRessource(SipAuthModel object) {
                return null;
            }

            @Override
            protected String format(SipAuthModel object) {
                return object.name;
            }

            @Override
            protected void onSelectedItem(SipAuthModel item) {
                // Only switching to a different entry counts as a change here; sameness is decided
                // by SipAuthModel.equals.
                if (!item.equals(DoorphoneSettingsActivity.this.selectedModel)) {
                    DoorphoneSettingsActivity.this.onValueChanged();
                }
                DoorphoneSettingsActivity.this.selectedModel = item;
                DoorphoneSettingsActivity.this.authenticationDropdown.setText(format(item));
                // Refills the text fields from the chosen entry and enables them only for the
                // Custom entry.
                updateTextFields(item);
                DoorphoneSettingsActivity.this.idFragment.dismiss();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };
        adapter.setSelectedItem(this.selectedModel);

        this.idFragment = RightListPanelContextFragment.newInstance(adapter);
        this.idFragment.show(getSupportFragmentManager(), "DoorphoneIdFragment");
    }

    /**
     * Uses the same panel pattern over RingtoneManager.RINGTONE_LIST; picking a ringtone also
     * plays it once as a preview.
     */
    private void showRingtonePopup() {
        RightListViewAdapter<Ringtone> adapter = new RightListViewAdapter<Ringtone>(this, RingtoneManager.RINGTONE_LIST) {

            @Override
            protected Integer getImageRessource(Ringtone object) {
                return null;
            }

            @Override
            protected String format(Ringtone object) {
                return object.name;
            }

            @Override
            protected void onSelectedItem(Ringtone item) {
                if (!item.equals(DoorphoneSettingsActivity.this.selectedRingtone)) {
                    DoorphoneSettingsActivity.this.onValueChanged();
                }
                DoorphoneSettingsActivity.this.ringtoneDropdown.setText(format(item));
                DoorphoneSettingsActivity.this.ringtoneFragment.dismiss();
                DoorphoneSettingsActivity.this.selectedRingtone = item;

                // The previous preview is released before a new one is created, so at most one
                // player is held at a time.
                if (DoorphoneSettingsActivity.this.mediaPlayer != null) {
                    DoorphoneSettingsActivity.this.mediaPlayer.release();
                    DoorphoneSettingsActivity.this.mediaPlayer = null;
                }
                // Play the sound
                DoorphoneSettingsActivity.this.mediaPlayer = MediaPlayer.create(this.ctx, item.resourceId);
                DoorphoneSettingsActivity.this.mediaPlayer.setLooping(false);
                AudioManager audioManager = (AudioManager) DoorphoneSettingsActivity.this.getSystemService(Context.AUDIO_SERVICE);

                // Preview loudness follows the voice-call stream's current level rather than the
                // media stream's.
                int currentStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                DoorphoneSettingsActivity.this.mediaPlayer.setVolume(currentStreamVolume, currentStreamVolume);
                DoorphoneSettingsActivity.this.mediaPlayer.start();
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        };
        adapter.setSelectedItem(selectedRingtone);

        this.ringtoneFragment = RightListPanelContextFragment.newInstance(adapter);
        this.ringtoneFragment.show(getSupportFragmentManager(), "RingtoneFragment");
    }

    private void updateTextFields(SipAuthModel sipModel) {
        // A null number becomes an empty field, e.g. sipId 1234 shows "1234" and null shows "".
        this.sipNumberEditText.setText(sipModel.sipId != null ? Integer.toString(sipModel.sipId) : "");
        this.sipPasswordEditText.setText(sipModel.password);
        // Entries from the call list are shown read-only; only Custom can be edited.
        this.sipNumberEditText.setEnabled(CUSTOM_MODEL_NAME.equals(sipModel.name));
        this.sipPasswordEditText.setEnabled(CUSTOM_MODEL_NAME.equals(sipModel.name));
    }

    /**
     * With an empty number field (as when no stored credentials matched a model) the stored
     * credentials are left as they are and only the ringtone is saved. The SIP connection is
     * reinitialised only when the manager is available.
     */
    private void saveData() {
        String sipNumber = this.sipNumberEditText.getText().toString();
        // Integer.parseInt throws NumberFormatException on non-digit text or on a number outside
        // int range.
        if (sipNumber.length() > 0) {
            SipPreferences.setAuthentification(this, Integer.parseInt(sipNumber), this.sipPasswordEditText.getText().toString());
        }
        // The ringtone is saved whether or not credentials were written above.
        RingtoneManager.setSelectedRingtone(this, this.selectedRingtone);
        if (manager != null) {
            DoorphoneSIPClientService service = manager.getBusinessService(DoorphoneSIPClientService.class);
            service.reinitSipConnection();
        }
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
    }

    @Override
    public void onStop() {
        // Stops any ringtone preview once the screen is no longer visible.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.builtin_settings_doorphone_activity;
    }

    @Override
    protected void selectMenuItem() {
    }

    @Override
    protected List<SubMenuFragment.Model> getSubMenuModelList() {
        return null;
    }

    @Override
    protected int getTitleResourceId() {
        return com.welvera.android.domovea.builtin.R.string.builtin_parameter;
    }

    @Override
    protected boolean showMenu() {
        return false;
    }

    /**
     * Called by both popups, both text watchers and any ProfileFragment using this listener; it
     * only reveals the button area and never hides it again.
     */
    @Override
    public void onValueChanged() {
        this.buttonsPart.setVisibility(View.VISIBLE);
    }
}
