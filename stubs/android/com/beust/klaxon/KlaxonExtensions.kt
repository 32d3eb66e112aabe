// Stand-in for klaxon's top-level obj / string / array / get, which this app imports but klaxon
// 5.5 has only as members; written for this app's imports only. Each delegates to the member.
@file:Suppress("EXTENSION_SHADOWED_BY_MEMBER")
package com.beust.klaxon

fun JsonObject.obj(key: String): JsonObject? = this.obj(key)
fun JsonObject.string(key: String): String? = this.string(key)
fun <T> JsonObject.array(key: String): JsonArray<T>? = this.array<T>(key)
operator fun JsonArray<*>.get(key: String): JsonArray<Any?> = this.get(key)
