/*
 * List adapter for discovered servers, keyed by udn and always shown sorted by display name with a
 * locale collator. New results replace any entry with the same udn, and every change re-sorts the
 * list before the view refreshes. The list is written to and read back from a Bundle under
 * "serverInfoArrayList" so it survives recreation. Tapping a row starts the add task with that
 * server's display name as the host.
 */
package com.welvera.android.domovea.builtin.ui.mobile.common.connection.local;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvera.android.domovea.builtin.R;
import com.welvera.android.domovea.builtin.services.network.ServerInfo;
import com.welvera.android.domovea.builtin.ui.common.support.adapter.DomoveaAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalServerDiscoverAdapter extends DomoveaAdapter implements AdapterView.OnItemClickListener
{
    /**
     * Either restored from the saved Bundle or newly created empty; it is re-sorted on every
     * notifyDataSetChanged.
     */
    private ArrayList<ServerInfo> serverInfoList;
    private AddLocalConnectionFragment.RetryableAddLocalServerAsyncTask addServerAsyncTask;

    public LocalServerDiscoverAdapter(Context ctx, Bundle savedInstanceState,
            AddLocalConnectionFragment.RetryableAddLocalServerAsyncTask addServerAsyncTask)
    {
        super(ctx);
        this.addServerAsyncTask = addServerAsyncTask;
        if (savedInstanceState != null && savedInstanceState.containsKey("serverInfoArrayList"))
        {
            this.serverInfoList = savedInstanceState.getParcelableArrayList("serverInfoArrayList");
        } else
        {
            this.serverInfoList = new ArrayList<ServerInfo>();
        }
    }

    /**
     * Sorting uses a Collator for the default locale, so names compare by the locale's rules
     * rather than by raw character codes.
     */
    protected static void orderServerInfoList(List<ServerInfo> serverList)
    {
        Collections.sort(serverList, new Comparator<ServerInfo>()
        {
            private Collator collator = Collator.getInstance();

            @Override
            public int compare(ServerInfo lhs, ServerInfo rhs)
            {
                return collator.compare(lhs.getDisplayName(), rhs.getDisplayName());
            }
        });
    }

    @Override
    public int getCount()
    {
        return serverInfoList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return serverInfoList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id comes from the udn, so a row keeps the same id when re-sorting moves it.
        return serverInfoList.get(position).udn.hashCode();
    }

    public static class ServerInfoViewHolder
    {
        public TextView serverName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ServerInfoViewHolder serverInfoHolder;
        // The first inflation stores a holder in the view's tag; recycled views reuse it to avoid
        // repeated lookups.
        if (convertView == null)
        {
            serverInfoHolder = new ServerInfoViewHolder();
            convertView =
                    inflater.inflate(
                            R.layout.mobile_smartphone_connection_local_addlocalconnection_serverinfo,
                            null);
            serverInfoHolder.serverName = (TextView) convertView.findViewById(R.id.serverName);
            convertView.setTag(serverInfoHolder);
        } else
        {
            serverInfoHolder = (ServerInfoViewHolder) convertView.getTag();
        }
        ServerInfo serverInfo = serverInfoList.get(position);
        serverInfoHolder.serverName.setText(serverInfo.getDisplayName());
        return convertView;
    }

    public void addServerInfo(ServerInfo serverInfo)
    {
        // Notifying also re-sorts, through the override below.
        addOrReplace(serverInfo);
        notifyDataSetChanged();
    }

    public void addServerInfoArray(ServerInfo[] serverInfoArray)
    {
        for (int i = 0; i < serverInfoArray.length; i++)
        {
            addOrReplace(serverInfoArray[i]);
        }
        notifyDataSetChanged();
    }

    private void addOrReplace(ServerInfo serverInfo)
    {
        // An entry with the same udn is dropped and the new one appended, so [A(udn1)] plus
        // A'(udn1) gives [A']; the sort in notifyDataSetChanged restores the order.
        for (int i = 0; i < serverInfoList.size(); i++)
        {
            if (serverInfoList.get(i).udn.equals(serverInfo.udn))
            {
                serverInfoList.remove(i);
            }
        }
        serverInfoList.add(serverInfo);
    }

    public void clear()
    {
        serverInfoList.clear();
        notifyDataSetChanged();
    }

    /**
     * Same value as getCount.
     */
    public int count()
    {
        return serverInfoList.size();
    }

    public void saveState(Bundle outState)
    {
        outState.putParcelableArrayList("serverInfoArrayList", serverInfoList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // The display name becomes the host string, which the add task treats as an IP literal or
        // resolves as a NetBIOS name.
        addServerAsyncTask.execute(serverInfoList.get(position).getDisplayName());
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Sorting here, before the base call, keeps every refresh (add, clear) in name order.
        orderServerInfoList(serverInfoList);
        super.notifyDataSetChanged();
    }
}
