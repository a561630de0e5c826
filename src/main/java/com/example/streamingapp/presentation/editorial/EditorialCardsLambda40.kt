/*
 * Wraps the complete argument list for an editorialCardsLambda40 call, `$changed`, `$changed1` and
 * `$default` included, as a (Composer, Int) -> Unit function that reissues the call whenever it is
 * invoked.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection

/**
 * Nothing here is mutable, so each invocation repeats the call with exactly the captured section,
 * callbacks and flags.
 */
class EditorialCardsLambda40(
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
     * Order matches the field declarations, then composer and force. Same-typed callbacks make a
     * positional mistake invisible to the compiler, so keep this list aligned with the
     * declarations.
     */
    override operator fun invoke(composer: Composer, force: Int) { editorialCardsLambda40(section, onItemClick, onTitleClick, onMoreClick, onSeeAll, modifier, onPlay, onSave, onShare, titles, repository, showImage, showTitle, onRetry, showYear, `$changed`, `$changed1`, `$default`, composer, force)
    }
}
