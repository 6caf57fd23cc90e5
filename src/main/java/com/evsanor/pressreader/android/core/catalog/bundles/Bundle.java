/*
 * Holds a bought bundle's id and its title strings; the name shadows android.os.Bundle, so a file
 * that uses both needs a qualified name.
 */
package com.evsanor.pressreader.android.core.catalog.bundles;

import java.util.ArrayList;
import java.util.List;

/** A bundle of titles that the account bought. */
public class Bundle {
    public long id;
    public List<String> titles = new ArrayList<>();
}
