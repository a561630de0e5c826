/*
 * Shows follow when the status is already ACCEPTED or PENDING (null never matches), or when a
 * discoverable viewer can follow or has an updated status under the ENABLED policy.
 */
package com.example.streamingapp.presentation.chat.discovery

fun showActivityFollowAction(
    canFollow: Boolean,
    viewerDiscoverable: Boolean,
    followStatus: String?,
    hasUpdatedStatus: Boolean,
    followPolicy: String,
): Boolean {
    return followStatus in setOf("ACCEPTED", "PENDING") ||
        (viewerDiscoverable && (canFollow || hasUpdatedStatus && followPolicy == "ENABLED"))
}
