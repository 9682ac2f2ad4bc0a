package br.com.zenteria.h6finance.auth

import android.content.Context
import br.com.zenteria.h6finance.core.util.openCustomTab

/**
 * Sign in with Apple on Android through a web redirect flow opened in a Custom Tab.
 *
 * We pass ?platform=android so the backend knows the flow was started from the
 * Android app.
 */
object AppleAuth {
    fun start(context: Context) {
        // Same `h6finance.api.url` setting as ApiClient. trimEnd keeps the path from getting a
        // double slash, so "…/v1/" still yields "…/v1/auth/apple/web/start".
        val base = System.getProperty("h6finance.api.url", "https://app.example/api/v1").trimEnd('/')
        openCustomTab(context, "$base/auth/apple/web/start" + "?platform=android")
    }
}
