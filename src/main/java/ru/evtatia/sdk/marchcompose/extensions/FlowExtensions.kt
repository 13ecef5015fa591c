package ru.evtatia.sdk.marchcompose.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.flow.Flow

/** Collects the flow while composed, handing each value to the latest [onEffect]. */
@Composable
fun <T> Flow<T>.observe(onEffect: suspend (T) -> Unit) {
    val current by rememberUpdatedState(onEffect)
    LaunchedEffect(this) {
        collect { current(it) }
    }
}

/** The last value mapped with [mapper], or [initialState] before the first one arrives. */
@Composable
fun <T, R> Flow<T>.observeFlowAsUiState(initialState: R, mapper: (T) -> R): State<R> {
    val last = collectAsState<T, T?>(null).value
    return rememberUpdatedState(if (last == null) initialState else mapper(last))
}
