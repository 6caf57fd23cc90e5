/*
 * Works as an RxJava Function: it maps a list of providers to the one whose getName equals the
 * given name.
 */
package app.auth;

import java.util.List;
import java.util.NoSuchElementException;

import app.social.SocialAccount;
import io.reactivex.functions.Function;

/** Picks the sign-in provider of the given name; fails when there is none. */
public final class AccountTypeFilter implements Function<List<SocialAccount>, SocialAccount> {
    public final String name;

    public AccountTypeFilter(String name) {
        this.name = name;
    }

    @Override
    public SocialAccount apply(List<SocialAccount> accounts) {
        for (SocialAccount account : accounts) {
            // The first match wins, so when two providers share a name the earlier one in the list
            // is returned.
            if (name.equals(account.getName())) {
                return account;
            }
        }
        // This fails the stream with the name as the message. Looking for "x" in a list without it
        // gives NoSuchElementException("x").
        throw new NoSuchElementException(name);
    }
}
