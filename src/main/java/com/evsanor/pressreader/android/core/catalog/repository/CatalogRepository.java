/*
 * Reads the account's favourite cids from the server as JSON and posts changes back. Every title
 * built here asks the server again; nothing is cached.
 */
package com.evsanor.pressreader.android.core.catalog.repository;

import android.content.Context;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.catalog.NewspaperTitle;
import com.evsanor.pressreader.android.di.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import kotlin.Pair;

/** The titles of the catalog with the account's favourites, which the news server keeps. */
public class CatalogRepository {
    public CatalogRepository(Context context) {
    }

    public NewspaperTitle getTitle(String cid, String name) {
        // The favourites are those of the current service, not of a service passed in.
        return new NewspaperTitle(cid, name, getFavorites(ServiceLocator.instance.getServiceManager().getCurrentService()).contains(cid));
    }

    /** The cids of the account's favourites; none while the server can't tell. */
    public Set<String> getFavorites(Service service) {
        Set<String> cids = new HashSet<>();
        try {
            // Expects an object holding a cids array of strings.
            JSONArray list = new JSONObject(ServiceLocator.instance.getNetworkClient().get("favorites", service)).getJSONArray("cids");
            for (int i = 0; i < list.length(); i++) {
                cids.add(list.getString(i));
            }
        } catch (Exception e) {
            // Any failure, network or JSON, is printed, and the cids read so far are returned,
            // usually none.
            e.printStackTrace();
        }
        return cids;
    }

    public void setFavorite(Service service, String cid, boolean favorite) {
        // Posts an empty text/plain body, with the cid and the new flag sent as parameters.
        ServiceLocator.instance.getNetworkClient().post("favorites", service, "", "text/plain",
                new Pair<>("cid", cid), new Pair<>("favorite", favorite));
    }
}
