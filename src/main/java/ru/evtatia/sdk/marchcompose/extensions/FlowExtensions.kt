/*
 * Compose helpers for flows. observe collects a flow for side effects with the newest callback and
 * restarts only when the flow instance changes. observeFlowAsUiState maps the latest value, using
 * initialState until a non-null value arrives.
 */
package ru.evtatia.sdk.marchcompose.extensions

import androidx.compose.runtime.*
import kotlinx.coroutines.flow.Flow

@Composable
fun <T> Flow<T>.observe(onEffect: suspend (T) -> Unit) {
    val current by rememberUpdatedState(onEffect)
    LaunchedEffect(this) {
        collect { current(it) }
    }
}

@Composable
fun <T, R> Flow<T>.observeFlowAsUiState(initialState: R, mapper: (T) -> R): State<R> {
    val last = collectAsState<T, T?>(null).value
    return rememberUpdatedState(if (last == null) initialState else mapper(last))
}
