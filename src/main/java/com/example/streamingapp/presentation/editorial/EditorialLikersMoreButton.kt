/*
 * A list-item button that loads the next page of likers by launching EditorialLikersLoad in the
 * caller's scope with the same shared state holders. It is disabled while busy. Its label shows
 * the last error message when there is one and a fixed label otherwise, so tapping it again
 * retries.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialPerson
import kotlinx.coroutines.launch

internal class EditorialLikersMoreButton(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val more: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val repository: EditorialRepository,
    private val uid: String,
    private val cursor: androidx.compose.runtime.MutableState<String?>,
    private val items: androidx.compose.runtime.MutableState<List<EditorialSocialPerson>>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        TextButton(
            onClick = remember(scope, busy, more, error, repository, uid, cursor, items) {
                {
                    // launch returns at once and the load runs in the given scope.
                    scope.launch {
                        EditorialLikersLoad(
                            repository,
                            uid,
                            busy,
                            more,
                            error,
                            cursor,
                            items
                        )
                    }
                    // Makes the lambda return Unit instead of the launched Job, which fits
                    // onClick's type.
                    Unit
                }
            },
            enabled = !busy.value,
            content = { Text(error.value ?: "نمایش بیشتر") }
        )
    }
}
