/*
 * Bundles a fixed set of profile screen arguments so they can be passed around as a two-argument
 * function and applied later. The constructor stores every value unchanged, and invoke only reads
 * them. Each call therefore reuses the values captured when the object was built and adds only the
 * composer and int supplied by the caller.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.Composer
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.update.UpdateState
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

/**
 * Fields follow the exact parameter order of profileScreen. value28 to value31 pass through as
 * plain ints, and this class gives them no meaning of its own.
 */
class ProfileScreenLambda12(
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
     * The signature is untyped, so obj must be a Composer and obj2 an Int. Any other type makes a
     * cast throw ClassCastException before profileScreen is reached.
     */
    override fun invoke(obj: Any?, obj2: Any?): Any {
        // Captured fields go first in declaration order, with the caller's composer and int
        // appended last. The result is whatever profileScreen returns.
        return profileScreen(this.viewModel, this.learningProgressViewModel, this.onAction2, this.onAction3, this.onAction4, this.onAction5, this.onAction6, this.onAction7, this.onAction8, this.onValue9, this.onAction10, this.onAction11, this.onAction12, this.onValue13, this.onValue14, this.onAction15, this.updateState, this.onAction17, this.editorialRepository, this.onValue19, this.onAction20, this.onAction21, this.onAction22, this.onAction23, this.onAction24, this.intArg25, this.intArg26, this.onValue27, this.value28, this.value29, this.value30, this.value31, obj as Composer, obj2 as Int)
    }
}
