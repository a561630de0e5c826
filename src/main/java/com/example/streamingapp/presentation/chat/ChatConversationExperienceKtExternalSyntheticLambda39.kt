/*
 * Stores thirty captured values and passes them, plus a Composer and an Int, into
 * ChatConversationExperience$lambda$41 whenever invoke is called. The fields are read in
 * declaration order, so the target gets the same ChatDetails, LazyListState, callbacks, Modifier
 * and Float that were supplied at construction.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage

/** Holds the captured arguments of a composable lambda and forwards them together with the composer. */
class ChatConversationExperienceKtExternalSyntheticLambda39(
    @JvmField val `f$0`: ChatDetails,
    @JvmField val `f$1`: String?,
    @JvmField val `f$2`: Boolean,
    @JvmField val `f$3`: Long,
    @JvmField val `f$4`: ChatMessage?,
    @JvmField val `f$5`: ChatMessage?,
    @JvmField val `f$6`: LazyListState,
    @JvmField val `f$7`: Function1<*, *>,
    @JvmField val `f$8`: Function0<*>,
    @JvmField val `f$9`: Function0<*>,
    @JvmField val `f$10`: Function0<*>,
    @JvmField val `f$11`: Function0<*>,
    @JvmField val `f$12`: Function0<*>,
    @JvmField val `f$13`: Function0<*>,
    @JvmField val `f$14`: Function0<*>,
    @JvmField val `f$15`: Function0<*>,
    @JvmField val `f$16`: Function1<*, *>,
    @JvmField val `f$17`: Function1<*, *>,
    @JvmField val `f$18`: Modifier,
    @JvmField val `f$19`: Map<*, *>,
    @JvmField val `f$20`: Function1<*, *>,
    @JvmField val `f$21`: Boolean,
    @JvmField val `f$22`: String?,
    @JvmField val `f$23`: Function0<*>,
    @JvmField val `f$24`: Function0<*>,
    @JvmField val `f$25`: Float,
    @JvmField val `f$26`: Int,
    @JvmField val `f$27`: Int,
    @JvmField val `f$28`: Int,
    @JvmField val `f$29`: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Both parameters arrive as Any? because the class implements the untyped Function2. p0 must
     * be a Composer and p1 an Int, or the casts throw.
     */
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // The adjacent Function0 fields f$8 to f$15 and the trailing Int fields f$26 to f$29 have
        // identical types. Type checking cannot catch a swap among them, so their order must be
        // matched by hand against the target's parameter list.
        return `ChatConversationExperience$lambda$41`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`, `f$23`, `f$24`, `f$25`, `f$26`, `f$27`, `f$28`, `f$29`, p0 as Composer, p1 as Int)
    }
}
