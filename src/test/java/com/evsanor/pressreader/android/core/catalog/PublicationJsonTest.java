/*
 * Reads a catalog publication from JSON with a plain Moshi instance, compares it with one built by
 * its constructor, and checks that writing it back gives the same text. A second test checks
 * Moshi's messages for a missing and a null required field.
 */
package com.evsanor.pressreader.android.core.catalog;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;

import java.util.List;

import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** A catalog publication through Moshi, which finds its hand-written adapter by name. */
public class PublicationJsonTest extends AppTest {
    /**
     * Every field is set, so the round trip is exact; the failure cases are made from this text by
     * string replacement.
     */
    static final String JSON = "{\"cid\":\"h001\",\"tag\":\"daily\",\"categories\":[\"news\"],\"supplements\":[\"h002\"],"
            + "\"editions\":[\"am\",\"pm\"],\"night_edition\":\"h001n\"}";

    final JsonAdapter<CustomCatalogXmlLoader.Publication> adapter =
            new Moshi.Builder().build().adapter(CustomCatalogXmlLoader.Publication.class);

    @Test
    public void readsAndWritesBack() throws Exception {
        CustomCatalogXmlLoader.Publication publication = adapter.fromJson(JSON);
        assertEquals(new CustomCatalogXmlLoader.Publication("h001", "daily", List.of("news"), List.of("h002"),
                List.of("am", "pm"), "h001n"), publication);
        // Exact string equality means the key order and the compact formatting must match JSON as
        // written.
        assertEquals(JSON, adapter.toJson(publication));
    }

    @Test
    public void missingOrNullFieldFailsNamingIt() {
        // Dropping the night_edition pair is reported at the root path $, while replacing "daily"
        // with null is reported at $.tag.
        assertEquals("Required value 'night_edition' missing at $", assertThrows(JsonDataException.class,
                () -> adapter.fromJson(JSON.replace(",\"night_edition\":\"h001n\"", ""))).getMessage());
        assertEquals("Non-null value 'tag' was null at $.tag", assertThrows(JsonDataException.class,
                () -> adapter.fromJson(JSON.replace("\"daily\"", "null"))).getMessage());
    }
}
