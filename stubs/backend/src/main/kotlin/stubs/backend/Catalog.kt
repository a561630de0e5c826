/*
 * Stub backend (stand-in for the app's backend, written from the app's own calls): the catalogue,
 * seeded once from stubs/backend/catalog.json (system property stub.catalog overrides the path).
 * It renders titles in the app's DTO shapes (MovieDto, PreparedTitleDto, RichMovieDetailsDto /
 * TitleDetailsDto, CatalogOptionDto), filters, sorts and searches them, and makes its own small
 * media: a short WAV tone per playable asset, WebVTT subtitles and solid-colour PNG posters.
 */
package stubs.backend

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.CRC32
import java.util.zip.Deflater

class Catalog(file: File) {
    class Option(val id: String, val originalTitle: String? = null, val persianTitle: String? = null, val slug: String? = null, val name: String? = null)
    class Person(val id: String, val originalName: String, val persianName: String)
    class Credit(val id: String, val role: String, val characterName: String? = null)
    class SeedEpisode(val title: String, val runtimeMinutes: Int, val imdbRating: Double)
    class SeedSeason(val number: Int, val title: String?, val episodes: List<SeedEpisode>)
    class Title(
        val id: String, val type: String, val title: String, val persianTitle: String?, val description: String?,
        val releaseYear: Int, val releaseDate: String, val imdbRating: Double, val ageRating: String?,
        val runtimeMinutes: Int, val categoryId: String, val genres: List<String>, val countries: List<String>,
        /** The original language's code, as in LANGUAGES. */
        val language: String, val featured: Boolean, val popularity: Int, val learning: Boolean, val people: List<Credit>,
        val subtitles: List<String>, val seasons: List<SeedSeason>?,
    )
    class Episode(val id: String, val series: Title, val seasonNumber: Int, val number: Int, val seed: SeedEpisode) {
        var previous: Episode? = null
        var next: Episode? = null
        val seasonId get() = "${series.id}-s$seasonNumber"
    }
    private class Seed(val genres: List<Option>, val countries: List<Option>, val categories: List<Option>,
                       val people: List<Person>, val titles: List<Title>)

    val genres: List<Option>
    val countries: List<Option>
    val categories: List<Option>
    val people: List<Person>
    val titles: List<Title>
    val episodes: List<Episode>
    /** Store.origin, for absolute media URLs. */
    @Volatile var origin: String = "http://127.0.0.1"

    init {
        val seed = gson.fromJson(file.readText(), Seed::class.java)
        genres = seed.genres; countries = seed.countries; categories = seed.categories
        people = seed.people; titles = seed.titles
        episodes = titles.flatMap { title ->
            title.seasons.orEmpty().flatMap { season ->
                season.episodes.mapIndexed { i, e -> Episode("${title.id}-s${season.number}e${i + 1}", title, season.number, i + 1, e) }
            }.also { list -> list.zipWithNext { a, b -> a.next = b; b.previous = a } }
        }
    }

    fun title(id: String): Title = titles.firstOrNull { it.id == id } ?: throw HttpError(404, "no such title")
    fun episode(id: String): Episode? = episodes.firstOrNull { it.id == id }
    fun person(id: String): Person = people.firstOrNull { it.id == id } ?: throw HttpError(404, "no such person")

    // ---- media the stub makes itself ----
    fun posterUrl(id: String, kind: String = "poster") = "$origin/media/images/$id-$kind.png"
    fun assetUid(id: String) = "a-$id"
    fun mediaUrl(assetUid: String) = "$origin/media/files/$assetUid"
    fun subtitleUrl(uid: String) = "$origin/media/subtitles/$uid.vtt"

    /** The id of the title or episode an asset belongs to, or null for an unknown asset. */
    fun assetOwner(assetUid: String): String? = assetUid.removePrefix("a-").takeIf { id ->
        assetUid.startsWith("a-") && (titles.any { it.id == id && it.seasons == null } || episode(id) != null)
    }

