package com.evsanor.pressreader.android.core.favorites;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;

import io.reactivex.Completable;

/** Makes a title a favourite of the account, or no longer one. */
public class FavoritesUpdater {
    public Completable setFavorite(Service service, String cid, boolean favorite) {
        return Completable.fromAction(() -> ServiceLocator.instance.getCatalogRepository().setFavorite(cid, favorite));
    }
}
