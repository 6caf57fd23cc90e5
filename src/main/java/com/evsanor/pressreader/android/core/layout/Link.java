/*
 * A page link of any type other than Article or Section; toString joins type and value, so Url
 * with value x gives "Url:x".
 */
package com.evsanor.pressreader.android.core.layout;

/** A link on a page: type Phone, Email, Url or Page, with its number, address or page. */
public class Link {
    public final String type;
    public final String value;

    public Link(String type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
