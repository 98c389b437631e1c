package com.welvera.android.domovea.builtin.ui.common.support.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A fragment of the Manager-bound chain (workers, status listeners, security notification worker)
 * that shows itself in a dialog when it is shown with {@link #show(FragmentManager, String)}, as
 * the support DialogFragment does, or inline when it is added to a container. Nested fragments of
 * the chain can live in it, since it is a BindedDomoveaFragment.
 */
public abstract class DialogDomoveaFragment extends SecurityNotificationListenerDomoveaFragment
        implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
{
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_TITLE = 1;
    public static final int STYLE_NO_FRAME = 2;
    public static final int STYLE_NO_INPUT = 3;

    private int style = STYLE_NORMAL;
    private int theme = 0;
    private boolean cancelable = true;
    private boolean showsDialog = true;

    private Dialog dialog;
    private boolean viewDestroyed;
    private boolean dismissed;
    private boolean shownByMe;

    public void setStyle(int style, int theme)
    {
        this.style = style;
        if (style == STYLE_NO_FRAME || style == STYLE_NO_INPUT)
        {
            this.theme = android.R.style.Theme_Panel;
        }
        if (theme != 0)
        {
            this.theme = theme;
        }
    }

    public int getTheme()
    {
        return theme;
    }

    public void show(FragmentManager manager, String tag)
    {
        dismissed = false;
        shownByMe = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    public void dismiss()
    {
        dismissInternal(false);
    }

    public void dismissAllowingStateLoss()
    {
        dismissInternal(true);
    }

    private void dismissInternal(boolean allowStateLoss)
    {
        if (dismissed)
        {
            return;
        }
        dismissed = true;
        shownByMe = false;
        if (dialog != null)
        {
            dialog.dismiss();
        }
        viewDestroyed = true;
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null)
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(this);
            if (allowStateLoss)
            {
                ft.commitAllowingStateLoss();
            }
            else
            {
                ft.commit();
            }
        }
    }

    public Dialog getDialog()
    {
        return dialog;
    }

    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        if (dialog != null)
        {
            dialog.setCancelable(cancelable);
        }
    }

    public boolean isCancelable()
    {
        return cancelable;
    }

    public boolean getShowsDialog()
    {
        return showsDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // A dialog closed by the user (back, outside touch) removes the fragment as well.
        if (!viewDestroyed)
        {
            dismissInternal(true);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (!shownByMe)
        {
            dismissed = false;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if (!shownByMe && !dismissed)
        {
            dismissed = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Added with a container id, it shows inline; shown with show(), it has none (id 0).
        showsDialog = getId() == 0;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState)
    {
        if (!showsDialog)
        {
            return super.onGetLayoutInflater(savedInstanceState);
        }
        dialog = onCreateDialog(savedInstanceState);
        switch (style)
        {
            case STYLE_NO_INPUT:
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                // fall through: no input implies no title
            case STYLE_NO_FRAME:
            case STYLE_NO_TITLE:
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                break;
            default:
                break;
        }
        return (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (!showsDialog || dialog == null)
        {
            return;
        }
        View view = getView();
        if (view != null)
        {
            if (view.getParent() != null)
            {
                throw new IllegalStateException("DialogDomoveaFragment can not be attached to a container view");
            }
            dialog.setContentView(view);
        }
        Activity activity = getActivity();
        if (activity != null)
        {
            dialog.setOwnerActivity(activity);
        }
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (dialog != null)
        {
            viewDestroyed = false;
            dialog.show();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (dialog != null)
        {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (dialog != null)
        {
            // The dialog is closed by the fragment here, so onDismiss must not remove it again.
            viewDestroyed = true;
            dialog.dismiss();
            dialog = null;
        }
    }
}
