/*
 * Fetches an issue's reading state with a blocking GET to issues/reading-state for the issue's
 * service, passing its cid and date as parameters. The response's pages array becomes a list of
 * integers. call blocks, so it belongs on a background scheduler.
 */
package com.evsanor.pressreader.android;

import com.evsanor.pressreader.android.di.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Pair;

/** Fetches the issue's reading state from the server: the numbers of the pages read. */
public class ReadingStateCallable implements Callable<List<Integer>> {
    private final NewspaperView view;

    public ReadingStateCallable(NewspaperView view) {
        this.view = view;
    }

    @Override
    public List<Integer> call() throws Exception {
        // A response that is not JSON, or has no pages array, makes call throw a JSONException.
        JSONArray pages = new JSONObject(ServiceLocator.instance.getNetworkClient().get("issues/reading-state", view.issue.service,
                new Pair<>("cid", view.issue.getCid()), new Pair<>("date", view.issue.getIssueDateString()))).getJSONArray("pages");
        List<Integer> read = new ArrayList<>();
        for (int i = 0; i < pages.length(); i++) {
            // getInt also accepts numeric strings and throws for other values; a response of
            // {"pages":[1,4]} gives [1, 4].
            read.add(pages.getInt(i));
        }
        return read;
    }
}
