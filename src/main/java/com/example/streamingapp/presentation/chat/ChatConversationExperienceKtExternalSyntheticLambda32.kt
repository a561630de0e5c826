/*
 * Captures a ChatConversationViewModel, a callback and three state holders, so a no-argument call
 * runs ChatConversationExperience$lambda$35$lambda$33 with them.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/** Holds the captured view model, callback and states of a lambda and forwards them. */
class ChatConversationExperienceKtExternalSyntheticLambda32(
    @JvmField val `f$0`: ChatConversationViewModel,
    @JvmField val `f$1`: Function0<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: State<*>,
) : Function0<Any?> {

    override fun invoke(): Any? {
        // The holders themselves are passed, not their current values, and the result is returned
        // as is.
        return `ChatConversationExperience$lambda$35$lambda$33`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`)
    }
}
