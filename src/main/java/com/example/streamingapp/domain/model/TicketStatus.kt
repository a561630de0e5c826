/*
 * Four ticket states, declared from OPEN to CLOSED, so ordinals follow that order.
 */
package com.example.streamingapp.domain.model

enum class TicketStatus { OPEN, IN_PROGRESS, ANSWERED, CLOSED }
