/*
 * Captures the values needed to fill a lazy list and turns them into a one-argument function
 * taking a LazyListScope. The State and MutableState fields hold the holders themselves rather
 * than snapshots. ProfileScreen therefore reads their current value whenever it runs, not the
 * value at capture time.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.streamingapp.domain.model.UserSubscription
import com.example.streamingapp.domain.update.UpdateState
import kotlin.jvm.functions.Function0

/**
 * Fields line up with ProfileScreen's list-building overload. intArg7 may be null and is passed
 * through unchecked.
 */
class ProfileScreenLambda5(
    val flag0: Boolean,
    val flag1: Boolean,
    val onAction2: Function0<Unit>,
    val state3: State<UserSubscription?>,
    val onAction4: Function0<Unit>,
    val viewModel5: ProfileViewModel,
    val state6: MutableState<Int>,
    val intArg7: Int?,
    val onAction8: Function0<Unit>,
    val updateState9: UpdateState,
    val onAction10: Function0<Unit>,
    val onAction11: Function0<Unit>,
    val onAction12: Function0<Unit>,
    val onAction13: Function0<Unit>,
    val onAction14: Function0<Unit>,
    val onAction15: Function0<Unit>,
    val onAction16: Function0<Unit>,
    val onAction17: Function0<Unit>,
    val onAction18: Function0<Unit>,
    val state19: State<ToastData?>,
    val onAction20: Function0<Unit>
) : Function1<Any?, Any?> {
    /**
     * obj must be a LazyListScope, otherwise the cast throws before any items are added.
     */
    override fun invoke(obj: Any?): Any {
        // The scope is passed last, after the twenty-one captured values.
        return ProfileScreen(this.flag0, this.flag1, this.onAction2, this.state3, this.onAction4, this.viewModel5, this.state6, this.intArg7, this.onAction8, this.updateState9, this.onAction10, this.onAction11, this.onAction12, this.onAction13, this.onAction14, this.onAction15, this.onAction16, this.onAction17, this.onAction18, this.state19, this.onAction20, obj as LazyListScope)
    }
}
