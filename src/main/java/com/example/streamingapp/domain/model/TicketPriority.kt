/*
 * Three ticket priority levels, declared lowest first, so ordinals rise with priority.
 */
package com.example.streamingapp.domain.model

enum class TicketPriority { LOW, MEDIUM, HIGH }
