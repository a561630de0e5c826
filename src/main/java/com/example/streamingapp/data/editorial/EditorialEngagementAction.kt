/*
 * Carries one action string, which is required because it has no default.
 */
package com.example.streamingapp.data.editorial

data class EditorialEngagementAction(
    val action: String,
)
