/*
 * Builds a semicolon-separated transaction export in memory and writes it to a cache file named
 * after the start and end months. It returns that File to the caller.
 */
package br.com.zenteria.h6finance.ui.screens.settings

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider

import br.com.zenteria.h6finance.core.model.Transaction
import br.com.zenteria.h6finance.core.util.Dates
import br.com.zenteria.h6finance.core.util.Money

import java.io.File
import java.time.YearMonth

/**
 * Gera o CSV em cache/exports, com BOM no início e as transações ordenadas por data.
 */
internal suspend fun writeExportFile(context: Context, start: YearMonth, end: YearMonth, all: List<Transaction>): File {
    val dir = File(context.cacheDir, "exports").apply { mkdirs() }
    // The name depends only on the two month keys, so exporting the same period again overwrites
    // the earlier file.
    val file = File(dir, "h6finance-${Dates.monthKey(start)}_${Dates.monthKey(end)}.csv")
    val sb = StringBuilder("\uFEFF")
    sb.appendLine("Data;Tipo;Descrição;Categoria;Valor;Status;Parcela;Origem;Observação")
    for (t in all.sortedBy { it.dataTransacao }) {
        // Only free-text fields go through csvEscape. Date, type, amount, status and origin are
        // written unquoted, and outflows get a leading minus because the sign comes from
        // isEntrada.
        val linha = listOf(
            Dates.br(t.dataTransacao),
            if (t.isEntrada) "Entrada" else "Saída",
            csvEscape(t.descricao),
            csvEscape(t.categoriaNome ?: t.servicos ?: ""),
            (if (t.isEntrada) "" else "-") + Money.plain(t.valor),
            if (t.isRealizada) "Realizada" else "Prevista",
            csvEscape(t.parcelaInfo),
            if (t.isGestao) "Gestão" else "Manual",
            csvEscape(t.notas),
        ).joinToString(";")
        sb.appendLine(linha)
    }
    file.writeText(sb.toString(), Charsets.UTF_8)
    return file
}

/**
 * Wraps every value in quotes, doubles any inner quote and turns line feeds into spaces so each
 * transaction stays on one line. Null becomes an empty quoted field, and a"b becomes "a""b".
 */
private fun csvEscape(s: String?): String = "\"" + (s ?: "").replace("\"", "\"\"").replace("\n", " ") + "\""

/** Compartilhamento do CSV pelo FileProvider (cache/exports). */
internal object ExportShare {
    /** Abre o seletor de compartilhamento com o [file]; [fileName] vai como assunto. */
    fun shareCsv(context: Context, file: File, fileName: String): Result<Unit> = runCatching {
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/csv")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_SUBJECT, fileName)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, "Exportar CSV"))
    }
}
