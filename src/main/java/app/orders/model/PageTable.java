package app.orders.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.orders.document.Document;

/** The pages and sections of a downloaded issue, as its layout.json lists them. */
public class PageTable {
    public final Document document;
    public final List<Page> pages = new ArrayList<>();
    /** The sections: title, first and last page. */
    public final JSONArray sections;
    public final boolean rightToLeft;

    public PageTable(Document document, JSONObject layout) {
        this.document = document;
        rightToLeft = layout.optBoolean("rightToLeft");
        JSONArray list = layout.optJSONArray("pages");
        for (int i = 0; list != null && i < list.length(); i++) {
            pages.add(new Page(this, list.optJSONObject(i)));
        }
        JSONArray ranges = layout.optJSONArray("sections");
        sections = ranges != null ? ranges : new JSONArray();
    }

    /** The table of the layout; null while the issue isn't downloaded. */
    public static PageTable load(Document document) {
        JSONObject layout = document.getLayout();
        return layout != null ? new PageTable(document, layout) : null;
    }

    /** The page of the number (from 1), or null. */
    public Page getPage(int number) {
        return number >= 1 && number <= pages.size() ? pages.get(number - 1) : null;
    }

    public Document getDocument() {
        return document;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }
}
