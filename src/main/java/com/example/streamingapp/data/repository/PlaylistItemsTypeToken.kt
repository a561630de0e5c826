/*
 * Captures Map<String, Set<String>> so Gson deserializes the values as sets rather than lists.
 */
package com.example.streamingapp.data.repository

import com.google.gson.reflect.TypeToken

internal class PlaylistItemsTypeToken : TypeToken<Map<String, Set<String>>>()
