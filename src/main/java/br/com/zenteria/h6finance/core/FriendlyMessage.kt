package br.com.zenteria.h6finance.core

/** Mensagem da falha para mostrar ao usuário, com um texto padrão quando não há mensagem. */
fun Throwable.friendlyMessage(): String = message?.takeIf { it.isNotBlank() } ?: "Algo deu errado. Tente novamente."
