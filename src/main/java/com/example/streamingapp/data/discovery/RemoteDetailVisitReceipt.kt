/*
 * Visit acknowledgement whose recorded flag defaults to false.
 */
package com.example.streamingapp.data.discovery

data class RemoteDetailVisitReceipt(
    val recorded: Boolean = false,
)
