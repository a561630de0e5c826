package com.example.streamingapp.shell

import android.content.Intent
import android.net.Uri
import com.example.streamingapp.MainActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The sign-in gate: a signed-out user's link waits behind sign-in; the public screens stay open. */
@RunWith(ShellTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class NavigationJobTest {
    @Test
    fun aSignedOutLinkLeadsToSignInWhileSignUpStaysReachable() {
        // An explicit intent to MainActivity carrying the deep link as its data.
        val link = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .setAction(Intent.ACTION_VIEW).setData(Uri.parse("moviebox://downloads"))
        val activity = ShellHarness.start(link).get()
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "ورود به حساب") })

        ShellHarness.tap(activity, "حساب ندارید؟ ثبت‌نام کنید")
        assertTrue(ShellHarness.waitFor { ShellHarness.shows(activity, "ساخت حساب") })
        // Sign-up must replace the sign-in screen, not show alongside it.
        assertFalse(ShellHarness.shows(activity, "ورود به حساب"))
    }
}
