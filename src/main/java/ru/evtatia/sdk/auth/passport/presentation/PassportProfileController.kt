/*
 * Binds the passport profile view model to its screen. It maps view-model states to a UI state,
 * turns one-shot effects into navigation, activity results, notices, bottom sheets and dialogs,
 * and sends user taps back as actions. Three activity-result launchers, for Sber ID, VK ID and
 * ESIA, report their results as binding-response actions, or as CancelBinding when the result is
 * not usable. Each sheet or dialog is shown while its local state is non-null or true, and its
 * dismiss callback resets that state. Leaving the screen goes through onBack, which either
 * finishes the activity with the updated account or sends FinishWithCancel to the view model.
 */
package ru.evtatia.sdk.auth.passport.presentation

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import ru.evtatia.sdk.auth.Config
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.RemoteConfig
import ru.evtatia.sdk.auth.ResultData
import ru.evtatia.sdk.auth.api.account.model.ConnectSocialAccountEnterOAuthCode
import ru.evtatia.sdk.auth.api.account.socialAccount.model.EsiaOauthCodeParameters
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.auth.api.account.socialAccount.model.SberOauthCodeParameters
import ru.evtatia.sdk.auth.api.account.socialAccount.model.VkOauthCodeParameters
import ru.evtatia.sdk.auth.api.model.ErrorContactTechnicalSupport
import ru.evtatia.sdk.auth.api.model.Failure
import ru.evtatia.sdk.auth.api.model.FeatureFailure
import ru.evtatia.sdk.auth.passport.PassportProfile
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.ChangeEmailConfirmDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.ChangePasswordConfirmDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.ChangePhoneConfirmDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.OpenSocialAccountDialog
import ru.evtatia.sdk.auth.passport.presentation.alertDialogs.UnbindSocialAccountDialog
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ChangeEmailSuccessBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ChangeEmailSuccessBottomSheetData
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ChangePhoneSuccessBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.ChangePhoneSuccessBottomSheetData
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailTechnicalSupportBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.EmailTechnicalSupportBottomSheetData
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.SocialAccountBindingBottomSheet
import ru.evtatia.sdk.auth.passport.presentation.bottomSheets.SocialAccountBindingBottomSheetData
import ru.evtatia.sdk.auth.router.AuthRoute
import ru.evtatia.sdk.auth.router.auth.DefaultNavigationActions
import ru.evtatia.sdk.auth.socialAccounts.esia.EsiaActivity
import ru.evtatia.sdk.auth.socialAccounts.sberId.SberIdActivity
import ru.evtatia.sdk.auth.socialAccounts.vkId.VkIdActivity
import ru.evtatia.sdk.auth.utils.ResourceMapper
import ru.evtatia.sdk.auth.utils.getSberIdReturnUrl
import ru.evtatia.sdk.auth.utils.noticeError
import ru.evtatia.sdk.guiCompose.theme.bottomSheets.dismiss
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.march.RuntimeViewModel
import ru.evtatia.sdk.marchcompose.extensions.observe
import ru.evtatia.sdk.marchcompose.extensions.observeFlowAsUiState

