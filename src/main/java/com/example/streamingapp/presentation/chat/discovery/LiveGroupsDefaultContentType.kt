/*
 * Gives live-session items a content type that is always null, so every session shares one type.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.PublicLiveSession

internal object LiveGroupsDefaultContentType : Function1<PublicLiveSession, Any?> {
    override fun invoke(item: PublicLiveSession): Any? = null
}
