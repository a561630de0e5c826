/*
 * Gives every activity item a null content type, so all activity rows share one type.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.FollowingActivityItem

object SocialCinemaHubActivityNoContentType : Function1<FollowingActivityItem, Nothing?> {
    override fun invoke(item: FollowingActivityItem): Nothing? = null
}
