/*
 * Keeps the arguments of one editorialCardsLambda39 call, including `$changed`, `$changed1` and
 * `$default`, and implements Function2 so the caller can rerun that exact call with a composer and
 * an Int.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection

/**
 * The constructor is the only place these values are set; each later invoke reuses them as given.
 */
class EditorialCardsLambda39(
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
     * Arguments are forwarded by position, ending with composer and force. Since eight parameters
     * are (String) -> Unit, a misordered call here would still type-check but misroute events.
     */
    override operator fun invoke(composer: Composer, force: Int) { editorialCardsLambda39(section, onItemClick, onTitleClick, onMoreClick, onSeeAll, modifier, onPlay, onSave, onShare, titles, repository, showImage, showTitle, onRetry, showYear, `$changed`, `$changed1`, `$default`, composer, force)
    }
}
