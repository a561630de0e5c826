/*
 * Wraps one EditorialContent item, defaulting to an empty instance.
 */
package com.example.streamingapp.data.editorial

data class EditorialDetail(
    val item: EditorialContent = EditorialContent(),
)
