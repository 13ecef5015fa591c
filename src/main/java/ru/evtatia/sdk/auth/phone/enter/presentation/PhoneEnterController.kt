/*
 * Connects a phone-entry view model to Compose UI. View-model effects turn into dialog flags,
 * sheet data, navigation or a 2FA activity launch. The phone-entry screen and its bottom sheets
 * are drawn from local state. A one-off effect on first composition dispatches LoadData with the
 * initial country and phone. A single remembered notice channel is shared by the screen, the error
 * handler and the support sheet. When a registration step needs 2FA, a separate activity is
 * started, and its result comes back through the launcher callback as a ConfirmPhone action.
 */
package ru.evtatia.sdk.auth.phone.enter.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.OauthResult
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.Process
import ru.evtatia.sdk.auth.api.model.CountryCallingCode
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.api.model.RegistrationProcessError
import ru.evtatia.sdk.auth.api.registrationV2.domain.RegistrationProcess
import ru.evtatia.sdk.auth.analytics.RegistrationEnterCallCode
import ru.evtatia.sdk.auth.analytics.RegistrationEnterSmsCode
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailTechnicalSupportBottomSheetData
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailTechnicalSupportBottomSheet
import ru.evtatia.sdk.auth.phone.countries.impl.PhoneCountriesViewModelFactory
import ru.evtatia.sdk.auth.phone.countries.presentation.PhoneCountriesBottomSheet
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.Action
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.Effect
import ru.evtatia.sdk.auth.phone.enter.PhoneEnter.State
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.ui.compose.ExpireDialog
import ru.evtatia.sdk.auth.utils.handleFailure
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmationBottomSheetData
import ru.evtatia.sdk.auth.waitConfirm.presentation.WaitConfirmationBottomSheet
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.dismiss
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState
import ru.evtatia.sdk.two_fa.EvtaTiaTwoFa
import ru.evtatia.sdk.two_fa.analytics.AnalyticsEvent
import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger

