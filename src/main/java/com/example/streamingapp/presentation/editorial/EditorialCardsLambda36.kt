/*
 * Captures every argument of one editorialCardsLambda36 call, including the Int values `$changed`,
 * `$changed1` and `$default`, so that call can be replayed later as a (Composer, Int) -> Unit
 * function.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSection

/**
 * All fields are read-only and are passed on unchanged by each invoke, so every replay uses the
 * values given at construction.
 */
class EditorialCardsLambda36(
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
     * Forwards the fields in declaration order, then composer and force. Eight callbacks share the
     * type (String) -> Unit, so a reordering here would still compile but would route clicks to
     * the wrong handler.
     */
    override operator fun invoke(composer: Composer, force: Int) { editorialCardsLambda36(section, onItemClick, onTitleClick, onMoreClick, onSeeAll, modifier, onPlay, onSave, onShare, titles, repository, showImage, showTitle, onRetry, showYear, `$changed`, `$changed1`, `$default`, composer, force)
    }
}
