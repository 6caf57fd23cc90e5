/*
 * Builds one page from its layout JSON and finds the pages next to it through the owning
 * PageTable, by number.
 */
package app.orders.model;

import org.json.JSONObject;

import app.orders.document.Document;

/** A page of an issue's layout: its number, label, section and size. */
public class Page {
    /** The table that holds the page. */
    public final PageTable source;
    public final Document issue;
    public final int number;
    public final String label;
    public final String sectionTitle;
    public final PageSize size;

    public Page(PageTable source, JSONObject json) {
        this.source = source;
        issue = source.getDocument();
        // optInt and optString give 0 or an empty string when a field is missing.
        number = json.optInt("number");
        label = json.optString("label");
        sectionTitle = json.optString("section");
        size = new PageSize(json.optInt("width"), json.optInt("height"));
    }

    public Page getPreviousPage() {
        // Neighbours come from the table by position, so the previous page of page 1 and the next
        // page of the last page are null.
        return source.getPage(number - 1);
    }

    public Page getNextPage() {
        return source.getPage(number + 1);
    }

    public Page previousPage() {
        return getPreviousPage();
    }

    public Page nextPage() {
        return getNextPage();
    }
}
