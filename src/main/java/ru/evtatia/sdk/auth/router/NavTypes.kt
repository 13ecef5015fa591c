package ru.evtatia.sdk.auth.router

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavType
import kotlinx.serialization.encodeToString
import ru.evtatia.sdk.auth.api.apiJson

/** Carries a route argument of type T as its JSON; null is allowed when T is nullable. */
inline fun <reified T> navTypeOf(isNullableAllowed: Boolean = null is T): NavType<T> =
    object : NavType<T>(isNullableAllowed) {
        override fun get(bundle: Bundle, key: String): T? = bundle.getString(key)?.let(::parseValue)

        override fun put(bundle: Bundle, key: String, value: T) = bundle.putString(key, apiJson.encodeToString(value))

        override fun parseValue(value: String): T = apiJson.decodeFromString(value)

        override fun serializeAsValue(value: T): String = Uri.encode(apiJson.encodeToString(value))
    }
