/*
 * Holds a deviceUid and keyId pair, visible only within this file.
 */
package com.example.streamingapp.data.media

private data class DeviceContext(val deviceUid: String, val keyId: String)
