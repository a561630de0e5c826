/*
 * Handles engagement actions on an editorial item and draws the icon-and-count button used on its
 * side rail. The caller owns the engagement, busy, error and shared MutableState objects, and the
 * handlers read and write them through small accessors so that Compose recomposes when they
 * change. engage checks authentication and the busy flag, then runs the repository call in the
 * given scope and writes back the result, an error message or the cleared busy flag. share either
 * starts a purchase or marks the item as shared.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialEngagement
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.chat.ChatAccessPolicy
import com.example.streamingapp.presentation.profile.MembershipAccess
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readEngagement(state: MutableState<EditorialEngagement>): EditorialEngagement = state.value

private fun setEngagement(
    state: MutableState<EditorialEngagement>,
    value: EditorialEngagement,
) {
    state.value = value
}

private fun readMessage(state: MutableState<String?>): String? = state.value

private fun readBusy(state: MutableState<Boolean>): Boolean = state.value

private fun setBusy(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun readError(state: MutableState<String?>): String? = state.value

private fun setError(
    state: MutableState<String?>,
    value: String?,
) {
    state.value = value
}

private fun readShared(state: MutableState<Boolean>): Boolean = state.value

private fun setShared(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

/**
 * When the access policy requires a purchase, only the purchase flow starts and the shared flag
 * keeps its current value; otherwise the flag becomes true right away.
 */
private fun share(
    accessPolicy: ChatAccessPolicy,
    membershipAccess: MembershipAccess,
    shared: MutableState<Boolean>
) {
    if (accessPolicy.chatRequiresPurchase) {
        membershipAccess.purchase()
    } else {
        setShared(shared, true)
    }
}

/**
 * Sends the action for item.uid and stores the engagement the repository returns; the busy flag
 * lets only one request run at a time per flag.
 */
private fun engage(
    repository: EditorialRepository,
    onUnauthenticated: () -> Unit,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    item: EditorialContent,
    state: MutableState<EditorialEngagement>,
    action: String
) {
    // A signed-out user gets the callback instead, and busy and error stay as they were.
    if (!repository.isAuthenticated) {
        onUnauthenticated()
        return
    }

    // A call made while a request is pending is dropped, not queued.
    if (readBusy(busy)) {
        return
    }

    // Busy is set before the launch, so calls made before the coroutine starts are also rejected;
    // clearing the error removes the message left by an earlier failure.
    setBusy(busy, true)
    setError(error, null)

    scope.launch {
        try {
            val updated = repository.engage(item.uid, action)
            setEngagement(state, updated)
        } catch (ce: CancellationException) {
            // Rethrowing keeps the coroutine's cancellation from being shown as a failed choice.
            throw ce
        } catch (exception: Exception) {
            // On any other failure the earlier engagement value stays, and a fixed message is
            // shown.
            setError(error, "ثبت انتخاب انجام نشد؛ دوباره تلاش کنید.")
        } finally {
            // This runs on success, failure and cancellation alike, so the rail button always
            // becomes enabled again.
            setBusy(busy, false)
        }
    }
}

@Composable
private fun EditorialRailAction(
    icon: ImageVector,
    contentDescription: String,
    count: Int? = null,
    busy: Boolean = false,
    tint: Color = Color.White,
    onClick: () -> Unit,
    onCountClick: () -> Unit = onClick,
) {
    Column(
        modifier = Modifier.width(52.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The button is disabled while an action is in progress.
        IconButton(
            onClick = onClick,
            enabled = !busy,
            modifier = Modifier.size(44.dp)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = contentDescription,
                tint = tint,
                modifier = Modifier.size(27.dp)
            )
        }

        // A null count hides the label, while zero shows "0"; unless a separate handler is passed,
        // tapping the label does the same as tapping the icon.
        if (count != null) {
            Text(
                text = count.toString(),
                color = Color.White,
                fontSize = 10.sp,
                lineHeight = 14.sp,
                modifier = Modifier
                    .clickable(onClick = onCountClick)
                    .padding(horizontal = 7.dp, vertical = 2.dp)
            )
        }
    }
}
