/*
 * Checks that Moshi, once given LocalizedStringAdapter, reads and writes publication Metadata, a
 * Locator and both forms of a title. It also checks that a missing or null required field fails
 * with Moshi's JsonDataException, which names the field and its JSON path. JUnit builds a new
 * instance for each test, so every test gets fresh Moshi and Metadata adapters. The Locator and
 * Localized adapters come from that same Moshi.
 */
package io.jalbetix.androidsdk.publication;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import org.junit.Test;

import java.util.Map;

import start.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** Publication metadata through Moshi, with LocalizedStringAdapter added as a caller adds it. */
public class MetadataJsonTest extends AppTest {
    /**
     * Every adapter taken from this Moshi shares the added LocalizedStringAdapter, including the
     * Locator and Localized adapters built inside the tests.
     */
    final Moshi moshi = new Moshi.Builder().add(new LocalizedStringAdapter()).build();
    final JsonAdapter<Metadata> metadata = moshi.adapter(Metadata.class);

    @Test
    public void readsAndWritesMetadata() throws Exception {
        Metadata read = metadata.fromJson("{\"title\":{\"\":\"The Herald\"},\"@type\":\"Newspaper\",\"numberOfPages\":12,"
                + "\"author\":[{\"name\":\"Desk\"}]}");
        assertEquals(new NonLocalized("The Herald"), read.getTitle());
        assertEquals("Newspaper", read.getType());
        assertEquals(Integer.valueOf(12), read.getNumberOfPages());
        // The output is compared as an exact string. The key order (author ahead of
        // numberOfPages), the spacing inside the title map and the author written as {} must all
        // match.
        assertEquals("{\"title\":{ \"\": \"The Herald\"},\"@type\":\"Newspaper\",\"author\":[{}],\"numberOfPages\":12}",
                metadata.toJson(read));
    }

    @Test
    public void readsAndWritesLocator() throws Exception {
        String json = "{\"href\":\"/p1.html\",\"title\":\"Front\",\"locations\":{\"progression\":0.5,\"position\":3}}";
        JsonAdapter<Locator> adapter = moshi.adapter(Locator.class);
        Locator locator = adapter.fromJson(json);
        // 0.5 is exact as a float, so writing it back gives 0.5 again and the string comparison
        // below can hold.
        assertEquals(new Locator("/p1.html", null, "Front", new Locations(null, 0.5f, 3, null), null), locator);
        // Moshi leaves null fields out by default, so the null type and text are not written and
        // the output equals the input.
        assertEquals(json, adapter.toJson(locator));
    }

    /** The plain form is a map with the key ""; any other map is the title in each language. */
    @Test
    public void titleInBothFormsKeepsItsText() throws Exception {
        // The texts hold quotes, a backslash and an apostrophe, so the round trip shows that they
        // are escaped on writing and restored on reading.
        Metadata plain = new Metadata(new NonLocalized("Say \"hi\" \\ bye"), new Localized(Map.of("en", "News", "fr", "L'\"info\"")),
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null);
        assertEquals(plain, metadata.fromJson(metadata.toJson(plain)));
        // A map without the key "" reads as Localized, and every language in it is kept.
        assertEquals(new Localized(Map.of("en", "News", "de", "Nachrichten")),
                metadata.fromJson("{\"title\":{\"en\":\"News\",\"de\":\"Nachrichten\"}}").getTitle());
    }

    @Test
    public void requiredFieldsFailNamingThem() {
        // $ is the root object. A key that is absent is reported as a missing required value at
        // the object that lacks it.
        assertEquals("Required value 'title' missing at $", assertThrows(JsonDataException.class,
                () -> metadata.fromJson("{\"identifier\":\"h1\"}")).getMessage());
        assertEquals("Required value 'href' missing at $", assertThrows(JsonDataException.class,
                () -> moshi.adapter(Locator.class).fromJson("{\"type\":\"text/html\"}")).getMessage());
        // An explicit null is reported differently from an absent key: the message says "was null"
        // and the path points at the key itself.
        assertEquals("Non-null value 'href' was null at $.href", assertThrows(JsonDataException.class,
                () -> moshi.adapter(Locator.class).fromJson("{\"href\":null}")).getMessage());
        // Localized read through its own adapter needs an entries property, so {} fails instead of
        // giving an empty title.
        assertEquals("Required value 'entries' missing at $", assertThrows(JsonDataException.class,
                () -> moshi.adapter(Localized.class).fromJson("{}")).getMessage());
    }
}
