/*
 * Launches the QR sign-in failure activity for a result, with the failure passed in its intent,
 * then checks the text it shows and the result code that each way out sets. The empty compose rule
 * is used because the activity sets its own content.
 */
package ru.evtatia.sdk.auth.qrAuth

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QrAuthFailureActivityTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun open(failure: Throwable) = ActivityScenario.launchActivityForResult<QrAuthFailureActivity>(
        QrAuthFailureActivity.intent(ApplicationProvider.getApplicationContext(), failure)
    )

    @Test fun scanAgainAnswers200() {
        // The failure's message is shown under the fixed title.
        val scenario = open(IllegalStateException("QR-код устарел"))
        compose.onNodeWithText("Не удалось войти по QR-коду").assertExists()
        compose.onNodeWithText("QR-код устарел").assertExists()
        compose.onNodeWithText("Сканировать снова").performClick()
        compose.waitForIdle()
        assertEquals(200, scenario.result.resultCode)
    }

    @Test fun closeAndBackAnswerCanceled() {
        val closed = open(RuntimeException())
        // When the failure has no message, a generic hint is shown instead.
        compose.onNodeWithText("Отсканируйте код ещё раз").assertExists()
        compose.onNodeWithText("Закрыть").performClick()
        compose.waitForIdle()
        assertEquals(Activity.RESULT_CANCELED, closed.result.resultCode)

        val backed = open(RuntimeException())
        // The system back action ends with the same cancelled result as the close button.
        backed.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        assertEquals(Activity.RESULT_CANCELED, backed.result.resultCode)
    }
}
