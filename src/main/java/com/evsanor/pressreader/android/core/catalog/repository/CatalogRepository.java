package com.evsanor.pressreader.android.core.catalog.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsanor.pressreader.android.core.catalog.NewspaperTitle;

import java.util.HashSet;
import java.util.Set;

/** The titles of the catalog with the user's favourites (kept in the "favorites" preferences). */
public class CatalogRepository {
    private final SharedPreferences prefs;

    public CatalogRepository(Context context) {
        prefs = context.getSharedPreferences("favorites", 0);
    }

    public NewspaperTitle getTitle(String cid, String name) {
        return new NewspaperTitle(cid, name, getFavorites().contains(cid));
    }

    public Set<String> getFavorites() {
        return new HashSet<>(prefs.getStringSet("cids", new HashSet<>()));
    }

    public void setFavorite(String cid, boolean favorite) {
        Set<String> cids = getFavorites();
        if (favorite) {
            cids.add(cid);
        } else {
            cids.remove(cid);
        }
        prefs.edit().putStringSet("cids", cids).apply();
    }
}
