/*
 * Holds one complete set of profile screen arguments and exposes them as a two-argument function
 * that forwards to ProfileScreen. The fields are set once in the constructor and read only inside
 * invoke. Repeated calls therefore always render with the same captured objects, and only the
 * trailing composer and int change.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.Composer
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.update.UpdateState
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

/**
 * Parameter order mirrors ProfileScreen one for one. Reordering a field here would silently shift
 * arguments wherever two neighbours share a type, such as the many Function0 callbacks.
 */
class ProfileScreenLambda4(
    val viewModel: ProfileViewModel,
    val learningProgressViewModel: LearningProgressViewModel,
    val onAction2: Function0<Unit>,
    val onAction3: Function0<Unit>,
    val onAction4: Function0<Unit>,
    val onAction5: Function0<Unit>,
    val onAction6: Function0<Unit>,
    val onAction7: Function0<Unit>,
    val onAction8: Function0<Unit>,
    val onValue9: Function1<String, Unit>,
    val onAction10: Function0<Unit>,
    val onAction11: Function0<Unit>,
    val onAction12: Function0<Unit>,
    val onValue13: Function1<String, Unit>,
    val onValue14: Function1<Int, Unit>,
    val onAction15: Function0<Unit>,
    val updateState: UpdateState,
    val onAction17: Function0<Unit>,
    val editorialRepository: EditorialRepository,
    val onValue19: Function1<DeepLink, Unit>,
    val onAction20: Function0<Unit>,
    val onAction21: Function0<Unit>,
    val onAction22: Function0<Unit>,
    val onAction23: Function0<Unit>,
    val onAction24: Function0<Unit>,
    val intArg25: Int?,
    val intArg26: Int?,
    val onValue27: Function1<DeepLink, Unit>,
    val value28: Int,
    val value29: Int,
    val value30: Int,
    val value31: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Both arguments arrive as Any?. The unchecked-looking casts fail with ClassCastException
     * unless the caller passes a Composer first and an Int second.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any {
        // Forwards all thirty-two stored values followed by the composer and int, and returns
        // ProfileScreen's result as is.
        return ProfileScreen(this.viewModel, this.learningProgressViewModel, this.onAction2, this.onAction3, this.onAction4, this.onAction5, this.onAction6, this.onAction7, this.onAction8, this.onValue9, this.onAction10, this.onAction11, this.onAction12, this.onValue13, this.onValue14, this.onAction15, this.updateState, this.onAction17, this.editorialRepository, this.onValue19, this.onAction20, this.onAction21, this.onAction22, this.onAction23, this.onAction24, this.intArg25, this.intArg26, this.onValue27, this.value28, this.value29, this.value30, this.value31, obj as Composer, obj2 as Int)
    }
}
