/*
 * Holds the full argument set for an editorialCardsLambda37 call, including `$changed`,
 * `$changed1` and `$default`, and exposes it as a (Composer, Int) -> Unit function that repeats
 * the call on demand.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection

/**
 * Every field is a val fixed at construction, so repeated invocations always pass identical
 * section, callbacks, flags and Int values.
 */
class EditorialCardsLambda37(
    val section: EditorialSection,
    val onItemClick: (String) -> Unit,
    val onTitleClick: (String) -> Unit,
    val onMoreClick: (String) -> Unit,
    val onSeeAll: (String) -> Unit,
    val modifier: Modifier,
    val onPlay: (String) -> Unit,
    val onSave: (String) -> Unit,
    val onShare: (String) -> Unit,
    val titles: List<*>,
    val repository: EditorialRepository,
    val showImage: Boolean,
    val showTitle: Boolean,
    val onRetry: () -> Unit,
    val showYear: Boolean,
    val `$changed`: Int,
    val `$changed1`: Int,
    val `$default`: Int
) : Function2<Composer, Int, Unit> {
    /**
     * Fields go out in declaration order, followed by composer and force. Because most callbacks
     * share one type, any misordering compiles silently and swaps their behaviour.
     */
    override operator fun invoke(composer: Composer, force: Int) { editorialCardsLambda37(section, onItemClick, onTitleClick, onMoreClick, onSeeAll, modifier, onPlay, onSave, onShare, titles, repository, showImage, showTitle, onRetry, showYear, `$changed`, `$changed1`, `$default`, composer, force)
    }
}
