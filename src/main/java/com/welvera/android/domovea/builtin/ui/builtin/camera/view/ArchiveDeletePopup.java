/*
 * Asks the user to confirm deleting an archive and reports the answer to a Listener. The resource
 * id given to the constructor supplies the message text, while the popup title is always the fixed
 * removal-confirmation string. Ok reports true and cancel reports false, and each then closes the
 * popup. The close button only closes it, so the listener hears nothing in that case.
 */
package com.welvera.android.domovea.builtin.ui.builtin.camera.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.ui.builtin.support.popup.AbstractPopup;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoButton;
import com.welvera.android.domovea.builtin.ui.builtin.support.view.DomoImageButton;

public class ArchiveDeletePopup extends AbstractPopup {
    private Listener listener;
    /**
     * String resource shown as the message body, not as the title.
     */
    int titleResourceId;

    public ArchiveDeletePopup(int titleResourceId, Listener listener) {
        this.titleResourceId = titleResourceId;
        this.listener = listener;
    }

    /**
     * For the system, which re-creates a shown popup (rotation, process restore) this way. The
     * listener and the message are not kept, so onCreate closes the popup.
     */
    public ArchiveDeletePopup() {
        this.listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            dismiss();
        }
    }

    @Override
    protected void createContentView(LayoutInflater inflater, ViewStub viewStub) {
        viewStub.setLayoutResource(R.layout.builtin_camera_cameraarchives_delete_popup);
        viewStub.inflate();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.builtin_camera_archive_remove_confirmation_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView message = (TextView)view.findViewById(R.id.delete_message);
        // The id given to the constructor is resolved here into the message text.
        message.setText(getResources().getString(titleResourceId));

        DomoButton okButton = (DomoButton) view.findViewById(R.id.ok_button);

        DomoButton cancelButton = (DomoButton) view.findViewById(R.id.cancel_button);


        DomoImageButton closeButton = (DomoImageButton)view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing with this button does not call the listener.
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is reported before the popup closes.
                listener.onDeleteSelected(true);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteSelected(false);
                dismiss();
            }
        });

    }

    /**
     * deleteConfirmed is true for ok and false for cancel.
     */
    public interface Listener {
        void onDeleteSelected(boolean deleteConfirmed);
    }

}