/**
 * Every back path ends in onBack with the same resultData and route: the toolbar back, the system
 * back and the Finish effect. onChangeName is not called from the screen's own name button, which
 * sends ChangeName to the view model. It is called only when a ChangeName effect comes back, with
 * the name that effect carries.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PassportProfileController(
    viewModel: RuntimeViewModel<PassportProfile.State, PassportProfile.Action, PassportProfile.Effect>,
    route: AuthRoute.PassportProfile,
    config: Config,
    remoteConfig: RemoteConfig,
    resultData: ResultData,
    resourceMapper: ResourceMapper,
    navigationActions: DefaultNavigationActions,
    onChangeName: (currentName: String?) -> Unit
) {

    val context = LocalContext.current
    val activity = LocalActivity.current
    // The channel is created with the default capacity, so it has no buffer and each send suspends
    // until the screen or a sheet receives the notice. remember keeps the same channel across
    // recompositions, so senders and receivers share one instance.
    val notices = remember { Channel<Notice>() }
    // This only decides which init action retry sends: InitEmailProcess for the EMAIL process
    // type, Init for any other.
    val isEmailProcess = config.processType == Config.ProcessType.EMAIL

    // A Sber result counts only when the result code is RESULT_OK and the returned intent carries
    // a data URI. Anything else, such as a back press that returns RESULT_CANCELED with no data,
    // becomes CancelBinding. The redirect URI comes from the same getSberIdReturnUrl helper that
    // openSbol uses when it launches, so both sides see the same value.
    val sberIdLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val returnUrl = it.data?.data
        if (it.resultCode == Activity.RESULT_OK && returnUrl != null) {
            viewModel.handleAction(
                PassportProfile.Action.HandleBindSberIdResponse(returnUri = returnUrl, redirectUri = context.getSberIdReturnUrl())
            )
        } else {
            viewModel.handleAction(PassportProfile.Action.CancelBinding)
        }
    }

    // Only the result code is checked here. The token and uuid extras may each be null and are
    // passed on as they are, so a RESULT_OK result without extras still reaches the view model as
    // HandleBindVkIdResponse.
    val vkIdLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            viewModel.handleAction(
                PassportProfile.Action.HandleBindVkIdResponse(
                    token = it.data?.getStringExtra("ru.evtatia.sdk.auth.VkIdSilentToken"),
                    uuid = it.data?.getStringExtra("ru.evtatia.sdk.auth.VkIdUuid"),
                    redirectUri = context.getString(R.string.vk_external_oauth_redirect_url)
                )
            )
        } else {
            viewModel.handleAction(PassportProfile.Action.CancelBinding)
        }
    }

    // Same rule as the Sber launcher: RESULT_OK and a non-null data URI are both required. No
    // redirect URI is sent with the ESIA response.
    val esiaLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val returnUrl = it.data?.data
        if (it.resultCode == Activity.RESULT_OK && returnUrl != null) {
            viewModel.handleAction(PassportProfile.Action.HandleBindEsiaResponse(returnUrl))
        } else {
            viewModel.handleAction(PassportProfile.Action.CancelBinding)
        }
    }

    // A non-null value means the sheet is on screen, and the value is its content. These use plain
    // remember, so they are lost on a configuration change. The confirm-dialog flags below use
    // rememberSaveable and are kept.
    var socialAccountBindingBottomSheetData: SocialAccountBindingBottomSheetData? by remember { mutableStateOf(null) }
    var changeEmailSuccessBottomSheetData: ChangeEmailSuccessBottomSheetData? by remember { mutableStateOf(null) }
    var changePhoneSuccessBottomSheetData: ChangePhoneSuccessBottomSheetData? by remember { mutableStateOf(null) }
    var emailTechnicalSupportBottomSheetData: EmailTechnicalSupportBottomSheetData? by remember { mutableStateOf(null) }
    val socialAccountBindingBottomSheetState = rememberModalBottomSheetState()
    val changeEmailSuccessBottomSheetState = rememberModalBottomSheetState()
    val changePhoneSuccessBottomSheetState = rememberModalBottomSheetState()
    val emailTechnicalSupportBottomSheetState = rememberModalBottomSheetState()
    val showChangeEmailConfirmDialog = rememberSaveable { mutableStateOf(false) }
    val showChangePasswordConfirmDialog = rememberSaveable { mutableStateOf(false) }
    val showChangePhoneConfirmDialog = rememberSaveable { mutableStateOf(false) }
    // The unbind and open dialogs are keyed by provider: a non-null provider shows the dialog for
    // that provider, and setting it back to null hides it.
    var socialAccountToUnbind by remember { mutableStateOf<OauthServiceProvider?>(null) }
    var socialAccountToOpen by remember { mutableStateOf<OauthServiceProvider?>(null) }
    val coroutineScope = rememberCoroutineScope()

    // The handler suspends on notices.send, and on the launches inside openSocialAccountService.
    // Each branch writes at most one piece of local state or starts one outside action. If an
    // effect arrives while its sheet is already open, the sheet data is replaced.
    viewModel.effects.observe { effect ->
        when (effect) {
            is PassportProfile.Effect.Finish -> activity.onBack(resultData, route, viewModel)

            is PassportProfile.Effect.FinishWithCancel -> activity.finishWithCancel(effect.failure)

            is PassportProfile.Effect.ShowFailure -> {
                val failure = effect.failure
                // Failures that ask the user to contact technical support get their own sheet,
                // with the mapped text as its description. Every other failure, including a
                // FeatureFailure with a different error, becomes an alert notice.
                if (failure is FeatureFailure && failure.error is ErrorContactTechnicalSupport) {
                    emailTechnicalSupportBottomSheetData = EmailTechnicalSupportBottomSheetData(
                        description = resourceMapper.map(failure)
                    )
                } else {
                    notices.send(Notice.alert(resourceMapper.map(failure)))
                }
            }

            is PassportProfile.Effect.ShowNextStep -> navigationActions.navigate(effect.process, route)

            is PassportProfile.Effect.ChangeName -> onChangeName(effect.name)

            is PassportProfile.Effect.ShowBindSuccessDialog -> {
                // The description uses config.remoteConfig's sberIdBoundSuccessText whenever it is
                // non-null, and this check does not look at the provider. Without it, the text is
                // the formatted title with the provider's mapped name, for example the VK name for
                // a VK binding.
                socialAccountBindingBottomSheetData = SocialAccountBindingBottomSheetData(
                    description = config.remoteConfig?.sberIdBoundSuccessText
                        ?: context.getString(
                            R.string.auth_social_account_binding_success_dialog_title,
                            resourceMapper.mapServiceProviderToStringName(effect.provider),
                        ),
                    action = context.getString(R.string.auth_social_account_binding_success_dialog_action)
                )
            }

            is PassportProfile.Effect.ShowBindErrorDialog -> {
                // Success and error share one sheet and its state. Whichever effect comes last
                // decides the description and the action label.
                socialAccountBindingBottomSheetData = SocialAccountBindingBottomSheetData(
                    description = resourceMapper.map(effect.failure),
                    action = context.getString(R.string.auth_social_account_binding_error_dialog_action)
                )
            }

            is PassportProfile.Effect.ShowChangeEmailSuccessDialog -> {
                changeEmailSuccessBottomSheetData = ChangeEmailSuccessBottomSheetData(
                    email = effect.email,
                    userHadEmail = effect.userHadEmail
                )
            }

            is PassportProfile.Effect.ShowChangePhoneSuccessDialog -> {
                changePhoneSuccessBottomSheetData = ChangePhoneSuccessBottomSheetData(
                    phone = effect.phone
                )
            }

            is PassportProfile.Effect.ShowChangeEmailConfirmDialog -> showChangeEmailConfirmDialog.value = true
            is PassportProfile.Effect.ShowChangePasswordConfirmDialog -> showChangePasswordConfirmDialog.value = true
            is PassportProfile.Effect.ShowChangePhoneConfirmDialog -> showChangePhoneConfirmDialog.value = true
            is PassportProfile.Effect.ShowSuccessMessage -> notices.send(Notice.success(effect.message))
            is PassportProfile.Effect.OpenSocialAccountService -> {
                // The effect's process carries both the provider and its OAuth parameters. The
                // function resolves which launcher to use, or shows the generic error.
                openSocialAccountService(
                    context = context,
                    config = config,
                    remoteConfig = remoteConfig,
                    sberIdLauncher = sberIdLauncher,
                    notices = notices,
                    vkIdLauncher = vkIdLauncher,
                    esiaLauncher = esiaLauncher,
                    process = effect.process
                )
            }

            is PassportProfile.Effect.ShowUnbindSocialAccountDialog -> socialAccountToUnbind = effect.serviceProvider
            is PassportProfile.Effect.ShowSocialAccountDialog -> socialAccountToOpen = effect.serviceProvider
        }
    }

    // Every exception the view model reports gets the same generic alert. The exception itself is
    // not shown to the user.
    viewModel.exceptions.observe {
        notices.send(Notice.alert(context.getString(R.string.auth_default_error)))
    }

    // Progress is shown until the first state arrives. After that, each state is mapped with
    // resultData, so the UI can reflect whether the account was updated.
    val uiState = viewModel.states
        .observeFlowAsUiState(PassportProfileUiState.Progress) { state ->
            mapToUiState(state = state, resourceMapper = resourceMapper, resultData = resultData)
        }.value
    val availableSocialAccounts = config.availableSocialAccounts

    // onRetryInit calls requireNotNull on config.accessToken. If the token is null, that throws
    // IllegalArgumentException on the retry tap instead of sending an action. onAccountClick
    // passes the linked flag first to match the extension's parameter order.
    PassportProfileScreen(
        uiState = uiState,
        notices = notices,
        availableSocialAccounts = availableSocialAccounts,
        onChangeEmail = { viewModel.handleAction(PassportProfile.Action.ChangeEmail) },
        onChangePhone = { viewModel.handleAction(PassportProfile.Action.ChangePhone) },
        onChangeName = { viewModel.handleAction(PassportProfile.Action.ChangeName) },
        onChangePassword = { viewModel.handleAction(PassportProfile.Action.ChangePassword) },
        onBack = { activity.onBack(resultData, route, viewModel) },
        onAccountClick = { service, linked -> viewModel.onAccountClick(linked, service) },
        onRetryInit = {
            viewModel.retry(isEmailProcess, requireNotNull(config.accessToken))
        }
    )

    // The data is cleared only inside the callback given to dismiss, not before the dismiss call.
    // While the data stays non-null, the sheet stays in composition.
    socialAccountBindingBottomSheetData?.let {
        SocialAccountBindingBottomSheet(
            data = it,
            sheetState = socialAccountBindingBottomSheetState,
            onDismiss = {
                socialAccountBindingBottomSheetState.dismiss(coroutineScope) {
                    socialAccountBindingBottomSheetData = null
                }
            }
        )
    }

    // The sheet gets the new email and whether the user already had one, so it can word the result
    // for a first email or a changed email.
    changeEmailSuccessBottomSheetData?.let {
        ChangeEmailSuccessBottomSheet(
            data = it,
            sheetState = changeEmailSuccessBottomSheetState,
            onDismiss = {
                changeEmailSuccessBottomSheetState.dismiss(coroutineScope) {
                    changeEmailSuccessBottomSheetData = null
                }
            }
        )
    }

    changePhoneSuccessBottomSheetData?.let {
        ChangePhoneSuccessBottomSheet(
            data = it,
            sheetState = changePhoneSuccessBottomSheetState,
            onDismiss = {
                changePhoneSuccessBottomSheetState.dismiss(coroutineScope) {
                    changePhoneSuccessBottomSheetData = null
                }
            }
        )
    }

    // This is the only sheet that receives the notices channel. It can post notices from inside
    // the sheet.
    emailTechnicalSupportBottomSheetData?.let {
        EmailTechnicalSupportBottomSheet(
            data = it,
            sheetState = emailTechnicalSupportBottomSheetState,
            notices = notices,
            onDismiss = {
                emailTechnicalSupportBottomSheetState.dismiss(coroutineScope) {
                    emailTechnicalSupportBottomSheetData = null
                }
            }
        )
    }

    // The flag is set by the ShowChangeEmailConfirmDialog effect and cleared only by
    // onDismissRequest. Confirming only sends ConfirmChangeEmail to the view model.
    if (showChangeEmailConfirmDialog.value) {
        ChangeEmailConfirmDialog(
            onConfirm = { viewModel.handleAction(PassportProfile.Action.ConfirmChangeEmail) },
            onDismissRequest = { showChangeEmailConfirmDialog.value = false }
        )
    }

    if (showChangePasswordConfirmDialog.value) {
        ChangePasswordConfirmDialog(
            onConfirm = { viewModel.handleAction(PassportProfile.Action.ConfirmChangePassword) },
            onDismissRequest = { showChangePasswordConfirmDialog.value = false }
        )
    }

    if (showChangePhoneConfirmDialog.value) {
        ChangePhoneConfirmDialog(
            onConfirm = { viewModel.handleAction(PassportProfile.Action.ConfirmChangePhone) },
            onDismissRequest = { showChangePhoneConfirmDialog.value = false }
        )
    }
    // takeIf runs on the remote text itself. The remote text is kept only when the provider is
    // SBER and the text is non-null. Example: for VK the condition fails, takeIf returns null, and
    // the title falls back to the formatted resource with the VK name. stringResource can be used
    // here because the let block runs during composition.
    socialAccountToUnbind?.let { socialAccount ->
        val socialAccountDialogTitle =
            remoteConfig.sberIdUnboundDialogText.takeIf { socialAccount == OauthServiceProvider.SBER && it != null }
                ?: stringResource(
                    id = R.string.auth_unbind_social_account_dialog_title,
                    resourceMapper.mapServiceProviderToStringName(socialAccount)
                )
        UnbindSocialAccountDialog(
            dialogTitle = socialAccountDialogTitle,
            onConfirm = { viewModel.handleAction(PassportProfile.Action.UnbindSocialAccount(socialAccount)) },
            onDismiss = { socialAccountToUnbind = null }
        )
    }
    // Confirming starts the binding flow for the chosen provider. The view model can then answer
    // with an OpenSocialAccountService effect.
    socialAccountToOpen?.let { socialAccount ->
        OpenSocialAccountDialog(
            socialAccount = socialAccount,
            onConfirm = { viewModel.handleAction(PassportProfile.Action.StartBindingSocialAccount(socialAccount)) },
            onDismissRequest = { socialAccountToOpen = null }
        )
    }

    // Registering this handler replaces the default system back behaviour while this composable is
    // shown. System back then follows the same result rules as the toolbar back.
    BackHandler {
        activity.onBack(resultData, route, viewModel)
    }
}

/**
 * If there is no activity, nothing happens. When resultData says the account was updated, the
 * activity finishes at once with RESULT_OK and the route's account under "userAccount". Otherwise
 * it sends FinishWithCancel and leaves the cancel outcome to the view model.
 */
