package br.com.zenteria.h6finance.core.store

import android.content.Context
import java.io.File
import java.security.MessageDigest

/** Cópia do último `data` de cada GET (chave = caminho com query), para uso sem rede. */
class OfflineCache(context: Context) {
    private val dir = File(context.filesDir, "offline")

    private fun file(path: String): File {
        val hash = MessageDigest.getInstance("SHA-1").digest(path.toByteArray())
        return File(dir, hash.joinToString("") { "%02x".format(it) } + ".json")
    }

    fun read(path: String): String? = runCatching { file(path).readText() }.getOrNull()

    fun write(path: String, text: String) {
        runCatching { dir.mkdirs(); file(path).writeText(text) }
    }

    fun clear() {
        dir.deleteRecursively()
    }
}
