/*
 * List adapter base that keeps the context and gets the layout inflater once, when it is built,
 * for subclasses to use.
 */
package com.welvera.android.domovea.builtin.ui.common.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class DomoveaAdapter extends BaseAdapter
{

    protected final Context ctx;

    protected final LayoutInflater inflater;

    public DomoveaAdapter(Context ctx)
    {
        this.ctx = ctx;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
