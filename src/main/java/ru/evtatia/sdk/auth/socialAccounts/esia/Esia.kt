package ru.evtatia.sdk.auth.socialAccounts.esia

import android.net.Uri

/** Binding ESIA: its page is opened, and its redirect goes back to the caller. */
internal interface Esia {
    sealed interface State {
        data object Empty : State
    }

    sealed interface Action {
        data object Open : Action
        data object Cancel : Action
        data class HandleRedirect(val uri: Uri) : Action
    }

    sealed interface Effect {
        data object Open : Effect
        data object Finish : Effect
        data class ReturnRedirect(val uri: Uri) : Effect
    }
}
