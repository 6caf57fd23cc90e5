/*
 * Wraps a document lookup in a Single that yields true when the document repository has a document
 * for the title and date. The lookup runs anew on each subscription, on the subscriber's thread
 * unless subscribeOn sets another.
 */
package com.evsanor.pressreader.android.features.radio;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;

import java.util.Date;

import io.reactivex.Single;

/** Finds whether the issue has the radio (its articles read aloud): the radio reads issues on the device. */
public final class RadioLoader {
    private RadioLoader() {
    }

    public static Single<Boolean> load(String cid, Date date, Service service) {
        // If getDocument throws, the Single ends with that error instead of a value.
        return Single.fromCallable(() -> ServiceLocator.instance.getDocumentRepository().getDocument(cid, date) != null);
    }
}
