package ru.evtatia.sdk.auth.password.create

import org.threeten.bp.OffsetDateTime
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.ProcessType
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess

object PasswordCreate {
    /** What a new password must be; the server checks the same. */
    enum class Rule(val holds: (String) -> Boolean) {
        LENGTH({ it.length in 8..64 }),
        DIGIT({ p -> p.any { it in '0'..'9' } }),
        CASE({ p -> p.any { it in 'a'..'z' } && p.any { it in 'A'..'Z' } }),
        SYMBOLS({ p -> p.all { it in '!'..'~' } }),
    }

    fun brokenRules(password: String) = Rule.entries.filterNot { it.holds(password) }.toSet()

    sealed interface State {
        data class Content(val password: String = "", val progress: Boolean = false) : State
    }

    sealed interface Action {
        data class ChangePassword(val value: String) : Action
        data class CheckExpiration(val processType: ProcessType, val processId: String, val expireAt: OffsetDateTime?) : Action
        data object RestartProcess : Action
        data object Expired : Action
        data class NextStep(val process: Process) : Action
        data class NextRegistrationStep(val process: RegistrationProcess) : Action
        data class Fail(val failure: Failure) : Action
    }

    sealed interface Effect {
        data class ShowNextStep(val process: Process) : Effect
        data class ShowNextRegistrationStep(val process: RegistrationProcess) : Effect
        data class ShowFailure(val failure: Failure) : Effect
        data object ShowExpireDialog : Effect
        data object ResetProcess : Effect
    }
}
