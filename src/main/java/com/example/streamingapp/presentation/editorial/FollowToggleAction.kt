/*
 * Handles a follow-button tap as a function object: signed-out users are only sent to sign-in,
 * while signed-in users get a coroutine that follows or unfollows one person and patches that
 * person's entry in the shared list state. followingUid marks whose request is in flight, and
 * error receives a message when the request fails.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.EditorialSocialPerson
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FollowToggleAction(
    private val repository: EditorialRepository,
    private val onSignIn: () -> Unit,
    private val scope: CoroutineScope,
    private val person: EditorialSocialPerson,
    private val people: PeopleDiscoveryRepository,
    private val followingUid: MutableState<String?>,
    private val items: MutableState<List<EditorialSocialPerson>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // No request is made here, so the list, busy marker and error state stay untouched.
        if (!repository.authenticated) {
            onSignIn()
        } else {
            scope.launch {
                // Set before the network call so the UI can tell which row is busy; the finally
                // block clears it after success, failure or cancellation alike.
                followingUid.value = person.uid
                try {
                    // A pending request is withdrawn the same way as an accepted follow.
                    val r = if (person.following || person.followStatus == "PENDING") {
                        people.unfollow(person.uid)
                    } else {
                        people.follow(person.uid)
                    }
                    // Only entries with a matching uid are replaced, with their state taken from
                    // the response: status "ACCEPTED" gives following true, while "PENDING" gives
                    // following false and followStatus "PENDING".
                    items.value = items.value.map { current ->
                        if (current.uid == person.uid) {
                            current.copy(
                                following = r.status == "ACCEPTED",
                                followStatus = r.status
                            )
                        } else {
                            current
                        }
                    }
                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation propagates instead of being reported as a
                    // failed follow.
                    throw e
                } catch (_: Exception) {
                    // The list is left as it was, since the patch above never ran.
                    error.value = "ثبت دنبال\u200cکردن انجام نشد."
                } finally {
                    followingUid.value = null
                }
            }
        }
    }
}
