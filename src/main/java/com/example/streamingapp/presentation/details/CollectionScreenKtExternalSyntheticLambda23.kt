/*
 * Holds every argument of one collection screen call as fields, so the call can be repeated later
 * with the same inputs. When Compose invokes it with a Composer and an Int, it forwards all fields
 * unchanged to collectionScreenLambda23, followed by those two values.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.runtime.Composer
import com.example.streamingapp.data.editorial.EditorialPagination
import com.example.streamingapp.data.editorial.EditorialRepository

// Restart lambda: recomposes the collection screen with the arguments it captured.
class CollectionScreenKtExternalSyntheticLambda23(
   val title: String,
   val viewModel: PublicPlaylistViewModel,
   val onBack: () -> Unit,
   val onSelect: Function1<*, *>,
   val onCreate: Function3<*, *, *, *>,
   val onAction: Function1<*, *>,
   val items: List<*>,
   val pagination: EditorialPagination,
   val onItemClick: Function1<*, *>,
   val onUpdate: Function1<*, *>,
   val onRetry: () -> Unit,
   val repository: EditorialRepository,
   val firstIndex: Int,
   val secondIndex: Int,
   val thirdIndex: Int
) : (Composer, Int) -> Any? {
    /**
     * The Composer and Int are appended after all captured fields. Whatever
     * collectionScreenLambda23 returns is returned unchanged.
     */
    override fun invoke(p1: Composer, p2: Int): Any? {
        // The argument order must match collectionScreenLambda23's parameter list exactly. The
        // three indices come before the Composer and Int.
        return collectionScreenLambda23(
            title,
            viewModel,
            onBack,
            onSelect,
            onCreate,
            onAction,
            items,
            pagination,
            onItemClick,
            onUpdate,
            onRetry,
            repository,
            firstIndex,
            secondIndex,
            thirdIndex,
            p1,
            p2
        )
    }
}
