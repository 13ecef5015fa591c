package ru.evtatia.sdk.two_fa

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a confirmation needs: the sign-in server's process, its address and the access token sent
 * with every request, whether the help screen shows its action, and the activity's theme (0 keeps
 * the default).
 */
@Parcelize
data class Config(
    val processId: String,
    val hostUrl: String,
    val accessToken: String?,
    val confirmationHelpActionVisible: Boolean,
    val style: Int,
) : Parcelable
