/*
 * Attaches to Context a single preferences DataStore stored under the name learning_mode.
 */
package com.example.streamingapp.data.learning

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.learningDataStore: DataStore<Preferences> by preferencesDataStore("learning_mode")
