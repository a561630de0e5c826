/*
 * Renders an editable filter panel for an AdvancedSearchQuery without holding the query itself.
 * Every control builds a copy of the query it was given with one field changed and passes it to
 * onChange, so the caller must keep the query in state and pass the updated one back before any
 * control shows the change. Above a width threshold the four pick-lists sit two per row; below it
 * they stack. Two private helpers back the pick-lists and the cast box. DropdownField keeps its
 * own open state and typed filter. CastSmartField keeps its own text and reports it late, with
 * name suggestions.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Default network choices; the chosen string is stored in the query unchanged.
 */
private val DefaultNetworks = listOf(
  "Netflix","HBO","HBO Max / Max","Disney+","Amazon Prime Video","Apple TV+",
  "Hulu","Paramount+","Peacock","YouTube","BBC","FX","AMC","Showtime","Starz",
  "Crunchyroll","Mubi","Shudder","Discovery+","National Geographic","Other"
)

/**
 * Default age choices; the first entry is not stored as typed but turned into an empty string by
 * the age handlers below.
 */
private val DefaultAgeRatings = listOf(
  "Not Specified","G","PG","PG-13","R","NC-17","TV-Y","TV-Y7","TV-G","TV-PG",
  "TV-14","TV-MA","Unrated"
)

/**
 * Default quality choices; the resolution entries are stored as short labels by the quality
 * handlers below, the rest as typed.
 */
private val DefaultQualities = listOf(
  "480p","720p","1080p","1440p","2160p / 4K","WEB-DL","BluRay","HDR","HDR10",
  "Dolby Vision","CAM","HDCAM","HDTS","DVDRip","BRRip","Other"
)

@Composable
fun AdvancedSearchFilters(
  query: AdvancedSearchQuery,
  availableGenres: List<Pair<Long, String>>,
  castSource: List<String>,
  countries: List<CountryOption> = CountryOptions.all,
  networks: List<String> = DefaultNetworks,
  ageRatings: List<String> = DefaultAgeRatings,
  qualities: List<String> = DefaultQualities,
  onChange: (AdvancedSearchQuery) -> Unit,
  modifier: Modifier = Modifier,
  showTitle: Boolean = true
) {
  BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
    // At 520dp or more the pick-lists go two per row, each given weight 1f so the pair splits the
    // width evenly.
    val wide = maxWidth >= 520.dp

    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.Start
    ) {
      if (showTitle) {
        Text("Advanced search", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text("Fast client-side filters (mock backend).", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
      }

      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The three chips are exclusive: each sets postType to null, "movie" or "series", and only
        // the matching one shows selected.
        FilterChip(selected = query.postType == null, onClick = { onChange(query.copy(postType = null)) }, label = { Text("All") })
        FilterChip(selected = query.postType == "movie", onClick = { onChange(query.copy(postType = "movie")) }, label = { Text("Movies") })
        FilterChip(selected = query.postType == "series", onClick = { onChange(query.copy(postType = "series")) }, label = { Text("Series") })
      }

      OutlinedTextField(
        value = query.director,
        onValueChange = { onChange(query.copy(director = it)) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Director") },
        singleLine = true
      )

      // Cast edits reach onChange only after a pause in typing; see CastSmartField.
      CastSmartField(
        value = query.cast,
        castSource = castSource,
        onValueChange = { onChange(query.copy(cast = it)) }
      )

      // The query stores a country code, but the field shows a name. An unknown or empty code
      // finds no match and shows an empty field.
      val selectedCountry = countries.firstOrNull { it.code == query.country }?.name.orEmpty()
      val countryNames = countries.map { it.name }

      if (wide) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          // Selecting a name looks it up again to get its code. With duplicate names the first
          // code wins, and an unknown name stores an empty string.
          DropdownField(
            label = "Country",
            value = selectedCountry,
            options = countryNames,
            onSelect = { name ->
              val code = countries.firstOrNull { it.name == name }?.code.orEmpty()
              onChange(query.copy(country = code))
            },
            modifier = Modifier.weight(1f),
            searchable = true
          )
          DropdownField(
            label = "Network/Platform",
            value = query.network,
            options = networks,
            onSelect = { net -> onChange(query.copy(network = net)) },
            modifier = Modifier.weight(1f)
          )
        }

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          // Picking "Not Specified" stores an empty age, so the field then shows empty rather than
          // that label.
          DropdownField(
            label = "Age Rating",
            value = query.age,
            options = ageRatings,
            onSelect = { a -> onChange(query.copy(age = if (a == "Not Specified") "" else a)) },
            modifier = Modifier.weight(1f)
          )
          DropdownField(
            label = "Quality",
            value = query.quality,
            options = qualities,
            onSelect = { q ->
              val mapped = when {
                // The checks run in order, so "2160p / 4K" gives "4K", "1080p" gives "FullHD" and
                // "720p" gives "HD". "1440p" matches none of them and is stored as "1440p". The
                // field then shows the stored short label, not the list entry.
                q.contains("4K", ignoreCase = true) || q.contains("2160") -> "4K"
                q.contains("1080") -> "FullHD"
                q.contains("720") -> "HD"
                q.contains("480") -> "SD"
                else -> q
              }
              onChange(query.copy(quality = mapped))
            },
            modifier = Modifier.weight(1f)
          )
        }
      } else {
        // Same four pick-lists and handlers as the wide branch, each at full width, one per line.
        DropdownField(
          label = "Country",
          value = selectedCountry,
          options = countryNames,
          onSelect = { name ->
            val code = countries.firstOrNull { it.name == name }?.code.orEmpty()
            onChange(query.copy(country = code))
          },
          searchable = true
        )

        DropdownField(
          label = "Network/Platform",
          value = query.network,
          options = networks,
          onSelect = { net -> onChange(query.copy(network = net)) }
        )

        DropdownField(
          label = "Age Rating",
          value = query.age,
          options = ageRatings,
          onSelect = { a -> onChange(query.copy(age = if (a == "Not Specified") "" else a)) }
        )

        DropdownField(
          label = "Quality",
          value = query.quality,
          options = qualities,
          onSelect = { q ->
            val mapped = when {
              q.contains("4K", ignoreCase = true) || q.contains("2160") -> "4K"
              q.contains("1080") -> "FullHD"
              q.contains("720") -> "HD"
              q.contains("480") -> "SD"
              else -> q
            }
            onChange(query.copy(quality = mapped))
          }
        )
      }

      Text("Genre", fontWeight = FontWeight.Bold)
      LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Only one genre can be selected; tapping the selected chip again sets genreId back to
        // null.
        items(availableGenres) { (id, name) ->
          FilterChip(
            selected = query.genreId == id,
            onClick = { onChange(query.copy(genreId = if (query.genreId == id) null else id)) },
            label = { Text(name) }
          )
        }
      }

      Spacer(Modifier.height(4.dp))
      Text("Release Year From / To", fontWeight = FontWeight.Bold)
      // The slider emits float ranges inside 1950 to 2035, and these are stored as they are.
      RangeSlider(
        value = query.releaseRange.start.toFloat()..query.releaseRange.endInclusive.toFloat(),
        onValueChange = { range: ClosedFloatingPointRange<Float> ->
          onChange(query.copy(releaseRange = range))
        },
        valueRange = 1950f..2035f
      )
      // The years are shown truncated with toInt, so 1999.7 reads as 1999.
      Text("${query.releaseRange.start.toInt()} - ${query.releaseRange.endInclusive.toInt()}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

      Text("IMDb From / To", fontWeight = FontWeight.Bold)
      RangeSlider(
        value = query.ratingRange.start.toFloat()..query.ratingRange.endInclusive.toFloat(),
        onValueChange = { range: ClosedFloatingPointRange<Float> ->
          onChange(query.copy(ratingRange = range))
        },
        valueRange = 0f..10f
      )
      // Rating bounds are shown with one decimal place, within the slider's 0 to 10.
      Text("${"%.1f".format(query.ratingRange.start)} - ${"%.1f".format(query.ratingRange.endInclusive)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)

      Text("Sort By", fontWeight = FontWeight.Bold)
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The first item of each pair is the order key stored in the query; the second is the chip
        // text.
        val pairs = listOf("popular" to "Popular", "newest" to "Newest", "rating" to "Rating", "title" to "Title")
        pairs.forEach { (key, label) ->
          FilterChip(
            selected = query.order == key,
            onClick = { onChange(query.copy(order = key)) },
            label = { Text(label) }
          )
        }
      }
    }
  }
}

