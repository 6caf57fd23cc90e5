package com.evsanor.pressreader.android.catalog.calendar;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

/** Loads the dates (yyyy-MM-dd) of a title's issues for the calendar, from the account's library. */
public class IssueDatesLoader {
    public final int months;
    public final int first;
    public final int ahead;
    public final List<String> dates = new ArrayList<>();
    private final CompositeDisposable loads = new CompositeDisposable();

    public IssueDatesLoader(int months, int first, int ahead) {
        this.months = months;
        this.first = first;
        this.ahead = ahead;
    }

    public void load(Pair<Service, String> title) {
        loads.add(Single.fromCallable(() -> {
            JSONArray titles = new JSONObject(ServiceLocator.instance.getNetworkClient().get("library", title.getFirst()))
                    .getJSONArray("titles");
            List<String> found = new ArrayList<>();
            for (int i = 0; i < titles.length(); i++) {
                if (titles.getJSONObject(i).getString("cid").equals(title.getSecond())) {
                    JSONArray list = titles.getJSONObject(i).getJSONArray("dates");
                    for (int d = 0; d < list.length(); d++) {
                        found.add(list.getString(d));
                    }
                }
            }
            return found;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(found -> {
            dates.removeAll(found);
            dates.addAll(found);
        }, Throwable::printStackTrace));
    }

    public void clear() {
        loads.clear();
    }
}
