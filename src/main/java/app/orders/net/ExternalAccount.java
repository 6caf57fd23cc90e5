/*
 * Holds the outside system's id for a linked account, set after construction.
 */
package app.orders.net;

/** An account of an outside system (a library) that an account of the app can be linked to. */
public class ExternalAccount {
    public String externalId;
}
