/*
 * Wraps one vote as a plain Int; nothing here limits its range or sign.
 */
package com.example.streamingapp.data.remote

data class VoteRequest(val vote: Int)
