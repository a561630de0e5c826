/*
 * Gathers nine fixed composable lambdas in one object so screens can reuse stable shared instances
 * instead of building new ones on each composition. Entries one to five wrap INSTANCE objects with
 * composableLambdaInstance, each under its own integer key. Entries six to nine just forward
 * values stored in the numbered holder objects. lambda-6 reads lambda-5 from here only when it
 * runs, not when it is created.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The suppression covers the casts below, because composableLambdaInstance returns a general
 * composable lambda type that has to be narrowed to each receiver type.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$RichMovieDetailsScreenKt` {
    // Wraps the shared lambda classes as composable lambda instances.
    internal val `lambda-1`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(508685733, false, `ComposableSingletons$RichMovieDetailsScreenKt$1`.INSTANCE)
            as (@Composable RowScope.() -> Unit)

    internal val `lambda-2`: @Composable () -> Unit =
        composableLambdaInstance(596747282, false, `ComposableSingletons$RichMovieDetailsScreenKt$2`.INSTANCE)
            as (@Composable () -> Unit)

    internal val `lambda-3`: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(668943568, false, `ComposableSingletons$RichMovieDetailsScreenKt$3`.INSTANCE)
            as (@Composable LazyItemScope.() -> Unit)

    internal val `lambda-4`: @Composable () -> Unit =
        composableLambdaInstance(-1363287621, false, `ComposableSingletons$RichMovieDetailsScreenKt$4`.INSTANCE)
            as (@Composable () -> Unit)

    internal val `lambda-5`: @Composable () -> Unit =
        composableLambdaInstance(884811802, false, `ComposableSingletons$RichMovieDetailsScreenKt$5`.INSTANCE)
            as (@Composable () -> Unit)

    /**
     * These forwarding entries carry no key of their own. Reading one first loads its holder
     * object, which builds the lambda once.
     */
    internal val `lambda-6`: @Composable LazyItemScope.() -> Unit =
        `ComposableSingletons$RichMovieDetailsScreenKt$6`.`lambda-6`

    internal val `lambda-7`: @Composable RowScope.() -> Unit =
        `ComposableSingletons$RichMovieDetailsScreenKt$7`.`lambda-7`

    internal val `lambda-8`: @Composable RowScope.() -> Unit =
        `ComposableSingletons$RichMovieDetailsScreenKt$8`.`lambda-8`

    internal val `lambda-9`: @Composable RowScope.() -> Unit =
        `ComposableSingletons$RichMovieDetailsScreenKt$9`.`lambda-9`
}
