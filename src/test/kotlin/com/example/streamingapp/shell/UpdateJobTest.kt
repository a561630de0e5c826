package com.example.streamingapp.shell

import androidx.lifecycle.ViewModelProvider
import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.update.UpdateViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The update check MainActivity's UpdateViewModel runs, against the stub's release service. */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class UpdateJobTest {
    @Test
    fun aManualCheckFindsTheInstalledBuildUpToDate() {
        ShellHarness.signIn(ShellHarness.newUser("Kian"))
        val activity = ShellHarness.start().get()
        val updates = ViewModelProvider(activity)[UpdateViewModel::class.java]
        updates.checkManually()
        assertTrue(ShellHarness.waitFor { updates.state.value is UpdateState.UpToDate })
        assertEquals(177L, (updates.state.value as UpdateState.UpToDate).versionCode)
    }

    /**
     * The package downloads from the stub's release host (the app's update origin setting) and the
     * app's verifier refuses it: the stub can't sign it with the pinned key.
     */
    @Test
    fun aMandatoryReleaseCoversTheAppWithItsNoticeAndItsUnsignedPackageIsRefused() {
        ShellHarness.stub.store.release = mapOf("versionCode" to 178, "versionName" to "1.177", "mandatory" to true, "noticeText" to "نسخهٔ ۱.۱۷۷ لازم است")
        try {
            ShellHarness.signIn(ShellHarness.newUser("Nima"))
            val activity = ShellHarness.start().get()
            // The check MainActivity starts on resume finds the release.
            val updates = ViewModelProvider(activity)[UpdateViewModel::class.java]
            val ok = ShellHarness.waitFor { ShellHarness.shows(activity, "نسخهٔ ۱.۱۷۷ لازم است") }
            assertTrue(updates.state.value.toString() + ShellHarness.screenText(activity), ok)
            assertTrue(ShellHarness.shows(activity, "به‌روزرسانی اجباری"))

            ShellHarness.tap(activity, "همین حالا به‌روزرسانی کن")
            val refused = ShellHarness.waitFor { ShellHarness.shows(activity, "فایل دریافت‌شده معتبر نبود و حذف شد") }
            assertTrue(updates.state.value.toString(), refused)
            // Size and hash matched what the stub served; the package itself was refused.
            assertEquals(UpdateFailureReason.INVALID_APK, (updates.state.value as UpdateState.Failed).reason)
        } finally {
            ShellHarness.stub.store.release = emptyMap()
        }
    }
}
