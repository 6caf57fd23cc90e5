/*
 * Parses an ExternalSystems JSON reply into a map from each top-level key to a
 * SocialAccountDetails holding that entry's displayName.
 */
package com.example.news.app.model.requests;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.social.SocialAccountDetails;
import io.reactivex.functions.Function;

/** Reads the ExternalSystems reply: the account's linked social accounts by provider id. */
public final class ExternalSystemsMapper implements Function<String, Map<String, SocialAccountDetails>> {
    public static final ExternalSystemsMapper INSTANCE = new ExternalSystemsMapper();

    @Override
    public Map<String, SocialAccountDetails> apply(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        Map<String, SocialAccountDetails> map = new HashMap<>();
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String id = keys.next();
            // Each value must be an object, or getJSONObject throws and the whole map fails. A
            // missing displayName becomes an empty text.
            map.put(id, new SocialAccountDetails(o.getJSONObject(id).optString("displayName")));
        }
        return map;
    }
}
