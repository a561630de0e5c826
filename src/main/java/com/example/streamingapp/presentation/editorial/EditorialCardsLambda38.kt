/*
 * Stores each argument of an editorialCardsLambda38 call, among them `$changed`, `$changed1` and
 * `$default`, so that call can run again as a (Composer, Int) -> Unit function with a fresh
 * composer.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection

/**
 * Values are captured once and never change, so a replay cannot pick up a newer section, titles
 * list or flag.
 */
class EditorialCardsLambda38(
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
     * Passes the fields positionally, then composer and force. The many same-typed (String) ->
     * Unit callbacks mean the compiler cannot catch a swapped position here.
     */
    override operator fun invoke(composer: Composer, force: Int) { editorialCardsLambda38(section, onItemClick, onTitleClick, onMoreClick, onSeeAll, modifier, onPlay, onSave, onShare, titles, repository, showImage, showTitle, onRetry, showYear, `$changed`, `$changed1`, `$default`, composer, force)
    }
}
