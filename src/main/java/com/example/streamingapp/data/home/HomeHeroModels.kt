/*
 * Chooses home hero text and decides which slides, image and video URLs, and embedded player pages
 * may be shown. Heading and body text fall through candidate fields until one contains Persian
 * letters. Slides are kept only with a usable title plus a media, poster or backdrop URL that
 * passes the checks here. validHomeHeroUrl is the shared public-https test that the artwork, media
 * and embed checks all try first.
 */
package com.example.streamingapp.data.home

import com.example.streamingapp.data.connection.ApiConnection
import com.example.streamingapp.domain.media.ownedBackendImagePath
import java.net.URI

// Picks the best Persian text to show: override, then title's own persianTitle, then title, then static fallback.
fun HomeHeroTitle.localizedHeading(override: String? = null): String {
    // Each candidate is trimmed and accepted only if it holds a letter from the Arabic block, so
    // an English-only override falls through to the next field.
    persianText(override)?.let { return it }
    persianText(persianTitle)?.let { return it }
    persianText(title)?.let { return it }
    return "پیشنهاد تماشای امروز"
}

/**
 * Uses the same fallback as the heading, but through description and then overview, and returns
 * null instead of a fixed text when none qualifies.
 */
fun HomeHeroTitle.localizedBody(override: String? = null): String? {
    persianText(override)?.let { return it }
    persianText(description)?.let { return it }
    return persianText(overview)
}

/**
 * Public wrapper over the private Persian-letter check, for callers holding a single string.
 */
fun localizedHeroText(value: String?): String? = persianText(value)

/**
 * The backend predicate is a parameter so the URL checks can run without ApiConnection.
 */
fun validHomeHeroSlides(hero: HomeHeroItem, backend: (String) -> Boolean = ApiConnection::isBackendUrl): List<HomeHeroSlide> {
    // Any other mode, including an empty one, yields no slides.
    if (hero.mode !in setOf("AUTO", "TITLES")) return emptyList()
    val valid = hero.slides.filter { slide ->
        if (slide.title.id.isBlank() || slide.title.title.isBlank()) return@filter false
        // A slide survives with a valid media URL or, failing that, a valid poster or backdrop;
        // null artwork fields are dropped by listOfNotNull.
        slide.media?.url?.let { validHomeHeroMediaUrl(it, backend) } == true || listOfNotNull(slide.title.posterUrl, slide.title.backdropUrl).any { validHomeHeroArtworkUrl(it, backend) }
    }
        .distinctBy { "${it.title.type}:${it.title.id}:${it.media?.uid.orEmpty()}:${it.heading.orEmpty()}" }
    // After distinctBy keeps the first slide per type, id, media uid and heading, the list is
    // capped at 5 for AUTO and 20 for TITLES; for example, 8 distinct AUTO slides give 5.
    return valid.take(if (hero.mode == "AUTO") 5 else 20)
}

/**
 * Counts slides after filtering with the default backend check, so 2 or 7 valid slides fall back
 * to the non-mosaic layout.
 */
fun homeHeroUsesMosaic(hero: HomeHeroItem): Boolean =
    hero.mode == "TITLES" && hero.layout == "MOSAIC" && validHomeHeroSlides(hero).size in 3..6

// More than 4 slides: side indexes 1, 2 and -1; otherwise every index after the first.
fun homeHeroMosaicSideIndexes(count: Int): List<Int> =
    if (count > 4) listOf(1, 2, -1) else (1 until count).toList()

/**
 * Any public https URL is accepted outright; otherwise only an http(s) backend image is allowed.
 */
fun validHomeHeroArtworkUrl(value: String, backend: (String) -> Boolean = ApiConnection::isBackendUrl): Boolean {
    if (validHomeHeroUrl(value)) return true
    return runCatching {
        val uri = URI(value)
        // The URL may carry no user info, query or fragment. The extension test is case-sensitive
        // and must match the whole path, so b.JPG fails, as does any path containing "..". A parse
        // exception also becomes false.
        uri.scheme in setOf("http", "https") && uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null &&
            ownedBackendImagePath(uri.rawPath.orEmpty()) &&
            Regex(""".*\.(jpg|jpeg|png|webp|avif)""").matches(uri.rawPath.orEmpty()) &&
            !uri.rawPath.orEmpty().contains("..") && backend(value)
    }.getOrDefault(false)
}

