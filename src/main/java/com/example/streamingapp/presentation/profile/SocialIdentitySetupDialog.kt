/*
 * Shows a modal dialog that asks the user to set up a social profile, offering one action that
 * opens the profile and several ways to close it. The function holds no state: it calls
 * onOpenProfile from the primary button, and calls onDismiss from a back press or outside tap, the
 * top corner icon and the secondary button. Whether the dialog stays on screen after either
 * callback is left to the caller. The layout is a scrollable card with a header image that fades
 * into the card background, followed by centered text and two full-width buttons.
 *
 * Holds three private composable content blocks for a dialog's slots, sharing no state. The first
 * is a close icon with no receiver. The second is a RowScope row with a person icon, a spacer and
 * a bold white label. The third is a RowScope text label.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.streamingapp.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Icon

@Composable
fun SocialIdentitySetupDialog(
    onOpenProfile: () -> Unit,
    onDismiss: () -> Unit
) {
    // The height is read from the current configuration, so it is recomputed when the
    // configuration changes, for example on rotation.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // This leaves a 40dp margin, with a 200dp floor for very short windows. For example, a 640dp
    // screen gives 600dp, and a 220dp screen gives 180dp, which is raised to 200dp.
    val maxDialogHeight = (screenHeight - 40.dp).coerceAtLeast(200.dp)

    // With usePlatformDefaultWidth set to false, the window can use the full screen width, and the
    // Surface modifiers below decide the actual card width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Forcing right-to-left layout makes Start and End alignments and row ordering mirror
        // correctly for the right-to-left text, whatever the device locale is.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The modifier order matters here. The 20dp side padding is taken from the available
            // width first, and then the width is capped at 420dp. A 360dp-wide screen therefore
            // gets a 320dp card, while wider screens get at most 420dp. The height cap comes from
            // maxDialogHeight.
            Surface(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .widthIn(max = 420.dp)
                    .fillMaxWidth()
                    .heightIn(max = maxDialogHeight),
                shape = RoundedCornerShape(22.dp),
                color = Color(0xFF0B101B),
                tonalElevation = 0.dp,
                shadowElevation = 0.dp,
                border = BorderStroke(1.dp, Color(0xFF333E55)),
            ) {
                // The height is capped, so content that grows taller than the cap scrolls instead
                // of being clipped. This can happen on short screens or with large font scales.
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState())
                ) {
                    // The header height follows the card width. A 320dp card gives a header about
                    // 164dp tall (320 / 1.95).
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1.95f)
                    ) {
                        // Crop fills the whole header box and trims any overflow, so the image is
                        // never letterboxed.
                        Image(
                            painter = painterResource(id = R.drawable.social_identity_header),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        // The gradient ends in the same opaque color as the Surface. This makes
                        // the bottom edge of the image blend into the card, with no visible seam
                        // above the text.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.verticalGradient(
                                        listOf(
                                            Color(0x33080B14),
                                            Color(0x220B101B),
                                            Color(0xFF0B101B),
                                        )
                                    )
                                )
                        )
                        // The icon is tapped to dismiss, through the same callback as the back
                        // press. Under the right-to-left layout, TopEnd places it in the top left
                        // corner.
                        IconButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(5.dp)
                        ) {
                            closeIcon()
                        }
                    }

                    // The top padding is zero, so the heading sits directly against the opaque
                    // bottom of the header gradient.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 18.dp)
                            .padding(top = 0.dp, bottom = 18.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "اول پروفایل اجتماعی خود را بسازید",
                            color = Color(0xFFF6F5FF),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            lineHeight = 28.sp,
                        )

                        Spacer(modifier = Modifier.height(14.dp))

                        Text(
                            text = "برای استفاده از چت، ارسال محتوا، درخواست گفتگو و دنبال کردن دیگران، لطفاً ابتدا نام کاربری، آیدی یکتا و وضعیت پروفایل خود را در پروفایل اجتماعی مشخص کنید.",
                            color = Color(0xFFA6A1C5),
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 24.sp,
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        Text(
                            text = "پس از این می‌توانید در هر زمان از بخش پروفایل، پروفایل اجتماعی آن را تغییر دهید.",
                            color = Color(0xFF8791B0),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 23.sp,
                        )

                        Spacer(modifier = Modifier.height(18.dp))

                        // The gradient is drawn by the background modifier behind the button. The
                        // container color is transparent so that the gradient stays visible, and
                        // the background shape matches the button shape so the corners line up.
                        Button(
                            onClick = onOpenProfile,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .background(
                                    brush = Brush.verticalGradient(
                                        colors = listOf(Color(0xFF9657FF), Color(0xFF6328D8))
                                    ),
                                    shape = RoundedCornerShape(16.dp)
                                ),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color.Transparent,
                            ),
                            border = BorderStroke(1.dp, Color(0xFFA475FF)),
                        ) {
                            socialProfileLabel()
                        }

                        Spacer(modifier = Modifier.height(10.dp))

                        // This button closes the dialog through the same onDismiss path as an
                        // outside tap.
                        OutlinedButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 46.dp),
                            shape = RoundedCornerShape(16.dp),
                            border = BorderStroke(1.dp, Color(0xFF3C4968)),
                        ) {
                            laterLabel()
                        }
                    }
                }
            }
        }
    }
}

private val closeIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Close,
        contentDescription = "بستن",
        tint = Color(0xFFA9B0CD)
    )
}

/**
 * A null contentDescription marks the icon as decorative, so accessibility services announce only
 * the following label, and the 8dp spacer keeps the icon and text apart.
 */
private val socialProfileLabel: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Person,
        contentDescription = null,
        modifier = Modifier
            .size(23.dp),
        tint = Color.White
    )
    Spacer(
        modifier = Modifier
            .width(8.dp)
    )
    Text(
        text = "رفتن به پروفایل اجتماعی",
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * This label is 15sp and not bold, which sets it apart from the 14sp bold label in the block
 * above.
 */
private val laterLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "بعداً",
        color = Color(0xFFF3F1FD),
        fontSize = 15.sp
    )
}
