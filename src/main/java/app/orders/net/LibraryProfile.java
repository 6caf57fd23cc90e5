package app.orders.net;

/** The account's library profile (user/library/profile): the library card it may be linked to. */
public class LibraryProfile extends ExternalAccount {
}