fun validHomeHeroMediaUrl(value: String, backend: (String) -> Boolean = ApiConnection::isBackendUrl): Boolean {
    if (validHomeHeroUrl(value)) return true
    return runCatching {
        val uri = URI(value)
        // The path must match exactly: em_, then 26 lowercase letters or digits, then image.jpg or
        // video.mp4.
        uri.scheme in setOf("http", "https") && uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null &&
            Regex("""/api/v1/home-hero/media/em_[a-z0-9]{26}/(image\.jpg|video\.mp4)""")
                .matches(uri.rawPath.orEmpty()) &&
            backend(value)
    }.getOrDefault(false)
}

/**
 * Any URI parse failure, or a missing host, returns false.
 */
fun validHomeHeroUrl(value: String): Boolean = runCatching {
    val uri = URI(value)
    val host = uri.host?.lowercase() ?: return false
    val tld = host.substringAfterLast('.')
    uri.scheme == "https" && uri.rawUserInfo == null && uri.port in listOf(-1, 443) && '.' in host &&
        host.matches(Regex("""[a-z0-9.-]+""")) &&
        !tld.matches(Regex("""(0x[0-9a-f]+|[0-9]+)""")) &&
        listOf("localhost", "local", "internal").none { host == it || host.endsWith(".$it") } &&
        value.none { it.code <= 0x20 || it == '\\' }
}.getOrDefault(false)

fun homeHeroEmbedNavigationAllowed(candidate: String, origin: String): Boolean {
    if (!validHomeHeroUrl(candidate) || !validHomeHeroUrl(origin)) return false
    return runCatching {
        // Only the exact host matches, ignoring case; a subdomain of the origin counts as a
        // different host.
        URI(candidate).host.equals(URI(origin).host, ignoreCase = true)
    }.getOrDefault(false)
}

fun homeHeroEmbedScriptsAllowed(origin: String) = runCatching {
    // The host test here is exact and case-sensitive, unlike the navigation check.
    validHomeHeroUrl(origin) && URI(origin).host in setOf("www.youtube-nocookie.com", "www.youtube.com", "player.vimeo.com", "www.aparat.com")
}.getOrDefault(false)

fun homeHeroEmbedResourceAllowed(candidate: String, origin: String): Boolean {
    // A resource on the origin's own host is allowed even when the origin is not in the script
    // list.
    if (homeHeroEmbedNavigationAllowed(candidate, origin)) return true
    if (!validHomeHeroUrl(candidate) || !homeHeroEmbedScriptsAllowed(origin)) return false
    // These URI calls succeed because validHomeHeroUrl has already parsed both candidate and
    // origin with a non-null host.
    val host = URI(candidate).host.lowercase()
    val allowed = when (URI(origin).host) {
        "www.youtube.com", "www.youtube-nocookie.com" -> listOf("youtube.com","youtube-nocookie.com","ytimg.com","googlevideo.com","gstatic.com","youtubei.googleapis.com")
        "www.aparat.com" -> listOf("aparat.com","aparat.ir","aparatcdn.com")
        "player.vimeo.com" -> listOf("vimeo.com","vimeocdn.com")
        else -> emptyList()
    }
    // A domain matches itself or any subdomain after a dot, so i.vimeocdn.com passes for the vimeo
    // player while notvimeo.com does not.
    return allowed.any { host == it || host.endsWith(".$it") }
}

private fun persianText(value: String?): String? {
    val text = value?.trim().orEmpty()
    // Returns the whole trimmed string if it has at least one letter in U+0600..U+06FF; null,
    // blank or Latin-only input gives null.
    return text.takeIf { item -> item.any { it.code in 0x0600..0x06FF && it.isLetter() } }
}
