package ru.evtatia.sdk.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider

/** The maker's web host: the support pages live there. */
const val baseHost = "evtatia.ru"

/** What the host app asks of the library: the server, the process to run and the look. */
@Parcelize
data class Config(
    val apiHost: String,
    val accessToken: String? = null,
    val processType: ProcessType = ProcessType.ENROLLMENT,
    val productType: ProductType = ProductType.DEFAULT,
    val prefilledData: PrefilledData? = null,
    val remoteConfig: RemoteConfig? = null,
    val supportEmail: String = "support@$baseHost",
    val supportPhone: String = "88005550000",
    val enableAutoEnrollment: Boolean = false,
    val confirmationHelpActionVisible: Boolean = true,
    val showServices: Boolean = false,
    val showNewAccountInformer: Boolean = false,
    val availableSocialAccounts: List<OauthServiceProvider> = emptyList(),
    /** A theme resource for the screens; 0 keeps the library's own. */
    val style: Int = 0,
) : Parcelable {
    enum class ProductType { DEFAULT, WEBBANKIR }

    /** ENROLLMENT signs in or up by phone, LOGIN by any login, EMAIL opens the profile on the e-mail step. */
    enum class ProcessType { ENROLLMENT, LOGIN, EMAIL }

    @Parcelize
    data class PrefilledData(val phone: PhoneIdentifier? = null, val email: String? = null) : Parcelable

    /** countryCode is the ISO code of the phone's country, phone the number without its calling code. */
    @Parcelize
    data class PhoneIdentifier(val countryCode: String, val phone: String) : Parcelable
}

/** Texts the host may change without a new release. */
@Parcelize
data class RemoteConfig(
    val sberIdBoundSuccessText: String? = null,
    val sberIdUnboundDialogText: String? = null,
    val openSberIdDialogText: String? = null,
) : Parcelable
