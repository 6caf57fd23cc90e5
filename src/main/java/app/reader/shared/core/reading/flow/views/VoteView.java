/*
 * Shows an article's up and down vote counts and sends votes. The constructor shows the root,
 * wires both buttons and fetches the current counts. Every reply, to a fetch or a vote, is a JSON
 * object whose up and down counts replace both labels. Requests run on the IO scheduler and
 * results land on the main thread; each subscription goes into the caller's CompositeDisposable,
 * so disposing it cancels pending calls.
 */
package app.reader.shared.core.reading.flow.views;

import android.view.View;
import android.widget.TextView;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.theheraldeedition.android.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.reader.shared.core.data.content.Article;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/** The article's votes: a tap on up or down votes through the server, which gives the new counts. */
public class VoteView {
    public final Article article;
    public final View root;
    public final CompositeDisposable disposables;
    public final TextView up;
    public final TextView down;

    public VoteView(Article article, View root, CompositeDisposable disposables, boolean compact) {
        this.article = article;
        this.root = root;
        this.disposables = disposables;
        up = root.findViewById(R.id.vote_up);
        down = root.findViewById(R.id.vote_down);
        root.setVisibility(View.VISIBLE);
        // Up sends 1 and down sends -1; the labels change only when the reply arrives, not locally
        // on the tap.
        up.setOnClickListener(v -> vote(1));
        down.setOnClickListener(v -> vote(-1));
        // Loads the counts once at construction; the null value selects a GET.
        disposables.add(call("articles/votes", null));
    }

    public void vote(int value) {
        disposables.add(call("articles/vote", value));
    }

    private io.reactivex.disposables.Disposable call(String path, Integer value) {
        // A null value means a GET with the article key; any other value is POSTed with the key
        // and the vote, under the current service. A reply that is not an object throws, and
        // errors are only printed, leaving the labels as they were.
        return Single.fromCallable(() -> JsonParser.parseString(value == null
                        ? ServiceLocator.instance.getNetworkClient().get(path, ServiceLocator.instance.getServiceManager().getCurrentService(), new Pair<>("key", article.getKey()))
                        : ServiceLocator.instance.getNetworkClient().post(path, ServiceLocator.instance.getServiceManager().getCurrentService(), "", "text/plain",
                                new Pair<>("key", article.getKey()), new Pair<>("vote", value))).getAsJsonObject())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, Throwable::printStackTrace);
    }

    private void show(JsonObject votes) {
        // The reply must hold integer up and down fields; for example up 12 and down 3 show "▲ 12"
        // and "▼ 3".
        up.setText("\u25B2 " + votes.get("up").getAsInt());
        down.setText("\u25BC " + votes.get("down").getAsInt());
    }
}
