/*
 * Captures List<PlaylistDto> as a runtime type so Gson creates PlaylistDto elements.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.data.remote.PlaylistDto
import com.google.gson.reflect.TypeToken

internal class PlaylistsTypeToken : TypeToken<List<PlaylistDto>>()
