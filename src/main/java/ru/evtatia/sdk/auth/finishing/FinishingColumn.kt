/*
 * Shared layout for the finishing and similar step screens. It is a padded full-screen box that
 * holds a spaced column: an optional top text button, a headline title and the caller's content.
 * An optional notice host is laid over the box's bottom. WideButton gives these screens their
 * full-width action button.
 */
package ru.evtatia.sdk.auth.finishing

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeHost

/** The plain screen of these steps: a top button (close or back) where onTop is given, a title, content. */
@Composable
fun FinishingColumn(
    topText: Int,
    onTop: (() -> Unit)?,
    title: String,
    notices: Channel<Notice>?,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The notice host is a sibling of the column inside the Box, so notices draw over the content
    // rather than pushing it down.
    Box(Modifier.fillMaxSize().padding(16.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // topText is read only when onTop is given, so screens with no top button can pass 0.
            if (onTop != null) TextButton(onClick = onTop) { Text(stringResource(topText)) }
            Text(title, style = MaterialTheme.typography.headlineSmall)
            content()
        }
        notices?.let { NoticeHost(it, Modifier.align(Alignment.BottomCenter)) }
    }
}

@Composable
fun WideButton(text: Int, onClick: () -> Unit, enabled: Boolean = true) =
    Button(onClick, Modifier.fillMaxWidth(), enabled) { Text(stringResource(text)) }

/** The route of the nav host's entry this is composed in. */
@Composable
inline fun <reified T : Any> entryRoute(): T = (LocalViewModelStoreOwner.current as NavBackStackEntry).toRoute()
