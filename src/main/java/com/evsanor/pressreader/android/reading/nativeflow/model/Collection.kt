package com.evsanor.pressreader.android.reading.nativeflow.model

/** A collection of articles in a feed; the library's rows have none. */
class Collection
