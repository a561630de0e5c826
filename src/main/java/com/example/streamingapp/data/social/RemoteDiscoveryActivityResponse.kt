/*
 * Holds a page of activities plus pagination; when either is absent it falls back to an empty list
 * or a default SocialPagination.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPagination

data class RemoteDiscoveryActivityResponse(
    val data: List<RemoteDiscoveryActivity> = emptyList(),
    val pagination: SocialPagination = SocialPagination(),
)
