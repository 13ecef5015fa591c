/*
 * Glue for steps built on RuntimeViewModel. showing builds an Out that shows a state and, when
 * given, an effect and a command. stepFactory makes a ViewModel factory whose first Out only shows
 * the initial state. The rest are small helpers that classify failures and lay out a step screen
 * with a notice host.
 */
package ru.evtatia.sdk.auth.utils

import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.*
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.*
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.model.*
import ru.evtatia.sdk.guiCompose.views.notice.*
import ru.evtatia.sdk.march.*

fun <S, A, E> showing(state: S, showState: suspend (S) -> A, showEffect: suspend (E) -> A, effect: E?, command: (suspend () -> A)?) =
    Out(state) {
        // Each input becomes its own coroutine in RuntimeViewModel, so the state, the effect and
        // the command run side by side. Each one that returns an action feeds it to the logic.
        input { showState(state) }
        effect?.let { input { showEffect(it) } }
        command?.let { input(it) }
    }

fun <S, A, E> stepFactory(name: String, state: S, logic: RuntimeViewModelDependencies<S, A, E>.() -> (S, A) -> Out<S, A>) =
    object : ViewModelProvider.Factory {
        // Inside the lambda the receiver is RuntimeViewModelDependencies, so showState and
        // showEffect are its members. The cast is unchecked and assumes the requested class is
        // RuntimeViewModel.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) =
            RuntimeViewModel(name, { showing(state, showState, showEffect, null, null) }, logic) as T
    }

/**
 * A non-FeatureFailure gives a null error, which matches neither type, so the result is false.
 */
val Failure.isExpiry
    get() = (this as? FeatureFailure)?.error.let { it is ErrorProcessExpired || it is RegistrationProcessError.ProcessExpired }

/**
 * Any Throwable that is not already a Failure becomes a new TechnicalFailure.
 */
fun Throwable.asFailure() = this as? Failure ?: TechnicalFailure()

@Composable
fun StepColumn(notices: Channel<Notice>, title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            TextButton(onBack) { Text(stringResource(R.string.auth_step_back)) }
            Text(title, style = MaterialTheme.typography.headlineSmall)
            content()
        }
        // Drawn after the column inside the Box, so notices sit on top of the scrolled content at
        // the bottom.
        NoticeHost(notices, Modifier.align(Alignment.BottomCenter).padding(16.dp))
    }
}
