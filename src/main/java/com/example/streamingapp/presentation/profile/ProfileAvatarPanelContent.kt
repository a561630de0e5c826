/*
 * Renders the avatar section of profile editing: a circular 88dp preview, a label, a preset picker
 * and a gallery-upload button, all centered in a full-width column. The preview reads only the
 * profile snapshot passed in. Both edit paths hand control elsewhere: preset choices go through
 * the view model's updateField, and gallery picks go through the injected launcher. The UI
 * therefore changes only when a new profile arrives.
 */
package com.example.streamingapp.presentation.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.UserProfile
import com.example.streamingapp.presentation.components.BackendAwareAsyncImage
import com.example.streamingapp.presentation.components.PresetAvatarPicker
import com.example.streamingapp.presentation.components.presetAvatarResource

internal class ProfileAvatarPanelContent(
    private val profile: UserProfile,
    private val model: ProfileEditViewModel,
    private val launcher: ManagedActivityResultLauncher<String, Uri?>,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.fillMaxWidth()
        ) {
            // A preset takes priority over the uploaded image. When the preset key maps to a
            // drawable, that drawable is shown and avatarUrl is ignored. A null resource falls
            // back to loading avatarUrl asynchronously.
            val route = presetAvatarResource(profile.avatarPreset)
            if (route != null) {
                Image(
                    painter = painterResource(route),
                    contentDescription = "آواتار",
                    modifier = Modifier.size(88.dp).clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            } else {
                BackendAwareAsyncImage(
                    profile.avatarUrl,
                    "آواتار",
                    Modifier.size(88.dp).clip(CircleShape),
                    ContentScale.Crop
                )
            }
            Spacer(Modifier.height(10.dp))
            Text("انتخاب تصویر پروفایل", style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(8.dp))
            // A null preset is passed to the picker as an empty string. Choosing a preset copies
            // the profile with the new key, and the preview above shows it on the next
            // recomposition.
            PresetAvatarPicker(
                selectedId = profile.avatarPreset.orEmpty(),
                onSelect = { key -> model.updateField { it.copy(avatarPreset = key) } },
                modifier = Modifier.fillMaxWidth()
            )
            // Asks for any image MIME type. The chosen Uri goes to the launcher's own result
            // callback and is not handled in this class.
            TextButton(onClick = { launcher.launch("image/*") }) { Text("آپلود از گالری") }
        }
    }
}