/**
 * Cast text box with suggestions from castSource. It keeps its own text so typing stays
 * responsive, and hands the text to the caller only after a pause.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CastSmartField(
  value: String,
  castSource: List<String>,
  onValueChange: (String) -> Unit
) {
  var expanded by remember { mutableStateOf(false) }
  // Keyed on value, so when the caller passes a different cast string the local text resets to it.
  var text by remember(value) { mutableStateOf(value) }
  // The delayed report calls the newest onValueChange, which holds the caller's newest query, so a
  // filter changed during the pause is kept.
  val currentOnValueChange by rememberUpdatedState(onValueChange)

  // ✅ Debounce المهم فعلاً (على query فقط)
  LaunchedEffect(text) {
    // Each keystroke changes text, which restarts the effect and cancels the pending delay. Typing
    // "Tom" with gaps under 300 ms makes a single call with "Tom". The effect also runs once on
    // first composition, passing the starting text back.
    delay(300)
    currentOnValueChange(text)
  }

  // ✅ Filter سريع (بدون await/flow/debounce هنا)
  val suggestions = remember(text, castSource) {
    val q = text.trim()
    // Under two trimmed characters there are no suggestions. Otherwise at most the first eight
    // case-insensitive matches are shown, in castSource order.
    if (q.length < 2) emptyList()
    else castSource.filter { it.contains(q, ignoreCase = true) }.take(8)
  }

  // The menu opens only when it is wanted and has something to show, so an empty list never opens
  // an empty menu.
  val dropdownExpanded = expanded && suggestions.isNotEmpty()

  ExposedDropdownMenuBox(
    expanded = dropdownExpanded,
    onExpandedChange = { expanded = !expanded }
  ) {
    // Typing reopens the menu, so suggestions come back after a dismissal.
    OutlinedTextField(
      value = text,
      onValueChange = { text = it; expanded = true },
      modifier = Modifier.fillMaxWidth().menuAnchor(),
      label = { Text("Cast") },
      singleLine = true,
      shape = RoundedCornerShape(14.dp)
    )

    ExposedDropdownMenu(
      expanded = dropdownExpanded,
      onDismissRequest = { expanded = false }
    ) {
      // Choosing a name replaces the local text. The caller gets it through the delayed report
      // above, not at once.
      suggestions.forEach { name ->
        DropdownMenuItem(
          text = { Text(name) },
          onClick = {
            text = name
            expanded = false
          }
        )
      }
    }
  }
}
