/*
 * Serves support tickets from a bundled JSON asset, keeps them in an in-memory list, and changes
 * that list when tickets are created or replied to, with fixed delays standing in for network
 * latency. The list loads lazily, so whichever method runs first triggers the asset read and
 * mapping. A missing or unreadable asset yields no tickets at all. New tickets go to the front,
 * and replies swap in an updated copy of their ticket. Because getTickets sorts by updatedAt, the
 * most recently touched ticket is listed first.
 */
package com.example.streamingapp.data.repository

import android.content.Context
import com.example.streamingapp.domain.model.MessageAuthor
import com.example.streamingapp.domain.model.SupportTicket
import com.example.streamingapp.domain.model.TicketMessage
import com.example.streamingapp.domain.model.TicketPriority
import com.example.streamingapp.domain.model.TicketStatus
import com.example.streamingapp.domain.repository.SupportRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID
import kotlinx.coroutines.delay

class FakeSupportRepository(private val context: Context) : SupportRepository {

    private val gson = Gson()

    /**
     * Filled on first access from loadTickets; from then on every method reads and writes this
     * same list.
     */
    private val tickets: MutableList<SupportTicket> by lazy { loadTickets().toMutableList() }

    override suspend fun getTickets(): List<SupportTicket> {
        delay(400)
        // Returns a new sorted list, so callers never hold the backing list, and the stable sort
        // keeps insertion order among equal timestamps.
        return tickets.sortedByDescending { it.updatedAt }
    }

    override suspend fun getTicket(id: String): SupportTicket? {
        delay(200)
        // Null when no ticket has this id.
        return tickets.find { it.id == id }
    }

    override suspend fun createTicket(
        subject: String?,
        category: String,
        description: String,
        priority: TicketPriority?,
        movieId: String?
    ): SupportTicket {
        delay(600)
        val now = System.currentTimeMillis()
        val id = UUID.randomUUID().toString()
        // A null subject becomes an empty string and a null priority becomes MEDIUM; status always
        // starts OPEN, and createdAt equals updatedAt.
        val ticket = SupportTicket(
            id = id,
            subject = subject ?: "",
            category = category,
            description = description,
            priority = priority ?: TicketPriority.MEDIUM,
            status = TicketStatus.OPEN,
            createdAt = now,
            updatedAt = now,
            // The first message carries the description as its body
            messages = listOf(
                TicketMessage(
                    id = UUID.randomUUID().toString(),
                    ticketId = id,
                    author = MessageAuthor.USER,
                    body = description,
                    createdAt = now
                )
            )
        )
        // Inserting at index 0 keeps the newest ticket first even before any sort.
        tickets.add(0, ticket)
        return ticket
    }

    override suspend fun replyToTicket(ticketId: String, body: String): TicketMessage {
        delay(500)
        val now = System.currentTimeMillis()
        val message = TicketMessage(
            id = UUID.randomUUID().toString(),
            ticketId = ticketId,
            author = MessageAuthor.USER,
            body = body,
            createdAt = now
        )
        // When no ticket matches, index is -1 and the message is still returned, but it is stored
        // nowhere.
        val index = tickets.indexOfFirst { it.id == ticketId }
        if (index >= 0) {
            val t = tickets[index]
            // The ticket is replaced by a copy whose message list is a new list with the reply
            // appended.
            tickets[index] = t.copy(
                updatedAt = now,
                messages = t.messages + message
            )
        }
        return message
    }

    private fun loadTickets(): List<SupportTicket> {
        // If the asset cannot be opened, the return inside the catch exits loadTickets with an
        // empty list.
        val json = try {
            context.assets.open("mock/support-tickets.json").bufferedReader().use { it.readText() }
        } catch (_: Exception) {
            return emptyList()
        }
        return try {
            val type = object : TypeToken<List<TicketJson>>() {}.type
            // Gson gives null for empty input, which the elvis turns into an empty list.
            val list: List<TicketJson> = gson.fromJson(json, type) ?: emptyList()
            // valueOf throws on an unknown enum name; the catch below then discards every ticket,
            // not just the bad entry.
            list.map { j ->
                SupportTicket(
                    id = j.id,
                    subject = j.subject,
                    category = j.category,
                    description = j.description,
                    priority = TicketPriority.valueOf(j.priority),
                    status = TicketStatus.valueOf(j.status),
                    createdAt = j.createdAt,
                    updatedAt = j.updatedAt,
                    messages = j.messages.map { m ->
                        TicketMessage(
                            id = m.id,
                            ticketId = m.ticketId,
                            author = MessageAuthor.valueOf(m.author),
                            body = m.body,
                            createdAt = m.createdAt
                        )
                    }
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }
}
