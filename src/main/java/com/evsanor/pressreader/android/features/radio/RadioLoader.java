package com.evsanor.pressreader.android.features.radio;

import com.evsanor.pressreader.android.core.Service;

import java.util.Date;

import io.reactivex.Single;

/** Finds whether the issue has the radio (its articles read aloud). This build's issues have none. */
public final class RadioLoader {
    private RadioLoader() {
    }

    public static Single<Boolean> load(String cid, Date date, Service service) {
        return Single.just(Boolean.FALSE);
    }
}