/**
 * Every user interaction is sent to the view model as an Action, and its answers come back as
 * Effects handled below. Sheet and dialog visibility are local Compose state, so the view model
 * never tracks which overlay is open.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PhoneEnterController(
    viewModel: RuntimeViewModel<State, Action, Effect>,
    route: AuthRoute.PhoneEnter,
    config: Config,
    status: OauthResult.OauthLinkStatus?,
    resourceMapper: ResourceMapper,
    resultData: ResultData,
    navigationActions: DefaultNavigationActions,
    showIdentificationInfo: () -> Unit
) {
    val context = LocalContext.current
    // Created with the default constructor, so the channel is rendezvous: a send suspends until
    // the screen or a sheet collects the notice.
    val channel = remember { Channel<Notice>() }
    val scope = rememberCoroutineScope()

    val prefilledData = config.prefilledData
    val prefilledPhoneIdentifier = prefilledData?.phone
    val prefilledCountryCode = prefilledPhoneIdentifier?.countryCode
    // The route's phone wins over the config's prefilled phone. For example, a null route phone
    // with a config phone present yields the config phone. The value is computed only when first
    // read, which happens inside the LaunchedEffect below.
    val prefilledPhone by lazy { route.prefilledPhone ?: prefilledPhoneIdentifier?.phone }

    // Unlike the other overlay flags, this one is saveable, so an open expiry dialog survives
    // activity recreation.
    var showExpireDialog by rememberSaveable {
        mutableStateOf(false)
    }
    var showCountriesDialog by remember { mutableStateOf(false) }

    var emailTechnicalSupportData by remember { mutableStateOf<EmailTechnicalSupportBottomSheetData?>(null) }
    var waitConfirmationSheetData by remember { mutableStateOf<WaitConfirmationBottomSheetData?>(null) }

    // Holds the country shown as selected in the countries sheet. It starts as the route's first
    // code, or null when the route has none, and is overwritten by every ShowCountries effect
    // before the sheet opens.
    val phoneCountriesState = remember {
        mutableStateOf(
            route.countryCallingCodes.firstOrNull()
        )
    }
    val phoneCountriesBottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false
    )
    val emailTechnicalSupportBottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false
    )
    val waitConfirmationSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false
    )

    // Receives the result of the 2FA activity started by launch2fa. RESULT_OK confirms the phone
    // for the route's process. Any other result goes back only when isAddedToBackStack is exactly
    // false, so a null value leaves the screen in place.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            viewModel.handleAction(Action.ConfirmPhone(route.processId))
        } else if (route.isAddedToBackStack == false) {
            navigationActions.back()
        }
    }
    // Forwards the 2FA screen's code-entry events to the registration analytics
    val analyticsLogger = object : AnalyticsLogger {
        override fun onNewEvent(event: AnalyticsEvent) {
            when (event.eventName) {
                RegistrationEnterCallCode.eventName -> {
                    viewModel.handleAction(
                        Action.SendAnalyticsFromTwoFa(
                            route.processType,
                            RegistrationEnterCallCode
                        )
                    )
                }

                RegistrationEnterSmsCode.eventName -> {
                    viewModel.handleAction(
                        Action.SendAnalyticsFromTwoFa(
                            route.processType,
                            RegistrationEnterSmsCode
                        )
                    )
                }
            }
        }
    }

    // ShowCountries first stores the view model's selected country and then sets the flag, so the
    // sheet never reads a stale selection.
    viewModel.effects.observe { effect: Effect ->
        when (effect) {
            is Effect.ShowCountries -> {
                showCountriesDialog = true
                phoneCountriesState.value = effect.selectedCountry
            }

            is Effect.ShowExpireDialog -> {
                showExpireDialog = true
            }

            is Effect.ShowError -> {
                // An expired registration process is shown with the expiry dialog instead of a
                // notice. Every other failure goes through handleFailure, which posts to the
                // channel or asks for the wait-confirmation sheet with the next allowed time.
                if (effect.failure is FeatureFailure
                    && effect.failure.error is RegistrationProcessError.ProcessExpired
                ) {
                    showExpireDialog = true
                } else {
                    channel.handleFailure(
                        failure = effect.failure,
                        resourceMapper = resourceMapper,
                        onWaitConfirmation = { nextTime ->
                            waitConfirmationSheetData = WaitConfirmationBottomSheetData(nextTime)
                        }
                    )
                }
            }

            is Effect.ShowNextStep -> navigateToNextStep(
                resultData = resultData,
                navigationActions = navigationActions,
                enterRoute = route,
                process = effect.process,
                phone = effect.phone
            )

            is Effect.ShowNextRegistrationStep -> navigateToNextRegistrationStep(
                resultData = resultData,
                navigationActions = navigationActions,
                enterRoute = route,
                analyticsLogger = analyticsLogger,
                launcher = launcher,
                context = context,
                config = config,
                process = effect.process,
                phone = effect.phone
            )

            is Effect.ResetProcess -> {
                // Resets the whole flow, as opposed to RestartProcess, which the expiry dialog
                // sends to the view model.
                navigationActions.reset()
            }

            is Effect.ShowIdentificationInfo -> {
                showIdentificationInfo()
            }
        }
    }

    // Any exception surfaced by the view model shows the same generic alert, whatever its cause.
    viewModel.exceptions.observe {
        channel.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }

    // The screen shows the PreLoad state until the first view-model state is mapped.
    val uiState by viewModel.states.observeFlowAsUiState(initialState = PhoneEnterUiState.PreLoad, mapper = { mapToUiState(it) })
    // With no calling codes on the route, the screen is told that country selection is
    // unavailable.
    val countriesAvailable = route.countryCallingCodes.isNotEmpty()
    val processType = route.processType

    // The callbacks are positional, in this order: back, open countries, submit phone, open
    // support, open identification info.
    PhoneEnterScreen(
        uiState,
        channel,
        config,
        processType,
        status,
        countriesAvailable,
        navigationActions::back,
        {
            viewModel.handleAction(Action.ShowCountries)
        },
        { phone ->
            viewModel.handleAction(
                Action.CheckExpiration(
                    route.processType,
                    route.processId,
                    route.expireAt?.value,
                    phone
                )
            )
        },
        {
            emailTechnicalSupportData = EmailTechnicalSupportBottomSheetData(
                context.getString(R.string.auth_password_recovery_dialog_title)
            )
        },
        {
            viewModel.handleAction(Action.OpenIdentificationInfo)
        }
    )

    if (showCountriesDialog) {
        // requireNotNull throws if the selection is still null. That cannot happen after a
        // ShowCountries effect, because the effect sets the selection before this flag.
        PhoneCountriesBottomSheet(
            viewModelFactory = PhoneCountriesViewModelFactory(route.countryCallingCodes),
            phoneCountries = route.countryCallingCodes,
            selectedCountry = requireNotNull(phoneCountriesState.value),
            selectNewCountry = { country ->
                phoneCountriesBottomSheetState.dismiss(scope) {
                    showCountriesDialog = false
                    viewModel.handleAction(Action.SelectCountry(country))
                }
            },
            sheetState = phoneCountriesBottomSheetState,
            onDismiss = {
                phoneCountriesBottomSheetState.dismiss(scope) {
                    showCountriesDialog = false
                    viewModel.handleAction(Action.CloseDialog)
                }
            }
        )
    }

    // The sheet stays visible while its data is non-null, and closing it resets the data to null.
    if (emailTechnicalSupportData != null) {
        EmailTechnicalSupportBottomSheet(
            data = requireNotNull(emailTechnicalSupportData),
            sheetState = emailTechnicalSupportBottomSheetState,
            notices = channel,
            onDismiss = {
                emailTechnicalSupportBottomSheetState.dismiss(scope) {
                    emailTechnicalSupportData = null
                }
            }
        )
    }

    if (showExpireDialog) {
        // Confirming only asks the view model to restart, and the flag is cleared solely through
        // onDismiss.
        ExpireDialog(
            resourceMapper = resourceMapper,
            processType = processType,
            onConfirm = {
                viewModel.handleAction(Action.RestartProcess)
            },
            onDismiss = {
                showExpireDialog = false
            }
        )
    }

    if (waitConfirmationSheetData != null) {
        WaitConfirmationBottomSheet(
            data = requireNotNull(waitConfirmationSheetData),
            modalBottomSheetState = waitConfirmationSheetState,
            onDismiss = {
                waitConfirmationSheetState.dismiss(scope) {
                    waitConfirmationSheetData = null
                }
            }
        )
    }

    // Keyed on Unit, so this runs once per entry into composition, not on recomposition. For
    // example, with route codes for two countries, no route-selected code and a prefilled country
    // code matching the second, the second is chosen. With no route codes, a CountryCallingCode
    // built from three empty fields is passed instead.
    LaunchedEffect(Unit) {
        // Route's country first, then the prefilled phone's country, then the first available one
        val countryCallingCode = if (route.countryCallingCodes.isNotEmpty()) {
            route.prefilledCountryCallingCode
                ?: route.countryCallingCodes.find { it.countryCode == prefilledCountryCode }
                ?: route.countryCallingCodes.first()
        } else {
            CountryCallingCode("", "", "")
        }
        // Both phone sources are handed to the view model, which decides between the route/config
        // phone and the one stored in resultData.
        viewModel.handleAction(
            Action.LoadData(
                selectedCountry = countryCallingCode,
                processType = route.processType,
                phoneFromRoute = prefilledPhone,
                phoneFromResultData = resultData.phone
            )
        )
    }
}

/**
 * The phone is stored in the shared resultData before navigating, so later screens of the flow can
 * read it.
 */
