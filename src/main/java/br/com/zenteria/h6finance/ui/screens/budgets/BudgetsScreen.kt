/*
 * Shows the selected month's spending budgets per category and lets the user add, edit or delete
 * them in a bottom sheet. BudgetsScreen reads the load state, the selected month and the category
 * list from BudgetsViewModel, and renders the list through LoadableContent. Two local flags,
 * adding and editing, decide whether BudgetSheet is shown. The sheet only reports a chosen
 * category and limit back to the screen. The screen then calls the view model's suspend save or
 * delete and reports the ApiResult as a toast.
 */
package br.com.zenteria.h6finance.ui.screens.budgets

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.PieChart
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavController
import br.com.zenteria.h6finance.core.model.Budget
import br.com.zenteria.h6finance.core.model.BudgetsResponse
import br.com.zenteria.h6finance.core.model.Category
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.core.util.Money
import br.com.zenteria.h6finance.core.util.percentText
import br.com.zenteria.h6finance.ui.components.CategoryIcon
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.LinearBar
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.MoneyTextField
import br.com.zenteria.h6finance.ui.components.MonthSwitcher
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.components.ToastKind
import br.com.zenteria.h6finance.ui.screens.common.LoadableContent
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.H6Theme
import br.com.zenteria.h6finance.ui.theme.MoneyText
import kotlinx.coroutines.launch

