/*
 * Entity subclass holding application settings such as theme, language, font size, sorting mode,
 * server choices and a search filter, with a Parcelable creator.
 */
package com.welvera.android.domovea.builtin.bo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvera.android.domovea.builtin.services.settings.SearchFilter;

/**
 * Class ConfigurationApplication
 */
public class ConfigurationApplication extends Entity {

    public String themeName;
    public String language;
    public int preferredFontSize;
    public int sortingMode;
    public int fkFavoriteServer;
    public SearchFilter searchFilter;
    public int serverSwitchMode;
    public int fkLastLocalServer;
    public int fkLastDistantServer;

    public ConfigurationApplication() {
    }

    // Parcelable

    public static final Parcelable.Creator<ConfigurationApplication> CREATOR = new Parcelable.Creator<ConfigurationApplication>()
    {
        public ConfigurationApplication createFromParcel(Parcel in)
        {
            return new ConfigurationApplication(in);
        }

        public ConfigurationApplication[] newArray(int size)
        {
            return new ConfigurationApplication[size];
        }
    };

    /**
     * Delegates entirely to Entity's Parcel constructor, so only what Entity reads is restored and
     * the fields declared here keep their defaults.
     */
    protected ConfigurationApplication(Parcel in)
    {
        super(in);
    }
}
