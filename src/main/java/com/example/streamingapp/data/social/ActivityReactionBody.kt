/*
 * Pairs a scope string with a liked flag as a reaction body.
 */
package com.example.streamingapp.data.social

data class ActivityReactionBody(
    val scope: String,
    val liked: Boolean,
)
