package com.welvera.android.domovea.builtin.bo;

import android.content.Context;

import com.welvera.android.domovea.builtin.R;

/**
 * A tariff of the house: its server id, the tariff device that selects it, its current cost and
 * its history of price changes.
 */
public class Tariff {

    public int id;
    public int tariffId;
    public int deviceTariffId;
    public int subscriptionId;
    public double cost;
    public String name;
    public String version;
    public int fkServerId;
    public TariffHistory history;

    /**
     * The server names its default tariffs with codes; those get their localized label.
     */
    public String getDisplayName(Context context) {
        if ("TARIFFCONSO".equals(name)) {
            return context.getString(R.string.builtin_t_a_r_i_f_f_c_o_n_s_o);
        }
        if ("TARIFFPROD".equals(name)) {
            return context.getString(R.string.builtin_t_a_r_i_f_f_p_r_o_d);
        }
        return name;
    }
}
