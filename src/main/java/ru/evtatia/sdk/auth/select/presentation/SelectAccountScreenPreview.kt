/*
 * Renders SelectAccountScreen in three fixed Compose previews, each with constant state and empty
 * click callbacks. Each preview creates its own Notice channel and passes it straight to the
 * screen. The Webbankir preview uses its palette and remote config with progress off. The other
 * two use the default product type, a null config and progress on, and differ only in which
 * account list they show.
 */
package ru.evtatia.sdk.auth.select.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.ui.compose.accounts
import ru.evtatia.sdk.auth.ui.compose.accountsMax
import ru.evtatia.sdk.auth.ui.compose.previewConfigWebbankir
import ru.evtatia.sdk.auth.ui.compose.webbankirPalette
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.notice.Notice

/**
 * Shows the content state with the longer accountsMax list, and showSystemUi frames the screen
 * with system bars.
 */
@Composable
@Preview(showSystemUi = true)
@Suppress("UnusedPrivateMember")
private fun SelectAccountScreenContentWebbankirPreview() {
    // remember keeps the same Channel across recompositions; this function never sends anything
    // into it.
    val noticesChannelPreview = remember { Channel<Notice>() }
    YooTheme(colors = webbankirPalette) {
        SelectAccountScreen(
            uiState = SelectAccountUiState.Content,
            noticesChannel = noticesChannelPreview,
            processType = ProcessType.ENROLLMENT,
            productType = Config.ProductType.WEBBANKIR,
            config = previewConfigWebbankir.remoteConfig,
            accounts = accountsMax,
            closeButtonVisible = true,
            progress = false,
            onCreateNewAccountClick = {},
            onHelpButtonClick = {},
            onSelectAccountClick = {}
        )
    }
}

/**
 * Unlike the Webbankir preview, this one is not wrapped in YooTheme and passes no remote config.
 */
@Composable
@Preview()
@Suppress("UnusedPrivateMember")
private fun SelectAccountScreenProgressDefaultPreview() {
    val noticesChannelPreview = remember { Channel<Notice>() }
    SelectAccountScreen(
        uiState = SelectAccountUiState.Content,
        noticesChannel = noticesChannelPreview,
        processType = ProcessType.ENROLLMENT,
        productType = Config.ProductType.DEFAULT,
        config = null,
        accounts = accounts,
        closeButtonVisible = true,
        progress = true,
        onCreateNewAccountClick = {},
        onHelpButtonClick = {},
        onSelectAccountClick = {}
    )
}

/**
 * Identical to the default progress preview except that accountsMax replaces accounts.
 */
@Suppress("UnusedPrivateMember")
@Composable
@Preview()
private fun SelectAccountScreenProgressAccountsMaxPreview() {
    val noticesChannelPreview = remember { Channel<Notice>() }
    SelectAccountScreen(
        uiState = SelectAccountUiState.Content,
        noticesChannel = noticesChannelPreview,
        processType = ProcessType.ENROLLMENT,
        productType = Config.ProductType.DEFAULT,
        config = null,
        accounts = accountsMax,
        closeButtonVisible = true,
        progress = true,
        onCreateNewAccountClick = {},
        onHelpButtonClick = {},
        onSelectAccountClick = {}
    )
}
