/*
 * Packages fifty-seven captured values as a two-argument function, so a caller holding only a
 * Composer and an Int can run ChatConversationExperience$lambda$10 with the full argument list.
 * The constructor stores each value in a public field, and invoke later reads them back in the
 * same order and appends its own two arguments at the end. Nothing is copied or changed in
 * between, so the target gets exactly the objects supplied at construction.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.domain.model.chat.ChatMessage
import com.example.streamingapp.presentation.player.PublicWatchControllerState

/** Holds the captured arguments of a composable lambda and forwards them together with the composer. */
class ChatConversationExperienceKtExternalSyntheticLambda10(
    @JvmField val `f$0`: ChatDetails,
    @JvmField val `f$1`: Boolean,
    @JvmField val `f$2`: Long,
    @JvmField val `f$3`: String?,
    @JvmField val `f$4`: Boolean,
    @JvmField val `f$5`: Long,
    @JvmField val `f$6`: ChatMessage?,
    @JvmField val `f$7`: ChatMessage?,
    @JvmField val `f$8`: LazyListState,
    @JvmField val `f$9`: Boolean,
    @JvmField val `f$10`: String?,
    @JvmField val `f$11`: Function0<*>,
    @JvmField val `f$12`: Function1<*, *>,
    @JvmField val `f$13`: Function0<*>,
    @JvmField val `f$14`: Function0<*>,
    @JvmField val `f$15`: Function0<*>,
    @JvmField val `f$16`: Boolean,
    @JvmField val `f$17`: Boolean,
    @JvmField val `f$18`: Function0<*>,
    @JvmField val `f$19`: Function0<*>,
    @JvmField val `f$20`: Function0<*>,
    @JvmField val `f$21`: Function0<*>,
    @JvmField val `f$22`: Function0<*>,
    @JvmField val `f$23`: Function0<*>,
    @JvmField val `f$24`: Function0<*>,
    @JvmField val `f$25`: Function0<*>,
    @JvmField val `f$26`: Function0<*>,
    @JvmField val `f$27`: Function1<*, *>,
    @JvmField val `f$28`: Function1<*, *>,
    @JvmField val `f$29`: Map<*, *>,
    @JvmField val `f$30`: Function1<*, *>,
    @JvmField val `f$31`: Boolean,
    @JvmField val `f$32`: Boolean,
    @JvmField val `f$33`: Function0<*>,
    @JvmField val `f$34`: Function2<*, *, *>,
    @JvmField val `f$35`: Function2<*, *, *>,
    @JvmField val `f$36`: Function2<*, *, *>,
    @JvmField val `f$37`: Function1<*, *>,
    @JvmField val `f$38`: PublicWatchControllerState,
    @JvmField val `f$39`: Function1<*, *>,
    @JvmField val `f$40`: Function3<*, *, *, *>,
    @JvmField val `f$41`: Function2<*, *, *>,
    @JvmField val `f$42`: Set<*>,
    @JvmField val `f$43`: Function1<*, *>,
    @JvmField val `f$44`: Boolean,
    @JvmField val `f$45`: Boolean,
    @JvmField val `f$46`: Triple<*, *, *>?,
    @JvmField val `f$47`: Function0<*>,
    @JvmField val `f$48`: Function0<*>,
    @JvmField val `f$49`: Modifier,
    @JvmField val `f$50`: Int,
    @JvmField val `f$51`: Int,
    @JvmField val `f$52`: Int,
    @JvmField val `f$53`: Int,
    @JvmField val `f$54`: Int,
    @JvmField val `f$55`: Int,
    @JvmField val `f$56`: Int,
) : Function2<Any?, Any?, Any?> {

    // Both arguments arrive as Any? because the class implements the untyped Function2. The first
    // must be a Composer and the second an Int, or the casts below throw before the target runs.
    override fun invoke(p0: Any?, p1: Any?): Any? {
        // Field order must match the target's parameter order exactly. Many neighbouring fields
        // share a type, such as the runs of Function0 and Boolean values, so swapping two would
        // still compile but would pass the wrong callback or flag. The two incoming arguments
        // always come last, after f$56.
        return `ChatConversationExperience$lambda$10`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`, `f$8`, `f$9`, `f$10`, `f$11`, `f$12`, `f$13`, `f$14`, `f$15`, `f$16`, `f$17`, `f$18`, `f$19`, `f$20`, `f$21`, `f$22`, `f$23`, `f$24`, `f$25`, `f$26`, `f$27`, `f$28`, `f$29`, `f$30`, `f$31`, `f$32`, `f$33`, `f$34`, `f$35`, `f$36`, `f$37`, `f$38`, `f$39`, `f$40`, `f$41`, `f$42`, `f$43`, `f$44`, `f$45`, `f$46`, `f$47`, `f$48`, `f$49`, `f$50`, `f$51`, `f$52`, `f$53`, `f$54`, `f$55`, `f$56`, p0 as Composer, p1 as Int)
    }
}
