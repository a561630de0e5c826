/*
 * Records all arguments of one editorialCardsLambda41 call, including `$changed`, `$changed1` and
 * `$default`, so the call can be repeated through the Function2 interface with a supplied composer
 * and Int.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection

/**
 * Fields are fixed when the object is built; invoke never alters them, so each replay sees the
 * same inputs.
 */
class EditorialCardsLambda41(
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
     * Sends fields by position, composer and force last. With eight (String) -> Unit parameters,
     * reordering compiles cleanly but exchanges which handler runs.
     */
    override operator fun invoke(composer: Composer, force: Int) { editorialCardsLambda41(section, onItemClick, onTitleClick, onMoreClick, onSeeAll, modifier, onPlay, onSave, onShare, titles, repository, showImage, showTitle, onRetry, showYear, `$changed`, `$changed1`, `$default`, composer, force)
    }
}
