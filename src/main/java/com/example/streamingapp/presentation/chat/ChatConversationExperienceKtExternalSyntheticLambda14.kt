/*
 * Captures eighteen values and, when called with a Composer and an Int, runs
 * ChatConversationExperience$lambda$14 with those values followed by the two arguments.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.Composer
import com.example.streamingapp.domain.model.chat.ChatMessage

/** Holds the captured arguments of a composable lambda and forwards them together with the composer. */
class ChatConversationExperienceKtExternalSyntheticLambda14(
    @JvmField val `f$0`: Boolean,
    @JvmField val `f$1`: Boolean,
    @JvmField val `f$2`: String?,
    @JvmField val `f$3`: Boolean,
    @JvmField val `f$4`: Function1<*, *>,
    @JvmField val `f$5`: Function0<*>,
    @JvmField val `f$6`: Function0<*>,
    @JvmField val `f$7`: ChatMessage?,
    @JvmField val `f$8`: ChatMessage?,
    @JvmField val `f$9`: Function0<*>,
    @JvmField val `f$10`: Function0<*>,
    @JvmField val `f$11`: Function0<*>,
    @JvmField val `f$12`: Function0<*>,
    @JvmField val `f$13`: Function0<*>,
    @JvmField val `f$14`: Function0<*>,
    @JvmField val `f$15`: Function0<*>,
    @JvmField val `f$16`: Int,
    @JvmField val `f$17`: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * The casts fail if p0 is not a Composer or if p1 is null or not an Int. Whatever the target
     * returns is passed back unchanged.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // Fields f$0 through f$17 go first, in declaration order.
        return `ChatConversationExperience$lambda$14`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, p0 as Composer, p1 as Int)
    }
}