@Composable
fun BudgetsScreen(nav: NavController) {
    val container = LocalAppContainer.current
    // viewModel() keeps one instance per owner across recompositions, so the initializer builds
    // BudgetsViewModel from the app container only the first time.
    val vm: BudgetsViewModel = viewModel(factory = viewModelFactory { initializer { BudgetsViewModel(container) } })
    val state by vm.state.collectAsStateWithLifecycle()
    val month by vm.month.collectAsStateWithLifecycle()
    val cats by vm.categories.collectAsStateWithLifecycle()
    val colors = H6Theme.colors
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()

    // A non-null editing value means the sheet is in edit mode for that budget, while adding alone
    // means create mode; both are cleared together whenever the sheet should close.
    var editing by remember { mutableStateOf<Budget?>(null) }
    var adding by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {
        H6TopBar(
            title = "Orçamentos",
            onBack = { nav.popBackStack() },
            actions = {
                IconButton(onClick = { adding = true }) { addButtonIcon(colors) }
            },
        )
        MonthSwitcher(month = month, onChange = vm::setMonth, modifier = Modifier.padding(horizontal = 12.dp))

        // The weight(1f) modifier gives the list all the height left below the top bar and month
        // switcher, and the content lambda runs only with a loaded BudgetsResponse.
        LoadableContent(
            state = state,
            onRetry = { vm.load() },
            skeleton = { LoadingPlaceholder() },
            modifier = Modifier.weight(1f),
        ) { data: BudgetsResponse ->
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 60.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // With no budgets, the summary card is skipped and a single empty-state item is
                // shown; its action sets adding exactly as the top bar button does.
                if (data.items.isEmpty()) {
                    item {
                        EmptyBudgetsMessage(onClick = { adding = true })
                    }
                } else {
                    item { BudgetsSummary(colors, data) }
                    // Keying by budget id keeps each row's identity across reloads; LazyColumn
                    // requires these keys to be unique.
                    items(data.items, key = { it.id }) { budget ->
                        BudgetRow(budget = budget, colors = colors, onClick = { editing = budget })
                    }
                }
            }
        }
    }

    if (adding || editing != null) {
        // Copying editing into a local val is needed because a delegated var cannot be smart-cast,
        // and it fixes which budget the delete and save lambdas refer to.
        val b = editing
        // Only categories whose tipo is "saida" are offered. In create mode there is no
        // preselected category and the limit starts at 0.0.
        BudgetSheet(
            categories = cats.filter { it.tipo == "saida" },
            initialCategory = b?.categoriaId,
            initialLimit = b?.valorLimite ?: 0.0,
            canDelete = b != null,
            onDismiss = {
                adding = false
                editing = null
            },
            onDelete = {
                if (b != null) scope.launch {
                    // As with saving, a failure keeps the sheet open and shows the server's message.
                    when (val res = vm.delete(b.id)) {
                        is ApiResult.Ok -> { toast.show("Removido"); editing = null; adding = false }
                        is ApiResult.Err -> toast.show(res.error.message, ToastKind.ERROR)
                    }
                }
            },
            onSave = { cat, limit ->
                scope.launch {
                    // The call carries only the category id and limit, not a budget id. On Ok both
                    // flags are cleared, which removes the sheet; on Err the sheet stays open and
                    // shows the server's message.
                    when (val res = vm.save(cat, limit)) {
                        is ApiResult.Ok -> { toast.show("Orçamento salvo"); adding = false; editing = null }
                        is ApiResult.Err -> toast.show(res.error.message, ToastKind.ERROR)
                    }
                }
            },
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
private fun BudgetSheet(
    categories: List<Category>,
    initialCategory: String?,
    initialLimit: Double,
    canDelete: Boolean,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onSave: (String, Double) -> Unit,
) {
    val c = H6Theme.colors
    // skipPartiallyExpanded opens the sheet straight to full height, so the chips and the money
    // field are visible at once.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // remember has no keys, so category and limit take their initial values only when the sheet
    // enters composition. Because the screen removes the sheet on close, each reopening starts
    // fresh from the passed budget.
    var category by remember { mutableStateOf(initialCategory) }
    var limit by remember { mutableDoubleStateOf(initialLimit) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheet, containerColor = c.surface) {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().imePadding().padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(if (canDelete) "Editar orçamento" else "Novo orçamento", color = c.text, style = MaterialTheme.typography.titleLarge)
            Text("Categoria de saída", color = c.text2, style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                categories.forEach { cat ->
                    val sel = category == cat.id
                    Row(
                        Modifier.clip(CircleShape).background(if (sel) c.accentSoft else c.surface2).border(BorderStroke(1.dp, if (sel) c.accent else c.line), CircleShape).clickable { category = cat.id }.padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        CategoryIcon(cat.icone, cat.cor, name = cat.nome, size = 18.dp)
                        Text(cat.nome, color = c.text, style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
            MoneyTextField(value = limit, onChange = { limit = it }, label = "Limite mensal")
            // The button stays disabled until a category is chosen and the limit is above zero.
            // For example, a new budget starts at 0.0 and needs an amount first. The let in
            // onClick also skips the callback while category is null.
            GradientButton(
                text = "Salvar",
                onClick = { category?.let { onSave(it, limit) } },
                modifier = Modifier.fillMaxWidth(),
                enabled = category != null && limit > 0,
            )
            // canDelete is true only when an existing budget is being edited, so the delete button
            // never appears in create mode.
            if (canDelete) {
                // The sheet does not close itself on delete; the screen's handler clears the flags
                // only after the server confirms.
                TextButton(onClick = onDelete, modifier = Modifier.fillMaxWidth()) {
                    DeleteLabel(c)
                }
            }
            // Adds space under the last control so it does not sit flush against the navigation
            // bar inset.
            Spacer(Modifier.height(12.dp))
        }
    }
}

@Composable
private fun addButtonIcon(colors: H6Colors) {
    Icon(Icons.Rounded.Add, "Novo orçamento", tint = colors.text)
}

@Composable
private fun LoadingPlaceholder() {
    SkeletonList()
}

/**
 * Uses the same action label as the top bar icon, so both entry points lead to the create sheet.
 */
@Composable
private fun EmptyBudgetsMessage(onClick: () -> Unit) {
    EmptyState(
        "Nenhum orçamento", "Defina um limite mensal para uma categoria de saída.", Icons.Rounded.PieChart,
        actionLabel = "Novo orçamento", onAction = onClick,
    )
}

/** Total gasto no mês contra a soma dos limites. */
@Composable
private fun BudgetsSummary(colors: H6Colors, data: BudgetsResponse) {
    // This guards against dividing by a zero total limit. For example, 1500 spent against 1000
    // gives 1.5, which turns the bar danger-colored below, while a total limit of 0 gives 0f.
    val frac = if (data.totalLimite > 0) (data.totalGasto / data.totalLimite).toFloat() else 0f
    GlassCard(Modifier.fillMaxWidth()) {
        Text("Gasto no mês", color = colors.text2, style = MaterialTheme.typography.labelLarge)
        Text("${Money.format(data.totalGasto)} de ${Money.format(data.totalLimite)}", color = colors.text, style = MoneyText.row)
        Spacer(Modifier.height(8.dp))
        LinearBar(frac, if (frac > 1f) colors.danger else colors.primary)
    }
}

/** Um orçamento: categoria, gasto/limite e barra na cor do status ("ok", "alerta", "estourado"). */
@Composable
private fun BudgetRow(budget: Budget, colors: H6Colors, onClick: () -> Unit) {
    // Only "ok" and "alerta" get their own colors; any other status string, including an
    // unexpected one, is shown in the danger color.
    val tone = when (budget.status) {
        "ok" -> colors.success
        "alerta" -> colors.warning
        else -> colors.danger
    }
    GlassCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CategoryIcon(budget.icone, budget.cor, name = budget.categoriaNome)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(budget.categoriaNome, color = colors.text, style = MaterialTheme.typography.bodyLarge)
                Text("${Money.format(budget.gasto)} de ${Money.format(budget.valorLimite)}", color = colors.text2, style = MoneyText.small)
            }
            Text(percentText(budget.percentual), color = tone, style = MaterialTheme.typography.labelLarge)
        }
        Spacer(Modifier.height(8.dp))
        // percentual is in percent units, so it is divided by 100 for the bar fraction. For
        // example, 85.0 becomes 0.85, while the text above shows the raw value through
        // percentText.
        LinearBar((budget.percentual / 100).toFloat(), tone)
    }
}

/**
 * Used only inside the edit-mode delete button of BudgetSheet.
 */
@Composable
private fun DeleteLabel(c: H6Colors) {
    Text("Excluir orçamento", color = c.danger)
}
