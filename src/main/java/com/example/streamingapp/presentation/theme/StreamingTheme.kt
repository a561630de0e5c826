/*
 * Builds the app's one fixed Compose theme from shared palette values: a custom colour set and a
 * Material 3 dark scheme, plus fixed typography and shapes. CinematicTheme provides the custom
 * colours and a right-to-left layout direction through composition locals, then wraps the content
 * in MaterialTheme. StreamingTheme only forwards to CinematicTheme, so every caller gets the same
 * dark, right-to-left result.
 */
package com.example.streamingapp.presentation.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Cinematic Dark — persistent dark theme with right-to-left layout.
 */

// Font family — system sans-serif.
val VazirmatnFontFamily = FontFamily.SansSerif

/**
 * Private short names for palette entries, used by both the custom colour set and the Material
 * scheme, so the two stay in step when an entry changes.
 */
private val CinemaBackground = CinematicPalette.background
private val CinemaSurface    = CinematicPalette.surface
private val CinemaElevated   = CinematicPalette.elevated
private val CinemaAmber      = CinematicPalette.accent
private val CinemaTextPri    = CinematicPalette.textPrimary
private val CinemaTextSec    = CinematicPalette.textSecondary
private val CinemaAmberLight = CinematicPalette.accentLight

/**
 * Several roles share one palette entry: card, cardSurface and bottomSheet all use the elevated
 * colour, and textSecondary and bottomSheetText use the secondary text colour.
 */
val MovieBoxColorsDark = MovieBoxColors(
    background = CinemaBackground,
    surface    = CinemaSurface,
    card       = CinemaElevated,
    accent     = CinemaAmber,
    youtube    = Color(0xFF26C6DA),
    netflix    = Color(0xFF4ADE80),
    chromecast = Color(0xFFFBBF24),
    cast       = Color(0xFFFB7185),
    textPrimary   = CinemaTextPri,
    textSecondary = CinemaTextSec,
    amber         = CinemaAmberLight,
    green         = Color(0xFFA78BFA),
    red           = Color(0xFFF472B6),
    gold          = Color(0xFF5EEAD4),
    cardSurface   = CinemaElevated,
    bottomSheetBorder = CinematicPalette.outline,
    bottomSheet   = CinematicPalette.elevated,
    bottomSheetText = CinematicPalette.textSecondary
)

/**
 * Reads of a static local are not tracked one by one, so providing a different value recomposes
 * the whole subtree below the provider. The default lambda returns the same dark set, so code
 * composed outside CinematicTheme still gets these colours.
 */
val LocalMovieBoxColors = staticCompositionLocalOf { MovieBoxColorsDark }

/**
 * Roles not listed keep darkColorScheme's defaults. The tertiary and error literals repeat the
 * gold and cast colours of the custom set as separate values, so editing one does not update the
 * other.
 */
private val DarkColorScheme = darkColorScheme(
    primary           = CinemaAmber,
    onPrimary         = CinemaTextPri,
    secondary         = CinemaAmberLight,
    onSecondary       = CinemaBackground,
    tertiary          = Color(0xFF5EEAD4),
    background        = CinemaBackground,
    onBackground      = CinemaTextPri,
    surface           = CinemaSurface,
    onSurface         = CinemaTextPri,
    surfaceVariant    = CinemaElevated,
    onSurfaceVariant  = CinemaTextSec,
    error             = Color(0xFFFB7185),
    onError           = CinematicPalette.background,
    outline           = CinematicPalette.outline,
)

/**
 * Each TextStyle replaces Material's default for its slot, so line height and letter spacing left
 * out here stay unspecified. Weight follows the group: Bold for display and headline, SemiBold for
 * title, Normal for body, Medium for label.
 */
private val AppTypography = Typography(
    displayLarge = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Bold,
        fontSize = 46.sp
    ),
    displayMedium = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Bold,
        fontSize = 40.sp
    ),
    displaySmall = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Bold,
        fontSize = 34.sp
    ),
    headlineLarge = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Bold,
        fontSize = 34.sp
    ),
    headlineMedium = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Bold,
        fontSize = 30.sp
    ),
    headlineSmall = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Bold,
        fontSize = 28.sp
    ),
    titleLarge = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.SemiBold,
        fontSize = 22.sp
    ),
    titleMedium = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.SemiBold,
        fontSize = 20.sp
    ),
    titleSmall = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.SemiBold,
        fontSize = 16.sp
    ),
    bodyLarge = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Normal,
        fontSize = 16.sp
    ),
    bodyMedium = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Normal,
        fontSize = 15.sp
    ),
    bodySmall = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Normal,
        fontSize = 14.sp
    ),
    labelLarge = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Medium,
        fontSize = 14.sp
    ),
    labelMedium = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Medium,
        fontSize = 13.sp
    ),
    labelSmall = TextStyle(
        fontFamily = VazirmatnFontFamily, fontWeight = FontWeight.Medium,
        fontSize = 12.sp
    )
)

/**
 * Only the two ends are fixed sizes; chip, card and button corners come from CinematicShapeTokens
 * and are changed there.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small      = RoundedCornerShape(CinematicShapeTokens.chipRadius),
    medium     = RoundedCornerShape(CinematicShapeTokens.cardRadius),
    large      = RoundedCornerShape(CinematicShapeTokens.buttonRadius),
    extraLarge = RoundedCornerShape(24.dp)
)

@Composable
fun CinematicTheme(content: @Composable () -> Unit) {
    // Both locals wrap MaterialTheme, so Material components and the content see them; with Rtl,
    // start-aligned rows and start paddings are laid out from the right.
    CompositionLocalProvider(
        LocalMovieBoxColors     provides MovieBoxColorsDark,
        LocalLayoutDirection    provides LayoutDirection.Rtl
    ) {
        // Content then reads the scheme, type scale and shapes through MaterialTheme.colorScheme,
        // typography and shapes.
        MaterialTheme(
            colorScheme = DarkColorScheme,
            typography  = AppTypography,
            shapes      = AppShapes,
            content     = content
        )
    }
}

// darkTheme is ignored; the theme is always dark.
@Composable
fun StreamingTheme(darkTheme: Boolean = true, content: @Composable () -> Unit) {
    CinematicTheme(content)
}
