/*
 * Button configuration that only shows a status text and has no image, fixed text or command.
 * supportStatusFeedback returns true, so the displayed text comes from bindStatusFeedback. That
 * method subscribes a StatusHandlerPattern for the identifier parsed from the DataObject, writes
 * textFromStatus output for each status into the TextView, and writes its default text when no
 * status is available.
 */
package com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.command;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.bo.DataObject;
import com.welvera.android.domovea.builtin.connector.data.BaseIdentifier;
import com.welvera.android.domovea.builtin.services.SubsetListenerManager;
import com.welvera.android.domovea.builtin.services.status.AbstractPropertyObject;
import com.welvera.android.domovea.builtin.ui.common.devices.tools.AbstractStatusSubsetListener;
import com.welvera.android.domovea.builtin.ui.common.devices.viewmodel.impl.tools.StatusHandlerPattern;

public class UIStatusCommandConf<StatusType extends AbstractPropertyObject> implements UIButtonCommandConf {

    private final SubsetListenerManager service;
    private final AbstractStatusSubsetListener subsetListener;
    private final TextFromStatus<StatusType> textFromStatus;

    /**
     * textFromStatus is used only inside the status callbacks, so a null one fails only when a
     * status or default is handled.
     */
    public UIStatusCommandConf(SubsetListenerManager service, AbstractStatusSubsetListener subsetListener, TextFromStatus<StatusType> textFromStatus) {
        this.service = service;
        this.subsetListener = subsetListener;
        this.textFromStatus = textFromStatus;
    }

    @Override
    public int getImageResource() {
        // no image
        return 0;
    }

    @Override
    public String getText() {
        // the text is set by bindStatusFeedback()
        return null;
    }

    @Override
    public void bindCommand(View view) {
        // no command
    }

    @Override
    public boolean supportStatusFeedback() {
        return true;
    }

    @Override
    public void bindStatusFeedback(final View view, final ImageView button, final TextView textView, final boolean layoutClickable, DataObject dataObject) {
        StatusHandlerPattern<StatusType, Void, BaseIdentifier> delegate = new StatusHandlerPattern<StatusType, Void, BaseIdentifier>() {

            @Override
            protected void handleStatus(Void holder, StatusType status) {
                // Each status replaces the previous text entirely.
                textView.setText(textFromStatus.getText(status));
            }

            @Override
            protected void handleDefaultStatus(Void holder) {
                textView.setText(textFromStatus.getDefaultText());
            }

            @Override
            protected void handleHolderRecycling(Void holder) {
                // nothing to do
            }
        };
        // Unlike the slider binder, this call also passes the ImageView and a null final argument
        // to the handler's bind.
        delegate.bind(this.service, this.subsetListener, BaseIdentifier.parse(dataObject), button, null);
    }
}
