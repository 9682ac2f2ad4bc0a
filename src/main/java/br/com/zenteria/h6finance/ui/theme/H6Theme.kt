package br.com.zenteria.h6finance.ui.theme

import androidx.compose.runtime.Composable

/** Acesso central aos tokens do tema H6. */
object H6Theme {
    /**
     * These read composition locals, so they work only inside composable code and reflect the
     * nearest provider.
     */
    val colors: H6Colors @Composable get() = LocalH6Colors.current
    /** Movimento reduzido (acessibilidade). */
    val reduceMotion: Boolean @Composable get() = LocalReduceMotion.current
}
