/*
 * Pairs a liked flag with the total likes count for an activity's reaction state.
 */
package com.example.streamingapp.domain.model.social

data class ActivityReaction(val liked: Boolean, val likesCount: Int)
