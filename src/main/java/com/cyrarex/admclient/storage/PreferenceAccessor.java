/*
 * Wraps the default shared preferences with a getter per setting, each giving a default for an
 * unset key, and setters for the values the app changes itself. getInstance makes a new wrapper on
 * every call with nothing cached, so every read sees what is stored at that moment. Setters write
 * with apply, which updates the in-memory values at once and the disk later, so a read straight
 * after a set already sees the new value. Text and list settings are read as strings because the
 * settings screen stores them that way.
 */
package com.cyrarex.admclient.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyrarex.admclient.StaticContextApp;

import org.transdroid.search.TorrentSite;

/**
 * Reads and writes the settings screen's values (res/xml/preferences.xml) in the default shared
 * preferences; an unset value gives the default a router has.
 */
public class PreferenceAccessor {

    private final SharedPreferences preferences;

    private PreferenceAccessor(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static PreferenceAccessor getInstance() {
        // For callers without a Context of their own; uses the context StaticContextApp provides.
        return getInstance(StaticContextApp.getContext());
    }

    public static PreferenceAccessor getInstance(Context context) {
        return new PreferenceAccessor(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public String getWebServerAddress() {
        return preferences.getString("serverAddressPref", "192.168.1.1");
    }

    public String getWebServerPort() {
        return preferences.getString("serverPortPref", "8081");
    }

    public boolean useHttps() {
        return preferences.getBoolean("useHttpsPref", false);
    }

    public boolean isPathPostfixEnabled() {
        return preferences.getBoolean("pathPostfixPref", true);
    }

    public String getLogin() {
        return preferences.getString("loginPref", "admin");
    }

    public String getPassword() {
        return preferences.getString("passwordPref", "admin");
    }

    public boolean isAutorefreshEnabled() {
        return preferences.getBoolean("autorefreshPref", true);
    }

    /** Seconds between refreshes; a value that is not a number gives the default. */
    public long getAutorefreshInterval() {
        try {
            // Example: "45" gives 45 and "abc" gives 30; the default applies both when the key is
            // unset and when its value is not a number.
            return Long.parseLong(preferences.getString("autorefreshIntervalPref", "30"));
        } catch (NumberFormatException e) {
            return 30;
        }
    }

    /** 1 compact, 2 full, 3 smart (ExpandCollapseManagerCreator). */
    public int getDisplayMode() {
        // The stored string is parsed on every call; an unset key gives 3.
        return Integer.parseInt(preferences.getString("displayModePref", "3"));
    }

    /** A language code, or empty for the system's language. */
    public String getLanguage() {
        return preferences.getString("languagePref", "");
    }

    public TorrentSite getSearchEngine() {
        // An empty or unknown stored code makes fromCode return null here, so the first site of
        // the enum is used.
        TorrentSite site = TorrentSite.fromCode(preferences.getString("searchEnginePref", ""));
        return site != null ? site : TorrentSite.values()[0];
    }

    public void setSearchEngine(TorrentSite site) {
        preferences.edit().putString("searchEnginePref", site.name()).apply();
    }

    public boolean isDownloadWholeTorrentEnabled() {
        return preferences.getBoolean("downloadWholeTorrentPref", false);
    }

    public boolean isHideCompletedFilterActive() {
        return preferences.getBoolean("hideCompletedFilterPref", false);
    }

    public void setHideCompletedFilterActive(boolean active) {
        preferences.edit().putBoolean("hideCompletedFilterPref", active).apply();
    }

    public long getLastItemListRefreshedAt() {
        // 0 means no refresh has been recorded yet.
        return preferences.getLong("lastItemListRefreshedAtPref", 0);
    }

    public void setLastItemListRefreshedAt(long time) {
        preferences.edit().putLong("lastItemListRefreshedAtPref", time).apply();
    }
}