private fun Activity?.onBack(
    data: ResultData,
    profile: AuthRoute.PassportProfile,
    model: RuntimeViewModel<PassportProfile.State, PassportProfile.Action, PassportProfile.Effect>
) {
    this?.apply {
        if (data.userAccountWasUpdated) {
            setResult(Activity.RESULT_OK, Intent().putExtra("userAccount", profile.account))
            finish()
        } else {
            model.handleAction(PassportProfile.Action.FinishWithCancel)
        }
    }
}

/**
 * The parameters are cast with as?. If their runtime type does not match the provider, for example
 * VK parameters on a SBER process, the opener gets null and shows the generic error. Providers
 * other than SBER, VK and ESIA are ignored without any message.
 */
private suspend fun openSocialAccountService(
    context: Context,
    config: Config,
    remoteConfig: RemoteConfig,
    sberIdLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    notices: Channel<Notice>,
    vkIdLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    esiaLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    process: ConnectSocialAccountEnterOAuthCode
) {
    when (process.oauthService) {
        OauthServiceProvider.SBER -> openSbol(
            context = context,
            config = config,
            remoteConfig = remoteConfig,
            launcher = sberIdLauncher,
            notices = notices,
            parameters = process.oauthCodeParameters as? SberOauthCodeParameters
        )
        OauthServiceProvider.VK -> openVk(
            context = context,
            config = config,
            launcher = vkIdLauncher,
            notices = notices,
            parameters = process.oauthCodeParameters as? VkOauthCodeParameters
        )
        OauthServiceProvider.ESIA ->  openEsia(
            context = context,
            config = config,
            launcher = esiaLauncher,
            notices = notices,
            parameters = process.oauthCodeParameters as? EsiaOauthCodeParameters
        )
        else -> {}
    }
}

