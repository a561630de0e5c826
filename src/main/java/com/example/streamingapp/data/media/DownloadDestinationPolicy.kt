/*
 * Sizing and naming rules for where a download is written: how much free space a file needs, which
 * storage problem to report first, and how long a document name may be.
 */
package com.example.streamingapp.data.media

private const val StorageMargin = 16L * 1024 * 1024
private const val MaximumDocumentNameBytes = 220

internal fun downloadWorkingBytes(fileBytes: Long): Long {
    require(fileBytes >= 0)
    // Doubling plus the 16 MiB margin would overflow past this point, so the result saturates
    // instead; for example, 100 MiB needs 216 MiB.
    return if (fileBytes > (Long.MAX_VALUE - StorageMargin) / 2) {
        Long.MAX_VALUE
    } else {
        fileBytes * 2 + StorageMargin
    }
}

internal fun downloadStorageProblem(
    selected: Boolean,
    accessible: Boolean,
    availableBytes: Long?,
    fileBytes: Long
): DownloadStorageProblem? {
    if (!selected) return DownloadStorageProblem.DIRECTORY_REQUIRED
    if (!accessible || availableBytes == null) {
        return DownloadStorageProblem.DIRECTORY_UNAVAILABLE
    }
    return DownloadStorageProblem.INSUFFICIENT_SPACE
        .takeIf { availableBytes < downloadWorkingBytes(fileBytes.coerceAtLeast(0L)) }
}

internal fun downloadDocumentName(value: String): String {
    var base = value.replace(Regex("""[\p{Cntrl}\\/:*?"<>|]"""), "_").trim().ifBlank {
        "Absolute Cinema"
    }
    val extension = base.substringAfterLast('.', "")
        .takeIf { it.matches(Regex("""[A-Za-z0-9]{1,8}""")) }
        ?.let { ".$it" }
        .orEmpty()
    if (extension.isNotEmpty()) base = base.removeSuffix(extension)
    // Shortens one character at a time until the UTF-8 form fits in 220 bytes; a dropped low
    // surrogate takes its high half with it, so no broken pair remains.
    while (("$base$extension").toByteArray(Charsets.UTF_8).size > MaximumDocumentNameBytes) {
        base = base.dropLast(1)
        if (base.lastOrNull()?.isHighSurrogate() == true) base = base.dropLast(1)
    }
    return base + extension
}

internal fun shouldFinalizeSavedDownload(
    completed: Boolean,
    hasPortableFile: Boolean,
    explicitRequest: Boolean,
    optIn: Long,
    previousOptIn: Long
): Boolean = completed && !hasPortableFile && (explicitRequest || optIn > previousOptIn)
