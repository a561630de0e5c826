/*
 * Composable label showing a person's display name, followed by their handle when one exists.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.SocialPersonCard

internal class PersonNameLabel(
    private val person: SocialPersonCard
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Display name Kim with username kim gives "Kim  @kim"; a null username adds nothing.
        Text(
            text = person.displayName + person.username?.let { "  @$it" }.orEmpty()
        )
    }

}
