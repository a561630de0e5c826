/*
 * Renders the body of an editorial detail screen from a shared load state. It picks one of four
 * views: a spinner, a blocked notice, the article, or a message panel. The class holds the
 * repository, id, navigation callbacks, state and retry counter, and `invoke` reads `state.value`
 * on each recomposition. It never loads anything itself; its retry button only increments the
 * shared counter.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy

internal class EditorialDetailBody(
    private val repository: EditorialRepository,
    private val uid: String,
    private val onTitle: (String) -> Unit,
    private val onPlaylist: (String) -> Unit,
    private val onPerson: (String) -> Unit,
    private val onBack: () -> Unit,
    private val state: State<EditorialLoadState<EditorialContent>>,
    private val retry: MutableIntState,
) {
  @Composable
  operator fun invoke(padding: PaddingValues) {
    // The spinner appears only while loading with no content yet. During a reload that already has
    // content, the article stays on screen.
    if (state.value.loading && state.value.content == null) {
      Box(
          modifier = Modifier.fillMaxSize().padding(padding),
          contentAlignment = Alignment.Center,
      ) {
        CircularProgressIndicator()
      }
    } else {
      // Posts and shorts are hidden while the access policy disables them.
      val blocked = !LocalChatAccessPolicy.current.postsReelsEnabled &&
          state.value.content?.kind in setOf("POST", "SHORT")
      if (blocked) {
        Text(
            "این محتوا در دسترس نیست",
            modifier = Modifier
                .padding(padding)
                .padding(24.dp),
        )
      } else {
        if (state.value.content != null) {
          // Keying on `repository.identityKey` and `uid` means a change in either drops the
          // article's remembered state instead of carrying it over to different content.
          key(repository.identityKey, uid) {
            EditorialArticle(state.value.content!!, Modifier.padding(padding), onTitle, onPlaylist, onPerson, onBack)
          }
        } else {
          Column(
              modifier = Modifier.fillMaxWidth().padding(padding).padding(24.dp),
              horizontalAlignment = Alignment.CenterHorizontally,
          ) {
            // The message takes the unavailable text first, then the error string, and finally the
            // not-found text when `error` is null.
            Text(
                text = if (state.value.unavailable)
                    "این محتوا دیگر منتشرشده یا در دسترس نیست."
                else
                    state.value.error ?: "محتوایی پیدا نشد.",
            )
            if (!state.value.unavailable) {
              // Each tap adds one, say 2 to 3, so the counter changes even on repeated taps.
              TextButton(onClick = { retry.intValue = retry.intValue + 1 }) {
                Text("تلاش دوباره")
              }
            }
          }
        }
      }
    }
  }
}
