package ru.evtatia.sdk.auth.phone.confirm.presentation

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.phone.confirm.PhoneConfirm.State
import ru.evtatia.sdk.auth.utils.ResourceMapper

internal sealed interface PhoneConfirmUiState {
    data object Init : PhoneConfirmUiState

    data class Content(
        val phone: String,
        val secretLength: Int,
        val code: String,
        val progress: Boolean,
        val nextResendFrom: OffsetDateTime,
    ) : PhoneConfirmUiState
}

/** nextResendFrom is the route's, until a code was sent again. */
@Suppress("UNUSED_PARAMETER")
internal fun State.mapToUiState(
    resourceMapper: ResourceMapper,
    phone: String,
    secretLength: Int,
    nextResendFrom: OffsetDateTime,
): PhoneConfirmUiState = PhoneConfirmUiState.Content(phone, secretLength, code, progress, this.nextResendFrom ?: nextResendFrom)
