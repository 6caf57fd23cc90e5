package com.evsanor.pressreader.android.core.catalog

import app.json.JsonUtils
import k.g.a.b0.c
import k.g.a.l
import k.g.a.o
import k.g.a.t
import k.g.a.y

@Suppress("UNCHECKED_CAST")
class CustomCatalogXmlLoader_PublicationJsonAdapter(
    moshi: y
) : l<CustomCatalogXmlLoader.Publication>() {

    /**
     * The order of these names fixes the branch numbers in fromJson, so keep the two in step.
     */
    val options = o.a.a("cid", "tag", "categories", "supplements", "editions", "night_edition")

    val stringAdapter: l<String> = moshi.d(String::class.java, emptySet(), "cid")
    val stringListAdapter: l<List<String>> = moshi.d<List<String>>(JsonUtils.newParameterizedType(List::class.java, String::class.java), emptySet(), "categories")

    override fun fromJson(reader: o): CustomCatalogXmlLoader.Publication {
        var cid: String? = null

        var tag: String? = null

        var categories: List<String>? = null

        var supplements: List<String>? = null

        var editions: List<String>? = null

        var nightEdition: String? = null

        reader.e()

        // Each field may appear in any order. A later duplicate key overwrites the earlier value.
        while (reader.A()) when (reader.j0(options)) {

            // An explicit null for a known key fails at once, naming that key.
            0 -> cid = stringAdapter.fromJson(reader) ?: throw c.n("cid", "cid", reader)
            1 -> tag = stringAdapter.fromJson(reader) ?: throw c.n("tag", "tag", reader)
            2 -> categories = stringListAdapter.fromJson(reader) ?: throw c.n("categories", "categories", reader)
            3 -> supplements = stringListAdapter.fromJson(reader) ?: throw c.n("supplements", "supplements", reader)
            4 -> editions = stringListAdapter.fromJson(reader) ?: throw c.n("editions", "editions", reader)
            5 -> nightEdition = stringAdapter.fromJson(reader) ?: throw c.n("night_edition", "night_edition", reader)
            -1 -> {
                reader.l0()
                reader.m0()
            }
        }

        reader.i()

        // All six fields are required. A key that never appeared fails here, after the object has
        // been read.
        return CustomCatalogXmlLoader.Publication(
                cid = cid ?: throw c.g("cid", "cid", reader),
                tag = tag ?: throw c.g("tag", "tag", reader),
                categories = categories ?: throw c.g("categories", "categories", reader),
                supplements = supplements ?: throw c.g("supplements", "supplements", reader),
                editions = editions ?: throw c.g("editions", "editions", reader),
                nightEdition = nightEdition ?: throw c.g("night_edition", "night_edition", reader)
        )
    }

    override fun toJson(writer: t, value: CustomCatalogXmlLoader.Publication?) {
        // A null Publication is rejected, not written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.e()

        // Key names must match options so the output reads back in.
        writer.F("cid")
        stringAdapter.toJson(writer, value.cid)

        writer.F("tag")
        stringAdapter.toJson(writer, value.tag)

        writer.F("categories")
        stringListAdapter.toJson(writer, value.categories)

        writer.F("supplements")
        stringListAdapter.toJson(writer, value.supplements)

        writer.F("editions")
        stringListAdapter.toJson(writer, value.editions)

        writer.F("night_edition")
        stringAdapter.toJson(writer, value.nightEdition)

        writer.s()
    }

    override fun toString(): String {
        return buildString(56) {
            append("GeneratedJsonAdapter(").append("CustomCatalogXmlLoader.Publication").append(')')
        }
    }
}
