package com.welvera.android.domovea.builtin.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * The price changes of a tariff in ascending time order, with the version (hash) of the data they
 * were read from.
 */
public class TariffHistory {

    public String version;
    public List<TariffChange> tariffChanges = new ArrayList<TariffChange>();
}
