/*
 * Parcelable settings for one confirmation run, carried to the activity in its intent extra.
 */
package ru.evtatia.sdk.two_fa

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Config(
    val processId: String,
    val hostUrl: String,
    val accessToken: String?,
    val confirmationHelpActionVisible: Boolean,
    val style: Int,
) : Parcelable
