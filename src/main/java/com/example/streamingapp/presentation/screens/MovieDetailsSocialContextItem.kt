/*
 * Wraps TitleSocialContextSection, passing the social context along and forwarding the profile
 * callback as the member click handler; either callback may be null and is passed on unchanged.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.TitleSocialContext
import com.example.streamingapp.presentation.details.TitleSocialContextSection

@Composable
internal fun MovieDetailsSocialContextItem(
    context: TitleSocialContext,
    onSocialProfileClick: ((String) -> Unit)?,
    onCollectionClick: ((String) -> Unit)?,
) {
    TitleSocialContextSection(
        context = context,
        onMemberClick = onSocialProfileClick,
        onCollectionClick = onCollectionClick,
    )
}
