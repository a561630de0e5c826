/*
 * Body sent by replySupportTicket: one body field holding the message text.
 */
package com.example.streamingapp.data.remote

data class SupportMessageRequest(val body: String)
