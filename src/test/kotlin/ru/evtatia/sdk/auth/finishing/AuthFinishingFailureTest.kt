package ru.evtatia.sdk.auth.finishing

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ru.evtatia.sdk.auth.finishing.failure.impl.AuthFinishingFailureViewModelFactory
import ru.evtatia.sdk.auth.finishing.failure.presentation.AuthFinishingFailureController

@RunWith(AndroidJUnit4::class)
class AuthFinishingFailureTest {
    @get:Rule val compose = createComposeRule()
    private val navigation = RecordingNavigation()

    @Test fun supportIsCalledOrWrittenToInThePhonesOwnApps() {
        compose.setContent {
            AuthFinishingFailureController(
                model(AuthFinishingFailureViewModelFactory(true)), "88005550000", "help@example.ru", "Напишите в поддержку", navigation,
            )
        }
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        fun open(contacts: String): Intent {
            compose.onNodeWithText("Написать в поддержку").performClick()
            compose.waitUntil(5_000) { compose.onAllNodes(hasText(contacts)).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(contacts).performClick()
            compose.waitForIdle()
            return started.nextStartedActivity
        }
        val dial = open("Позвонить 88005550000")
        assertEquals(Intent.ACTION_DIAL to "tel:88005550000", dial.action to dial.dataString)
        val mail = open("Написать на почту")
        assertEquals(Intent.ACTION_SENDTO to "mailto:help@example.ru", mail.action to mail.dataString)

        compose.onNodeWithText("Понятно").performClick()
        compose.waitForIdle()
        assertEquals(listOf("reset"), navigation.calls)
    }
}
