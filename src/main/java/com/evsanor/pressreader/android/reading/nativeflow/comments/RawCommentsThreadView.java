/*
 * Fetches an article's comments from the network client on the io scheduler and parses the reply
 * as a JSON array. Back on the main thread it rebuilds its rows: one "author: text" row per
 * comment, then the add-comment and all-comments rows. Those two rows call the
 * CommentsThreadListener. Each bind starts a new fetch and none is cancelled, so the reply that
 * arrives last is the one shown. Fetch and parse errors are only printed.
 */
package com.evsanor.pressreader.android.reading.nativeflow.comments;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.theheraldeedition.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.reader.shared.core.data.content.Article;
import app.reader.shared.core.reading.flow.CommentsThreadListener;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/** The comments of an article from the server, then "add a comment" and "all comments". */
public class RawCommentsThreadView extends LinearLayout {
    public final CommentsThreadListener listener;
    public Service service;

    public RawCommentsThreadView(Context context, AttributeSet attrs, CommentsThreadListener listener, Service service) {
        super(context, attrs);
        this.listener = listener;
        this.service = service;
        setOrientation(VERTICAL);
    }

    public void bind(Service service, Article article, Object parent) {
        this.service = service;
        // Parsing runs inside the callable, so a malformed reply or a non-array fails on the io
        // thread and goes to the error handler.
        Single.fromCallable(() -> JsonParser.parseString(ServiceLocator.instance.getNetworkClient()
                        .get("articles/comments", service, new Pair<>("key", article.getKey()))).getAsJsonArray())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, Throwable::printStackTrace);
    }

    private void show(JsonArray comments) {
        // Clearing first means a later reply replaces the rows instead of appending to them; an
        // empty array still shows the two action rows.
        removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (JsonElement c : comments) {
            TextView row = new TextView(getContext());
            row.setText(c.getAsJsonObject().get("author").getAsString() + ": " + c.getAsJsonObject().get("text").getAsString());
            // Rows get half the side padding below them; the last row gets the full padding.
            row.setPadding(padding, 0, padding, padding / 2);
            addView(row);
        }
        TextView add = new TextView(getContext());
        add.setText(R.string.add_comment);
        add.setPadding(padding, 0, padding, padding / 2);
        add.setOnClickListener(v -> listener.onAddComment(AddCommentViewFlow.Comment));
        addView(add);
        TextView all = new TextView(getContext());
        all.setText(R.string.all_comments);
        all.setPadding(padding, 0, padding, padding);
        all.setOnClickListener(v -> listener.onShowAll());
        addView(all);
    }
}