    /** Three seconds of a tone whose pitch depends on the asset: a small WAV file, 8 kHz 8-bit mono. */
    fun mediaBytes(assetUid: String): ByteArray {
        val rate = 8000; val samples = rate * 3
        val pitch = 220 + (assetUid.hashCode() and 0xff)
        val out = ByteArrayOutputStream()
        fun int(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun short(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("RIFF".toByteArray()); int(36 + samples); out.write("WAVEfmt ".toByteArray())
        int(16); short(1); short(1); int(rate); int(rate); short(1); short(8)
        out.write("data".toByteArray()); int(samples)
        for (i in 0 until samples) out.write((128 + 60 * Math.sin(2 * Math.PI * pitch * i / rate)).toInt())
        return out.toByteArray()
    }

    /** WebVTT for subtitle uid "s-<titleId>-<lang>", built from the title's own text. */
    fun subtitleText(uid: String): String? {
        val lang = uid.substringAfterLast('-')
        val id = uid.removePrefix("s-").removeSuffix("-$lang")
        val title = titles.firstOrNull { it.id == id } ?: episode(id)?.series ?: return null
        if (lang !in title.subtitles) return null
        val lines = listOf(if (lang == "fa") title.persianTitle ?: title.title else title.title) +
            title.description.orEmpty().split(". ").filter(String::isNotBlank)
        return "WEBVTT\n\n" + lines.mapIndexed { i, line ->
            "${i + 1}\n00:00:0${i}.000 --> 00:00:0${i}.900\n$line\n"
        }.joinToString("\n")
    }

    /** A 16x24 solid PNG whose colour is derived from the name. */
    fun posterPng(name: String): ByteArray {
        val w = 16; val h = 24; val c = name.hashCode()
        val raw = ByteArrayOutputStream()
        repeat(h) { raw.write(0); repeat(w) { raw.write(byteArrayOf((c shr 16).toByte(), (c shr 8).toByte(), c.toByte())) } }
        val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
        val zipped = ByteArrayOutputStream().apply { val buf = ByteArray(4096); while (!deflater.finished()) write(buf, 0, deflater.deflate(buf)) }.toByteArray()
        val out = ByteArrayOutputStream()
        fun chunk(type: String, data: ByteArray) {
            val body = type.toByteArray() + data
            out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array()); out.write(body)
            out.write(java.nio.ByteBuffer.allocate(4).putInt(CRC32().apply { update(body) }.value.toInt()).array())
        }
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", zipped); chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    // ---- DTO shapes ----
    private fun subtitleTracks(id: String, title: Title) = title.subtitles.mapIndexed { i, lang ->
        mapOf("uid" to "s-$id-$lang", "logicalUri" to subtitleUrl("s-$id-$lang"), "language" to lang,
            "label" to LANGUAGES[lang], "mimeType" to "text/vtt", "default" to (i == 0), "forced" to false)
    }

    /** MediaAssetDto of a playable id (a movie or an episode). */
    fun mediaAsset(id: String, title: Title) = mapOf(
        "assetUid" to assetUid(id), "purpose" to "playback", "logicalUri" to "mbx://play/${assetUid(id)}",
        "quality" to "480p", "label" to "480p", "deliveryType" to "file", "fileSize" to mediaBytes(assetUid(id)).size.toLong(),
        "container" to "wav", "videoCodec" to null, "sourceUid" to id, "subtitleTracks" to subtitleTracks(id, title),
    )

    /** A playable id's assets: its playback asset and the download asset of the same file. */
    fun mediaAssets(id: String, title: Title): List<Map<String, Any?>> = mediaAsset(id, title).let { playback ->
        listOf(playback, playback + mapOf("purpose" to "download", "logicalUri" to "mbx://download/${assetUid(id)}"))
    }

    fun movieDto(t: Title): Map<String, Any?> = mapOf(
        "id" to t.id, "type" to t.type, "title" to t.title, "description" to t.description,
        "thumbnailUrl" to posterUrl(t.id, "thumb"), "posterUrl" to posterUrl(t.id), "backdropUrl" to posterUrl(t.id, "backdrop"),
        "categoryId" to t.categoryId, "category" to categories.firstOrNull { it.id == t.categoryId }?.name,
        "durationSeconds" to t.runtimeMinutes * 60, "releaseYear" to t.releaseYear, "imdbRating" to t.imdbRating,
        "ageRating" to t.ageRating, "isFeatured" to t.featured, "popularityScore" to t.popularity,
        "hasLearningContent" to t.learning,
        "mediaAssets" to (if (t.seasons == null) mediaAssets(t.id, t) else emptyList()),
        "originalTitle" to t.title, "persianTitle" to t.persianTitle, "runtimeMinutes" to t.runtimeMinutes,
        "releaseDate" to t.releaseDate, "isReleased" to true,
    )

    fun episodeDto(e: Episode): Map<String, Any?> = movieDto(e.series) + mapOf(
        "id" to e.id, "type" to "episode", "durationSeconds" to e.seed.runtimeMinutes * 60,
        "runtimeMinutes" to e.seed.runtimeMinutes, "imdbRating" to e.seed.imdbRating,
        "mediaAssets" to mediaAssets(e.id, e.series),
        "seriesId" to e.series.id, "seasonId" to e.seasonId, "seasonNumber" to e.seasonNumber,
        "episodeNumber" to e.number, "episodeTitle" to e.seed.title,
        "previousEpisodeId" to e.previous?.id, "previousEpisodeSeasonNumber" to e.previous?.seasonNumber,
        "previousEpisodeNumber" to e.previous?.number,
        "nextEpisodeId" to e.next?.id, "nextEpisodeSeasonNumber" to e.next?.seasonNumber, "nextEpisodeNumber" to e.next?.number,
    )

    /** PreparedTitleDto (recommendation and home-section items). */
    fun preparedTitle(t: Title): Map<String, Any?> = mapOf(
        "id" to t.id, "type" to t.type, "title" to t.title, "description" to t.description,
        "persianTitle" to t.persianTitle, "thumbnailUrl" to posterUrl(t.id, "thumb"), "posterUrl" to posterUrl(t.id),
        "backdropUrl" to posterUrl(t.id, "backdrop"), "releaseYear" to t.releaseYear, "imdbRating" to t.imdbRating,
        "runtimeMinutes" to t.runtimeMinutes, "ageRating" to t.ageRating, "popularityScore" to t.popularity,
        "originalTitle" to t.title,
    )

    fun personDto(p: Person, credit: Credit? = null) = mapOf(
        "id" to p.id, "originalName" to p.originalName, "persianName" to p.persianName,
        "imageUrl" to posterUrl(p.id, "photo"), "characterName" to credit?.characterName, "role" to credit?.role,
    )

    fun option(o: Option) = mapOf("id" to o.id, "persianTitle" to (o.persianTitle ?: o.name), "title" to (o.originalTitle ?: o.name))
    fun personOption(p: Person) = mapOf("id" to p.id, "persianTitle" to p.persianName, "title" to p.originalName)
    /** A person as a search hit (MovieDto with type "person"). */
    fun personHit(p: Person) = mapOf("id" to p.id, "type" to "person", "title" to p.originalName,
        "persianTitle" to p.persianName, "posterUrl" to posterUrl(p.id, "photo"))

    private fun credits(t: Title, role: String) = t.people.filter { it.role == role }.map { personDto(person(it.id), it) }

    /** Body of movies/{id}/details: the fields of both RichMovieDetailsDto and TitleDetailsDto. */
    fun details(t: Title, interaction: Map<String, Any?>): Map<String, Any?> = mapOf(
        "movie" to movieDto(t),
        "mediaAssets" to (if (t.seasons == null) mediaAssets(t.id, t) else emptyList()),
        "countries" to countries.filter { it.id in t.countries }.map { mapOf("id" to it.id, "originalTitle" to it.originalTitle, "persianTitle" to it.persianTitle) },
        "genres" to genres.filter { it.id in t.genres }.map { mapOf("id" to it.id, "originalTitle" to it.originalTitle, "persianTitle" to it.persianTitle, "slug" to it.slug) },
        "cast" to credits(t, "actor"), "directors" to credits(t, "director"), "writers" to credits(t, "writer"),
        "producers" to credits(t, "producer"), "composers" to credits(t, "composer"),
        "cinematographers" to credits(t, "cinematographer"),
        "images" to listOf(mapOf("id" to "${t.id}-backdrop", "url" to posterUrl(t.id, "backdrop"), "thumbnailUrl" to posterUrl(t.id, "thumb"))),
        "trailers" to emptyList<Any>(),
        "userInteraction" to interaction,
        "collection" to null,
        "similarByGenre" to similar(t).take(8).map(::movieDto),
        "cinematicFingerprint" to null,
        "seasons" to t.seasons.orEmpty().map { season ->
            val list = episodes.filter { it.series == t && it.seasonNumber == season.number }
            mapOf("id" to "${t.id}-s${season.number}", "seasonNumber" to season.number, "title" to season.title,
                "overview" to null, "episodeCount" to list.size, "episodes" to list.map { e ->
                    mapOf("id" to e.id, "seasonId" to e.seasonId, "seasonNumber" to e.seasonNumber, "episodeNumber" to e.number,
                        "title" to e.seed.title, "overview" to null, "runtimeMinutes" to e.seed.runtimeMinutes,
                        "imdbRating" to e.seed.imdbRating, "imdbVotes" to null,
                        "links" to listOf(mapOf("id" to assetUid(e.id), "label" to "480p", "quality" to "480p",
                            "url" to "mbx://play/${assetUid(e.id)}", "deliveryType" to "file")),
                        "previousEpisodeId" to e.previous?.id, "nextEpisodeId" to e.next?.id)
                })
        },
        "episodeRatings" to emptyList<Any>(),
    )

    /** Titles sharing a genre with t, most shared genres first, then by popularity. */
    fun similar(t: Title): List<Title> = titles.filter { it.id != t.id && it.genres.any(t.genres::contains) }
        .sortedWith(compareByDescending<Title> { it.genres.count(t.genres::contains) }.thenByDescending { it.popularity })

    fun sorted(list: List<Title>, sort: String?): List<Title> = when (sort) {
        "newest", "latest" -> list.sortedByDescending { it.releaseDate }
        "oldest" -> list.sortedBy { it.releaseDate }
        "rating", "imdb" -> list.sortedByDescending { it.imdbRating }
        "title" -> list.sortedBy { it.title.lowercase() }
        else -> list.sortedByDescending { it.popularity }
    }

    fun matchesText(t: Title, q: String): Boolean = q.lowercase().let { needle ->
        listOfNotNull(t.title, t.persianTitle).any { it.lowercase().contains(needle) }
    }

    fun matchesType(t: Title, type: String?): Boolean = type.isNullOrEmpty() || type == "all" || t.type == type

    companion object {
        val LANGUAGES = mapOf("fa" to "فارسی", "en" to "English", "fr" to "Français", "ja" to "日本語", "ko" to "한국어")

        fun load(): Catalog = Catalog(File(System.getProperty("stub.catalog") ?: "stubs/backend/catalog.json"))
    }
}
