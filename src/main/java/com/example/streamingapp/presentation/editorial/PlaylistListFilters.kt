/*
 * Holds playlist list filter choices and turns them into request parameters.
 */
package com.example.streamingapp.presentation.editorial

data class PlaylistListFilters(
    val order: String? = null,
    val content: String = "all",
    val template: String? = null,
    val query: String = "",
) {
    /**
     * Default values add no key: "all" content, null order or template, and a blank query; the
     * query is sent trimmed.
     */
    fun parameters(cursor: String?): Map<String, String> = buildMap {
        order?.let { put("orderId", it) }
        if (content != "all") put("content", content)
        template?.let { put("variant", it) }
        query.trim().ifEmpty { null }?.let { put("q", it) }
        cursor?.let { put("cursor", it) }
    }
}
