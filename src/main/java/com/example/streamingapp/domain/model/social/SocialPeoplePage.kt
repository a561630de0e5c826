/*
 * One page of person cards with its pagination, both defaulting when omitted.
 */
package com.example.streamingapp.domain.model.social

data class SocialPeoplePage(
    val data: List<SocialPersonCard> = emptyList(),
    val pagination: SocialPagination = SocialPagination()
)
