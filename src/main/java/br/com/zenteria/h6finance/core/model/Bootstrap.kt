/*
 * Models the startup payload as one serializable value; every field has a default, so absent keys
 * decode as default objects, empty lists or zero.
 */
package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Bootstrap(
    val user: User = User(),
    val entitlements: Entitlements = Entitlements(),
    val settings: PublicSettings = PublicSettings(),
    val legacyLinks: List<LegacyLink> = emptyList(),
    @Serializable(with = FlexIntSerializer::class) val unreadNotifications: Int = 0,
    val guideDone: List<@Serializable(with = FlexStringSerializer::class) String> = emptyList(),
)
