package io.jalbetix.androidsdk.publication;

/** A publication's Contributor; it holds no values here, so Moshi reads and writes it as an empty object. */
public class Contributor {
}
