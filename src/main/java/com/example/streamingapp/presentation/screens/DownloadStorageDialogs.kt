/*
 * Shows a modal dialog that explains why a download cannot start, picking the icon, title, message
 * and buttons from a DownloadStorageProblem value. The composable keeps no state and hands every
 * user action back through its three callbacks, so the caller decides when the dialog goes away. A
 * single flag splits the cases: a lack of space offers online playback, while both directory
 * problems send the user to settings.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.media.DownloadStorageProblem

@Composable
fun DownloadStorageDialog(
    problem: DownloadStorageProblem,
    onDismiss: () -> Unit,
    onSettings: () -> Unit,
    onOnline: () -> Unit
) {
    // playLater is true only for INSUFFICIENT_SPACE, so DIRECTORY_REQUIRED and
    // DIRECTORY_UNAVAILABLE share the same icon, title and buttons and differ only in their
    // message.
    val playLater = problem == DownloadStorageProblem.INSUFFICIENT_SPACE
    val border = Color(0xFF7040A3)
    // The same shape feeds both the border modifier and the dialog's shape, so the outline follows
    // the 28 dp corners.
    val shape = RoundedCornerShape(28.dp)
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.border(1.dp, border, shape),
        shape = shape,
        containerColor = Color(0xFF111020),
        icon = {
            Box(
                modifier = Modifier
                    .background(
                        brush = Brush.radialGradient(listOf(Color(0xFF6D29A4), Color(0xFF21122E))),
                        shape = RoundedCornerShape(18.dp)
                    )
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // With contentDescription null, accessibility services skip the icon, and the
                // title carries its meaning.
                Icon(
                    imageVector = if (playLater) Icons.Outlined.Storage else Icons.Outlined.FolderOpen,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Color(0xFFCE91FF)
                )
            }
        },
        title = {
            Text(if (playLater) "فضای کافی وجود ندارد" else "مسیر ذخیرهٔ دانلودها", color = Color.White)
        },
        text = {
            Text(
                text = when (problem) {
                    // This when is used as a value and has no else branch, so every case of
                    // DownloadStorageProblem must have a message here or the code will not
                    // compile.
                    DownloadStorageProblem.DIRECTORY_REQUIRED ->
                        "لطفا ابتدا در قسمت پروفایل در مدیریت دانلود ها مسیر ذخیره فایل های دانلود شده خود را مشخص کنید"
                    DownloadStorageProblem.DIRECTORY_UNAVAILABLE ->
                        "دسترسی به پوشهٔ دانلودها برقرار نیست. در مدیریت دانلودها همان مسیر را دوباره انتخاب کنید یا مسیر دیگری مشخص کنید."
                    DownloadStorageProblem.INSUFFICIENT_SPACE ->
                        "برای دانلود و آماده‌سازی این فایل فضای کافی وجود ندارد. عنوان را به صورت پخش آنلاین تماشا کنید یا در حافظهٔ مقصد فضای کافی ایجاد کنید."
                },
                color = Color(0xFFCCBDD9)
            )
        },
        confirmButton = {
            TextButton(onClick = if (playLater) onOnline else onSettings) {
                // The label and the button's click target both depend on playLater, so each label
                // stays paired with its callback; neither path calls onDismiss.
                Text(text = if (playLater) "پخش آنلاین" else "تنظیم مسیر", color = Color(0xFFDAA5FF))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Back presses, taps outside the dialog and this button all go to onDismiss; only
                // the label text changes with playLater.
                Text(text = if (playLater) "بستن" else "بعدا", color = Color(0xFFB9ABCA))
            }
        }
    )
}
