/*
 * Applies a recursive JSON patch to a previous document and returns a new tree, deep-copying so
 * neither input is changed. Each patch node is either same, replace, an object merge, or a list
 * rebuilt by item identity, nested up to 16 levels.
 */
@file:JvmName("FeedDeltaInterceptorKt")

package com.example.streamingapp.data.sync

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull

fun applyFeedDelta(before: JsonElement, patch: JsonElement, depth: Int = 0): JsonElement {
    // Exceeding depth 16 throws IllegalArgumentException.
    require(depth <= 16)
    val operation = patch.asJsonObject
    return when (operation["kind"].asString) {
        "same" -> before.deepCopy()
        "replace" -> operation["value"].deepCopy()
        "object" -> {
            val target = before.asJsonObject.deepCopy()
            // Removals run before changes, so a key that is both removed and changed is patched
            // starting from JsonNull.
            operation.getAsJsonArray("remove").forEach { target.remove(it.asString) }
            operation.getAsJsonObject("changes").entrySet().forEach { (key, value) ->
                target.add(key, applyFeedDelta(target[key] ?: JsonNull.INSTANCE, value, depth + 1))
            }
            target
        }
        "list" -> {
            val identity = operation["identity"].asString
            val current = before.asJsonArray.associateBy { it.asJsonObject[identity].asString }
            val upserts = operation.getAsJsonObject("upserts")
            // order lists every output item; ids missing from it are dropped. With order [a, b]
            // and only b upserted, a is copied from before.
            val order = operation.getAsJsonArray("order").map { it.asString }
            require(order.size == order.distinct().size)
            JsonArray().also { output ->
                order.forEach { id ->
                    val item = upserts[id] ?: current[id] ?: error("Missing feed item")
                    // An upserted item's identity field must equal its key.
                    require(item.asJsonObject[identity].asString == id)
                    output.add(item.deepCopy())
                }
            }
        }
        else -> error("Unknown feed synchronization operation")
    }
}