/**
 * The ESIA activity is launched with the parameters, and its result comes back to esiaLauncher. If
 * the parameters are missing, only the generic error notice is sent.
 */
private suspend fun openEsia(
    context: Context,
    config: Config,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    notices: Channel<Notice>,
    parameters: EsiaOauthCodeParameters?
) {
    if (parameters != null) {
        launcher.launch(EsiaActivity.createIntent(context = context, config = config, parameters = parameters))
    } else {
        notices.showErrorMessage(context)
    }
}

/**
 * This sends the default error text through noticeError on this channel. Because the channel has
 * no buffer, the call suspends until a receiver takes the notice.
 */
private suspend fun Channel<Notice>.showErrorMessage(context: Context) {
    noticeError(context.getString(R.string.auth_default_error))
}

/**
 * Both the parameters and a non-null Sber return URL are needed. If either is missing, the generic
 * error is shown and nothing is launched. The remote dialog text is passed to the activity as it
 * is, even when it is null.
 */
private suspend fun openSbol(
    context: Context,
    config: Config,
    remoteConfig: RemoteConfig,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    notices: Channel<Notice>,
    parameters: SberOauthCodeParameters?
) {
    val redirectUri = context.getSberIdReturnUrl()
    if (parameters != null && redirectUri != null) {
        launcher.launch(
            SberIdActivity.createIntent(
                context = context,
                config = config,
                parameters = parameters,
                returnUrl = redirectUri,
                dialogText = remoteConfig.openSberIdDialogText
            )
        )
    } else {
        notices.showErrorMessage(context)
    }
}

