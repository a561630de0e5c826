/*
 * One page of social person cards with pagination; the defaults let missing JSON fields decode as
 * an empty page.
 */
package com.example.streamingapp.data.social

import com.example.streamingapp.domain.model.social.SocialPagination
import com.example.streamingapp.domain.model.social.SocialPersonCard

data class SocialPeopleResponse(
    val data: List<SocialPersonCard> = emptyList(),
    val pagination: SocialPagination = SocialPagination()
)
