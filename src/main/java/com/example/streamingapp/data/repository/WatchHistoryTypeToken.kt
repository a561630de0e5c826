/*
 * Captures the generic List<WatchHistoryItemJson> type so Gson can deserialize it despite erasure.
 */
package com.example.streamingapp.data.repository

import com.google.gson.reflect.TypeToken

internal class WatchHistoryTypeToken : TypeToken<List<WatchHistoryItemJson>>()
