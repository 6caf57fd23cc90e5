package app.orders.data;

/** A newspaper title, by its cid. */
public class Newspaper {
    public final String cid;

    public Newspaper(String cid) {
        this.cid = cid;
    }
}
