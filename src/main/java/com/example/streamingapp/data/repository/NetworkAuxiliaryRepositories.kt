package com.example.streamingapp.data.repository

import com.example.streamingapp.data.remote.BroadcastDto
import com.example.streamingapp.data.remote.LearningItemDto
import com.example.streamingapp.data.remote.LearningSubtitleDto
import com.example.streamingapp.data.remote.SaveLearningItemRequest
import com.example.streamingapp.data.remote.SavedLearningItemDto
import com.example.streamingapp.data.remote.SupportTicketCategoryDto
import com.example.streamingapp.data.remote.SupportTicketDto
import com.example.streamingapp.data.remote.TicketMessageDto
import com.example.streamingapp.domain.model.BroadcastMessage
import com.example.streamingapp.domain.model.BroadcastMessageType
import com.example.streamingapp.domain.model.CEFRLevel
import com.example.streamingapp.domain.model.LearningItem
import com.example.streamingapp.domain.model.LearningItemType
import com.example.streamingapp.domain.model.LearningStatus
import com.example.streamingapp.domain.model.LearningSubtitleLine
import com.example.streamingapp.domain.model.MessageAuthor
import com.example.streamingapp.domain.model.SupportTicket
import com.example.streamingapp.domain.model.SupportTicketCategory
import com.example.streamingapp.domain.model.TicketMessage
import com.example.streamingapp.domain.model.TicketPriority
import com.example.streamingapp.domain.model.TicketStatus
import com.example.streamingapp.domain.model.UserSavedLearningItem

internal fun SupportTicketDto.toDomain(): SupportTicket {
    return SupportTicket(
        id = id,
        subject = subject,
        category = category,
        description = description,
        priority = enumOrDefault(priority, TicketPriority.MEDIUM),
        status = enumOrDefault(status, TicketStatus.OPEN),
        createdAt = createdAt,
        updatedAt = updatedAt,
        messages = messages.orEmpty().map { it.toDomain() }
    )
}

/**
 * Copies every field one-to-one with no defaults or conversions.
 */
internal fun SupportTicketCategoryDto.toDomain(): SupportTicketCategory {
    return SupportTicketCategory(
        id = id,
        name = name,
        isSystem = isSystem,
        isEditable = isEditable,
        isMovieRequest = isMovieRequest,
        requiresSubject = requiresSubject,
        requiresPriority = requiresPriority
    )
}

/**
 * Any author string that matches no MessageAuthor constant is treated as USER.
 */
internal fun TicketMessageDto.toDomain(): TicketMessage {
    return TicketMessage(
        id = id,
        ticketId = ticketId,
        author = enumOrDefault(author, MessageAuthor.USER),
        body = body,
        createdAt = createdAt
    )
}

/**
 * Comparing isImportant with true turns both null and false into false. The type falls back to
 * INFO.
 */
internal fun BroadcastDto.toDomain(): BroadcastMessage {
    return BroadcastMessage(
        id = id,
        title = title,
        body = body,
        type = enumOrDefault(type, BroadcastMessageType.INFO),
        createdAt = createdAt,
        isRead = isRead,
        ctaLabel = ctaLabel,
        ctaDeeplink = ctaDeeplink,
        expireAtMs = expireAtMs,
        isImportant = isImportant == true,
        releaseVersionCode = releaseVersionCode
    )
}

/**
 * A null learningItems list becomes empty, so each subtitle line always has a list it can iterate.
 */
internal fun LearningSubtitleDto.toDomain(): LearningSubtitleLine {
    return LearningSubtitleLine(
        id = id,
        movieId = movieId,
        startMs = startMs,
        endMs = endMs,
        faText = faText,
        enText = enText,
        learningItems = learningItems.orEmpty().map { it.toDomain() }
    )
}

/**
 * Defaults to WORD for the type and B1 for the level. For example, a level of "c1" maps to C1,
 * while "X9" maps to B1.
 */
internal fun LearningItemDto.toDomain(): LearningItem {
    return LearningItem(
        id = id,
        type = enumOrDefault(type, LearningItemType.WORD),
        text = text,
        meaningFa = meaningFa,
        level = enumOrDefault(level, CEFRLevel.B1),
        partOfSpeech = partOfSpeech,
        startChar = startChar,
        endChar = endChar,
        example = example,
        confidence = confidence
    )
}

internal fun SavedLearningItemDto.toDomain(): UserSavedLearningItem {
    return UserSavedLearningItem(
        id = id,
        learningItem = learningItem.toDomain(),
        movieId = movieId,
        movieTitle = movieTitle,
        subtitleText = subtitleText,
        startMs = startMs,
        endMs = endMs,
        status = enumOrDefault(status, LearningStatus.NEW)
    )
}

/**
 * Rebuilds the DTO shape, writing each enum as its constant name. The saved item's own id is not
 * part of the request.
 */
internal fun UserSavedLearningItem.toRequest(): SaveLearningItemRequest {
    return SaveLearningItemRequest(
        learningItem = LearningItemDto(
            id = learningItem.id,
            type = learningItem.type.name,
            text = learningItem.text,
            meaningFa = learningItem.meaningFa,
            level = learningItem.level.name,
            partOfSpeech = learningItem.partOfSpeech,
            startChar = learningItem.startChar,
            endChar = learningItem.endChar,
            example = learningItem.example,
            confidence = learningItem.confidence
        ),
        movieId = movieId,
        movieTitle = movieTitle,
        subtitleText = subtitleText,
        startMs = startMs,
        endMs = endMs,
        status = status.name
    )
}

// Case-insensitive lookup by constant name; unknown or missing values map to the fallback.
private inline fun <reified T : Enum<T>> enumOrDefault(value: String?, fallback: T): T {
    // Every constant has a non-null name, so equals with a null value is false and a null input
    // always returns the fallback. For example, "open" matches OPEN and "closed " with a trailing
    // space matches nothing.
    return enumValues<T>().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: fallback
}
