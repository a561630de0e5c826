/*
 * Persists Learning Mode settings and nudge bookkeeping in a Preferences DataStore and exposes
 * them as flows. Readers collect the mapped flows, and setters launch edits on the class's own
 * scope and return at once, so callers never wait for a write. The dismissal counter, the disabled
 * flag and the movies-completed counter work together to decide nudges: dismissals can switch
 * nudges off, a reset clears both, and showing a nudge zeroes the movie count. Missing keys read
 * as false or zero.
 */
package com.example.streamingapp.data.learning

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Preferences DataStore backing Learning Mode state and nudge tracking.
 *
 * All writes launch on a SupervisorJob-backed scope so individual failures
 * do not cancel the holder.
 */
val Context.learningDataStore: DataStore<Preferences> by preferencesDataStore(name = "learning_mode_prefs")

class LearningModePreferences(context: Context) {

    private val dataStore = context.applicationContext.learningDataStore
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Whether Learning Mode is globally enabled.
     */
    val isEnabled: StateFlow<Boolean> = dataStore.data
        .map { preferences -> preferences[Keys.ENABLED] ?: false }
        .stateIn(scope = scope, started = SharingStarted.Eagerly, initialValue = false)

    /**
     * The movie ID for which Learning Mode was enabled.
     */
    val currentMovieId: Flow<String> = dataStore.data
        .map { preferences -> preferences[Keys.CURRENT_MOVIE_ID].orEmpty() }

    // Unlike isEnabled, these flows are cold, and each collector subscribes to the DataStore
    // separately.
    val nudgesDisabled: Flow<Boolean> = dataStore.data
        .map { preferences -> preferences[Keys.NUDGES_DISABLED] ?: false }

    val nudgeDismissedCount: Flow<Int> = dataStore.data
        .map { preferences -> preferences[Keys.NUDGE_DISMISSED_COUNT] ?: 0 }

    val moviesCompletedSinceNudge: Flow<Int> = dataStore.data
        .map { preferences -> preferences[Keys.MOVIES_COMPLETED_SINCE_NUDGE] ?: 0 }

    // Writes are fire-and-forget on Dispatchers.IO, so a read right after a setter may still see
    // the old value.
    fun setEnabled(enabled: Boolean) {
        scope.launch { dataStore.edit { it[Keys.ENABLED] = enabled } }
    }

    fun setCurrentMovieId(movieId: String) {
        scope.launch { dataStore.edit { it[Keys.CURRENT_MOVIE_ID] = movieId } }
    }

    // Both keys change in one edit transaction, so observers never see the new timestamp with the
    // old movie count.
    fun recordNudgeShown() {
        scope.launch {
            dataStore.edit {
                it[Keys.LAST_NUDGE_AT] = System.currentTimeMillis()
                it[Keys.MOVIES_COMPLETED_SINCE_NUDGE] = 0
            }
        }
    }

    fun recordNudgeDismissed() {
        scope.launch {
            dataStore.edit {
                // The read and the write happen in the same transaction, so concurrent dismissals
                // are not lost. For example, a stored 1 becomes 2, which sets the disabled flag.
                val count = (it[Keys.NUDGE_DISMISSED_COUNT] ?: 0) + 1
                it[Keys.NUDGE_DISMISSED_COUNT] = count
                // A second dismissal turns nudges off.
                if (count >= 2) {
                    it[Keys.NUDGES_DISABLED] = true
                }
            }
        }
    }

    // Clearing the count alone would leave nudges off, so the flag is reset in the same
    // transaction.
    fun resetNudgeDismissCount() {
        scope.launch {
            dataStore.edit {
                it[Keys.NUDGE_DISMISSED_COUNT] = 0
                it[Keys.NUDGES_DISABLED] = false
            }
        }
    }

    // A missing key counts as 0, so the first call stores 1. recordNudgeShown sets it back to 0.
    fun incrementMoviesCompleted() {
        scope.launch {
            dataStore.edit {
                it[Keys.MOVIES_COMPLETED_SINCE_NUDGE] = (it[Keys.MOVIES_COMPLETED_SINCE_NUDGE] ?: 0) + 1
            }
        }
    }

    // These strings are the keys stored on disk, so renaming one loses the values already saved
    // under it.
    private object Keys {
        val ENABLED = booleanPreferencesKey("learning_mode_enabled")
        val CURRENT_MOVIE_ID = stringPreferencesKey("learning_mode_movie_id")
        val LAST_NUDGE_AT = longPreferencesKey("last_learning_nudge_at")
        val NUDGE_DISMISSED_COUNT = intPreferencesKey("nudge_dismissed_count")
        val NUDGES_DISABLED = booleanPreferencesKey("nudges_disabled")
        val MOVIES_COMPLETED_SINCE_NUDGE = intPreferencesKey("movies_completed_since_nudge")
    }
}
