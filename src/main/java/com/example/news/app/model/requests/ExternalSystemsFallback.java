/*
 * An RxJava error function that swaps any failure for a new empty map, so a failed read looks like
 * an account with no linked social accounts. One stateless INSTANCE serves every caller.
 */
package com.example.news.app.model.requests;

import java.util.HashMap;
import java.util.Map;

import app.social.SocialAccountDetails;
import io.reactivex.functions.Function;

/** ExternalSystems could not be read: no social account counts as linked. */
public final class ExternalSystemsFallback implements Function<Throwable, Map<String, SocialAccountDetails>> {
    public static final ExternalSystemsFallback INSTANCE = new ExternalSystemsFallback();

    @Override
    public Map<String, SocialAccountDetails> apply(Throwable error) {
        return new HashMap<>();
    }
}
