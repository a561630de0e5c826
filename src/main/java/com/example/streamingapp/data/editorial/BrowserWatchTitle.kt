/*
 * Pairs a title uid with a content type string; equality compares both.
 */
package com.example.streamingapp.data.editorial

data class BrowserWatchTitle(val titleUid: String, val contentType: String)