/**
 * The parameters are only checked for null. The intent is built from context and config alone, so
 * the VK parameter values are not used here.
 */
private suspend fun openVk(
    context: Context,
    config: Config,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    notices: Channel<Notice>,
    parameters: VkOauthCodeParameters?
) {
    if (parameters != null) {
        launcher.launch(VkIdActivity.createIntent(context = context, config = config))
    } else {
        notices.showErrorMessage(context)
    }
}

/**
 * If there is no activity, nothing happens. The activity always finishes with RESULT_CANCELED. A
 * result intent with the "failure" extra is attached only when a failure exists; otherwise the
 * result data is null.
 */
private fun Activity?.finishWithCancel(
    failure: Failure?
) {
    this?.apply {
        setResult(
            Activity.RESULT_CANCELED,
            failure?.let { Intent().putExtra("failure", failure) }
        )
        finish()
    }
}

// A linked account is offered for unbinding, an unlinked one for binding
private fun RuntimeViewModel<PassportProfile.State, PassportProfile.Action, PassportProfile.Effect>.onAccountClick(
    linked: Boolean,
    service: OauthServiceProvider
) {
    if (linked) {
        handleAction(PassportProfile.Action.StartUnbindSocialAccount(service))
    } else {
        handleAction(PassportProfile.Action.OpenSocialAccountDialog(service))
    }
}

/**
 * The same access token is passed to whichever init action matches the process type. Nothing else
 * is reset before the action is sent.
 */
private fun RuntimeViewModel<PassportProfile.State, PassportProfile.Action, PassportProfile.Effect>.retry(
    isEmailProcess: Boolean,
    accessToken: String
) {
    if (isEmailProcess) {
        handleAction(PassportProfile.Action.InitEmailProcess(accessToken))
    } else {
        handleAction(PassportProfile.Action.Init(accessToken))
    }
}
