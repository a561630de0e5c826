/*
 * Bottom sheet that asks why a recommendation is rejected: one row per RejectReason. Choosing a
 * row hands the reason on; dismissing the sheet calls the dismiss action. Callers name the two
 * actions onSelect/onCancel, onReject/onDismiss or onConfirm/onDismiss.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.RejectReason

/**
 * Maps each RejectReason to the text shown on its sheet row. The sheet below lists every reason in
 * enum declaration order and calls one callback with the tapped reason. This when has no else
 * branch, so adding a RejectReason constant fails to compile until it gets a label here.
 */
fun RejectReason.label(): String = when (this) {
    RejectReason.NOT_TONIGHT -> "امشب نه"
    RejectReason.DISLIKE_GENRE -> "این ژانر را دوست ندارم"
    RejectReason.ALREADY_SEEN -> "قبلاً دیده‌ام"
    RejectReason.TOO_HEAVY -> "زیادی سنگین است"
    RejectReason.TOO_SLOW -> "ریتمش کند است"
    RejectReason.TOO_LONG -> "زیادی طولانی است"
    RejectReason.WRONG_LANGUAGE -> "زبانش مناسب نیست"
    RejectReason.NOT_ATTRACTED -> "جذبم نمی‌کند"
}

/**
 * The defaults chain from left to right: onReject falls back to onSelect, onConfirm falls back to
 * onReject, and onDismiss falls back to onCancel. A caller that passes only onReject therefore
 * gets it as onConfirm, and a row tap calls only onConfirm. Choosing a row does not close the
 * sheet, so the caller must remove it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RejectReasonSheet(
    onSelect: (RejectReason) -> Unit = {},
    onCancel: () -> Unit = {},
    onReject: (RejectReason) -> Unit = onSelect,
    onConfirm: (RejectReason) -> Unit = onReject,
    onDismiss: () -> Unit = onCancel,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            Text(
                "چرا این پیشنهاد را نمی‌خواهید؟",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            )
            // Clickable comes before padding, so the whole padded row is the tap target.
            RejectReason.entries.forEach { reason ->
                Text(
                    reason.label(),
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onConfirm(reason) }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                )
            }
        }
    }
}
