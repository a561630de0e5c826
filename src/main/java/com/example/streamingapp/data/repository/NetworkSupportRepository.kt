package com.example.streamingapp.data.repository

import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.CreateSupportTicketRequest
import com.example.streamingapp.data.remote.NetworkModule
import com.example.streamingapp.data.remote.StreamingApi
import com.example.streamingapp.data.remote.SupportMessageRequest
import com.example.streamingapp.domain.model.SupportTicket
import com.example.streamingapp.domain.model.SupportTicketCategory
import com.example.streamingapp.domain.model.TicketMessage
import com.example.streamingapp.domain.model.TicketPriority
import com.example.streamingapp.domain.repository.SupportRepository
import kotlinx.coroutines.CancellationException

class NetworkSupportRepository(
    authStore: AuthStore,
    private val api: StreamingApi = NetworkModule.createApi(tokenProvider = authStore::getToken),
) : SupportRepository {
    override suspend fun getCategories(): List<SupportTicketCategory> =
        api.supportTicketCategories().items.orEmpty().map { it.toDomain() }

    override suspend fun getTickets(): List<SupportTicket> =
        api.supportTickets().items.orEmpty().map { it.toDomain() }

    override suspend fun getTicket(id: String): SupportTicket? =
        runCatching { api.supportTicket(id).toDomain() }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()

    override suspend fun createTicket(
        subject: String?,
        category: String,
        description: String,
        priority: TicketPriority?,
        movieId: String?,
    ): SupportTicket {
        val response = api.createSupportTicket(
            CreateSupportTicketRequest(
                subject = subject,
                category = category,
                priority = priority?.name,
                description = description,
                movieId = movieId,
            )
        )
        // Only the id from the create response is used. If the follow-up fetch yields null,
        // requireNotNull throws IllegalArgumentException with a fixed message.
        return requireNotNull(getTicket(response.id)) { "تیکت ساخته شد اما دریافت آن ممکن نشد" }
    }

    override suspend fun replyToTicket(ticketId: String, body: String): TicketMessage {
        val response = api.replySupportTicket(ticketId, SupportMessageRequest(body))
        // The new message is found by matching the reply response id among the refetched ticket's
        // messages. A failed fetch, or no message with that id, throws IllegalArgumentException.
        return requireNotNull(getTicket(ticketId)?.messages?.firstOrNull { it.id == response.id }) {
            "پاسخ ثبت شد اما دریافت آن ممکن نشد"
        }
    }
}
