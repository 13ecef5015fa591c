package ru.evtatia.sdk.auth.email.confirm.impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.email.confirm.EmailConfirm
import ru.evtatia.sdk.auth.utils.showing
import ru.evtatia.sdk.march.RuntimeViewModel

/** nextResendFrom is the route's: when the first code may be sent again. */
class EmailConfirmViewModelFactory(
    private val interactor: EmailConfirmInteractor,
    private val nextResendFrom: OffsetDateTime,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RuntimeViewModel<EmailConfirm.State, EmailConfirm.Action, EmailConfirm.Effect>(
            "EmailConfirm",
            { showing(EmailConfirm.State.Content(nextResendFrom = nextResendFrom), showState) },
            { EmailConfirmBusinessLogic(showState, showEffect, source, interactor) },
        ) as T
}
