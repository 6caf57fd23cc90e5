package app.reader.shared.core.data.products;

import java.util.ArrayList;
import java.util.List;

/** A product the account bought, with the titles (cids) it opens. */
public class ProductItem {
    public String id;
    public List<String> cids = new ArrayList<>();
}
