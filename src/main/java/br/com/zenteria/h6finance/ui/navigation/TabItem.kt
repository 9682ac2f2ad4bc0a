/*
 * Holds one tab entry: route, label string resource id, and icon.
 */
package br.com.zenteria.h6finance.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

data class TabItem(val route: String, @param:StringRes val label: Int, val icon: ImageVector)
