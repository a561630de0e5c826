/*
 * Pairs a direct chat with a watch session; the three getters read that session's fields on each
 * access.
 */
package com.example.streamingapp.domain.model.social

data class PairedWatchDestination(
    val directChatPublicUid: String,
    val pairedSession: PublicWatchSession,
) {
    val pairedSessionPublicUid: String get() = pairedSession.publicUid
    val titlePublicUid: String get() = pairedSession.titlePublicUid
    val authoritativePositionMs: Long get() = pairedSession.authoritativePositionMs
}
