package com.dratetia.garbageclassification.model

/** The searched name itself, with its type. */
class ExtractGarbageModel(
    val name: String,
    val typeName: String?,
    val color: String?,
    val largeIconUrl: String?,
    val smallIconUrl: String?
)

/** A garbage whose name contains the searched one. */
class SimilarGarbageModel(val name: String, val typeName: String?, val color: String?, val smallIconUrl: String?)

/** Nothing found for the name. */
class NoSimilarGarbageModel(val name: String)
