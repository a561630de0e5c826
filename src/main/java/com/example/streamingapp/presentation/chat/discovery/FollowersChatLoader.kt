/*
 * Returns a suspend block for a coroutine scope that, once run, loads the person's profile by
 * userUid; onChat itself is never called.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.SocialPersonCard
import kotlinx.coroutines.CoroutineScope

internal fun followersChatLoader(
    onChat: ((String) -> Unit)?,
    onLoadProfile: (String) -> Unit,
    person: SocialPersonCard,
): suspend CoroutineScope.() -> Unit = {
    // The profile is only loaded when a chat action is available.
    onChat?.let { onLoadProfile(person.userUid) }
}