private fun navigateToNextStep(
    resultData: ResultData,
    navigationActions: DefaultNavigationActions,
    enterRoute: AuthRoute.PhoneEnter,
    process: Process,
    phone: String?
) {
    resultData.phone = phone
    navigationActions.navigate(process, enterRoute)
}

/**
 * Either 2FA requirement, email or phone, launches the 2FA activity with the process's
 * authProcessId. Every other registration process navigates the same way as a login step. After a
 * launch, control comes back only through the launcher callback in PhoneEnterController.
 */
private fun navigateToNextRegistrationStep(
    resultData: ResultData,
    navigationActions: DefaultNavigationActions,
    enterRoute: AuthRoute.PhoneEnter,
    analyticsLogger: AnalyticsLogger,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    config: Config,
    process: RegistrationProcess,
    phone: String?
) {
    resultData.phone = phone
    when (process) {
        is RegistrationProcess.Require2faEmail -> {
            launch2fa(
                analyticsLogger,
                launcher,
                context,
                config,
                process.authProcessId
            )
        }

        is RegistrationProcess.Require2faPhone -> {
            launch2fa(
                analyticsLogger,
                launcher,
                context,
                config,
                process.authProcessId
            )
        }

        else -> {
            navigationActions.navigate(process, enterRoute)
        }
    }
}

/**
 * The analytics logger is registered before the intent is built, so code-entry events from this
 * 2FA session reach the view model. An empty access token is passed as null. The host, help-action
 * visibility and style are copied from the SDK config into the 2FA module's own Config.
 */
private fun launch2fa(
    analyticsLogger: AnalyticsLogger,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    context: Context,
    config: Config,
    processId: String,
) {
    EvtaTiaTwoFa.initTwoFaAnalyticsLogger(analyticsLogger)
    val intent = EvtaTiaTwoFa.confirm(
        context,
        ru.evtatia.sdk.two_fa.Config(
            processId = processId,
            hostUrl = config.apiHost,
            accessToken = config.accessToken?.takeIf { it.isNotEmpty() },
            confirmationHelpActionVisible = config.confirmationHelpActionVisible,
            style = config.style
        )
    )
    launcher.launch(intent)
}
