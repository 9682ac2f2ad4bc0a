/*
 * Shows the category management screen: a top bar with a "+" action, a two-option segmented
 * control that switches between outgoing ("saida") and incoming ("entrada") categories, and a list
 * loaded through CategoriesViewModel and filtered by the selected type. Three pieces of local
 * state drive the overlays: creating and editing open CategorySheet, and deleting opens a
 * confirmation dialog. The sheet's save callback and the dialog's confirm callback launch
 * coroutines on the screen's scope. Those coroutines call the view model, turn the ApiResult into
 * a success flag and report the outcome through a toast.
 */
package br.com.zenteria.h6finance.ui.screens.categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Category
import androidx.compose.material.icons.rounded.Delete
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
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import br.com.zenteria.h6finance.core.model.Category
import br.com.zenteria.h6finance.core.net.ApiResult
import br.com.zenteria.h6finance.ui.components.CategoryIcon
import br.com.zenteria.h6finance.ui.components.EmptyState
import br.com.zenteria.h6finance.ui.components.GlassCard
import br.com.zenteria.h6finance.ui.components.GradientButton
import br.com.zenteria.h6finance.ui.components.H6TextField
import br.com.zenteria.h6finance.ui.components.H6TopBar
import br.com.zenteria.h6finance.ui.components.LocalToast
import br.com.zenteria.h6finance.ui.components.PillSegmented
import br.com.zenteria.h6finance.ui.components.SkeletonList
import br.com.zenteria.h6finance.ui.screens.common.LoadableContent
import br.com.zenteria.h6finance.ui.screens.common.LocalAppContainer
import br.com.zenteria.h6finance.ui.screens.goals.ColorIconPicker
import br.com.zenteria.h6finance.ui.screens.transactions.ConfirmDeleteDialog
import br.com.zenteria.h6finance.ui.theme.H6Colors
import br.com.zenteria.h6finance.ui.theme.H6Theme

import kotlinx.coroutines.launch

@Composable
fun CategoriesScreen(nav: NavController) {
    val container = LocalAppContainer.current
    // The initializer builds the view model from the app container supplied by the composition
    // local; viewModel runs it only when this owner has no instance yet, so recompositions reuse
    // the same one.
    val vm: CategoriesViewModel = viewModel(
        initializer = { CategoriesViewModel(container) },
    )
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // updates reach the screen only while it is visible.
    val state by vm.state.collectAsStateWithLifecycle()
    val c = H6Theme.colors
    val toast = LocalToast.current
    val scope = rememberCoroutineScope()

    var tab by remember { mutableIntStateOf(0) } // 0 saídas, 1 entradas
    // The tab index maps to the exact strings compared against Category.tipo in the list filter
    // and passed to vm.save; tab 0 gives "saida" and any other value gives "entrada".
    val tipo = if (tab == 0) "saida" else "entrada"
    var editing by remember { mutableStateOf<Category?>(null) }
    var creating by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf<Category?>(null) }

    Column(Modifier.fillMaxSize()) {
        // Keyed on nav so H6TopBar gets the same lambda across recompositions; the trailing Unit
        // makes the lambda return Unit instead of popBackStack's Boolean.
        val back = remember(nav) { { nav.popBackStack(); Unit } }
        H6TopBar(
            title = "Categorias", onBack = back,
            actions = {
                IconButton(onClick = { creating = true }) { TopBarIcon("+", c.primary) }
            },
        )
        val tabs = listOf("Saídas", "Entradas")
        // The order of tabs must match the tab-to-tipo mapping above and the colour list below:
        // index 0 is "Saídas" with c.pagar, and index 1 is "Entradas" with c.receber.
        val selectTab = remember { { i: Int -> tab = i } }
        PillSegmented(
            options = tabs, selected = tab, onSelect = selectTab,
            colors = listOf(c.pagar, c.receber),
            modifier = Modifier.padding(horizontal = 20.dp),
        )

        // Given to LoadableContent as onRetry; it reloads through the view model and returns Unit.
        val retry = remember(vm) { { vm.load(); Unit } }
        LoadableContent(
            state = state, onRetry = retry,
            skeleton = { LoadingState() },
            modifier = Modifier.weight(1f),
        ) { cats ->
            val visiveis = cats.filter { it.tipo == tipo }
            // visiveis is recomputed from the full list whenever this content recomposes, so
            // switching tabs filters without a reload; for example, with two "saida" categories
            // and one "entrada" category, tab 1 shows one row.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 60.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The empty message is an item inside the LazyColumn, so it appears when the
                // current tab has no categories even if the other tab has some.
                if (visiveis.isEmpty()) item { EmptyCategoriesMessage(onAdd = { creating = true }) }
                // Keys are category ids, so ids must be unique within the filtered list, because
                // LazyColumn rejects duplicate keys.
                items(visiveis, key = { it.id }) { cat ->
                    CategoryListItem(
                        category = cat,
                        onClick = { editing = cat },
                        c = c,
                    ) { deleting = cat }
                }
            }
        }
    }

    // Sheet shared by creation and editing; the type comes from the edited category when there is one.
    if (creating || editing != null) {
        val ed = editing
        val sheetTipo = ed?.tipo ?: tipo
        // Clearing both flags is what closes the sheet, since the enclosing if reads them.
        val dismiss = remember { { creating = false; editing = null } }
        // Keyed on ed and tipo so the callback is rebuilt when the edited category or the tab
        // changes; when ed is null, the tipo used for saving equals sheetTipo.
        val onSave = remember(scope, vm, ed, tipo, toast) {
            { nome: String, cor: String, icone: String ->
                scope.launch {
                    when {
                        ed != null -> { toast.show("Edição de categorias estará disponível em breve"); creating = false; editing = null }
                        else -> {
                            // runCatching turns any exception from vm.save into false, so both a
                            // thrown error and a non-Ok result show the failure toast and leave
                            // the sheet open for another try.
                            val r = runCatching { vm.save(null, tipo, nome, cor, icone) is ApiResult.Ok }.getOrDefault(false)
                            if (r) { toast.show("Categoria criada"); creating = false; editing = null }
                            else toast.show("Não foi possível salvar categoria")
                        }
                    }
                }; Unit
            }
        }
        // initial = ed prefills the sheet's name, colour and icon when editing; null gives an
        // empty form.
        CategorySheet(
            initial = ed, tipo = sheetTipo, onDismiss = dismiss,
            onSave = onSave,
        )
    }
    deleting?.let { cat ->
        val msg = "Os lançamentos de \"${cat.nome}\" ficarão sem categoria."
        val dismiss = remember { { deleting = null } }
        val confirm = remember(scope, vm, cat, toast) {
            {
                // Clearing deleting before launching removes the dialog at once instead of keeping
                // it up while the request runs.
                deleting = null
                scope.launch {
                    // As with saving, both an exception and a non-Ok result end in the failure
                    // toast.
                    val ok = runCatching { vm.delete(cat.id) is ApiResult.Ok }.getOrDefault(false)
                    if (ok) toast.show("Categoria excluída")
                    else toast.show("Não foi possível excluir categoria")
                }; Unit
            }
        }
        ConfirmDeleteDialog("Excluir categoria?", msg, dismiss, confirm)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CategorySheet(
    initial: Category?, tipo: String, onDismiss: () -> Unit,
    onSave: (nome: String, cor: String, icone: String) -> Unit,
) {
    val c = H6Theme.colors
    // skipPartiallyExpanded opens the sheet straight to full height, with no half-expanded stop.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // These remember calls have no keys, so the fields are seeded from initial only when the sheet
    // enters composition; the screen removes and recreates the sheet each time it closes and
    // reopens, which seeds them again.
    var nome by remember { mutableStateOf(initial?.nome ?: "") }
    // A new category defaults to a colour chosen by tipo; when editing, initial.cor takes
    // precedence.
    var color by remember { mutableStateOf(initial?.cor ?: if (tipo == "entrada") "#3B82F6" else "#F97316") }
    var iconId by remember { mutableStateOf(initial?.icone ?: "dots") }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheet, containerColor = c.surface) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .imePadding()
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                (if (initial == null) "Nova categoria" else "Editar categoria") +
                    (if (tipo == "entrada") " de entrada" else " de saída"),
                color = c.text, style = MaterialTheme.typography.titleLarge,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                CategoryIcon(icon = iconId, colorHex = color, size = 48.dp)
                Spacer(Modifier.width(12.dp))
                H6TextField(nome, { nome = it }, "Nome", modifier = Modifier.weight(1f))
            }
            ColorIconPicker(
                selected = color, iconId = iconId,
                onColor = { color = it }, onIcon = { iconId = it },
            )
            // Although it is keyed only on onSave, the lambda reads nome, color and iconId through
            // their state delegates when clicked, so it saves the current values rather than those
            // of the first composition.
            val saveNow = remember(onSave) { { onSave(nome, color, iconId); Unit } }
            // A blank or whitespace-only name keeps the button disabled, but onSave still receives
            // nome as typed, without trimming.
            GradientButton(
                text = "Salvar", onClick = saveNow, modifier = Modifier.fillMaxWidth(),
                enabled = nome.isNotBlank(),
            )
            // Cancel uses the same onDismiss as dragging the sheet away or tapping outside it.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) {
                CancelLabel(c)
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/** Ação "+" da barra de topo, em texto. */
@Composable
private fun TopBarIcon(text: String, color: Color) {
    // The "+" is drawn as large text in the given colour instead of an icon.
    Text(text, color = color, style = MaterialTheme.typography.headlineSmall)
}

@Composable
private fun LoadingState() {
    // Used as LoadableContent's skeleton slot.
    SkeletonList()
}

@Composable
private fun EmptyCategoriesMessage(onAdd: () -> Unit) {
    // The action button calls onAdd, which the screen wires to open the creation sheet.
    EmptyState(
        "Nenhuma categoria", "Crie uma categoria para organizar seus lançamentos.", Icons.Rounded.Category,
        actionLabel = "Nova categoria", onAction = onAdd,
    )
}

/** Linha da lista: toque abre a edição; a lixeira pede a exclusão. */
@Composable
private fun CategoryListItem(category: Category, onClick: () -> Unit, c: H6Colors, onDelete: () -> Unit) {
    // Tapping the card runs onClick, which the screen uses to set editing.
    GlassCard(Modifier.fillMaxWidth(), onClick = onClick, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon id and colour come straight from the model strings, with the name also
            // passed to CategoryIcon.
            CategoryIcon(category.icone, category.cor, name = category.nome)
            Spacer(Modifier.width(12.dp))
            Text(category.nome, color = c.text, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
            // The delete button has its own onClick, so it leads to the confirmation dialog rather
            // than to editing.
            IconButton(onClick = onDelete) { Icon(Icons.Rounded.Delete, "Excluir", tint = c.danger) }
        }
    }
}

@Composable
private fun CancelLabel(c: H6Colors) {
    // Uses the secondary text colour so "Cancelar" reads as less prominent than "Salvar".
    Text("Cancelar", color = c.text2)
}
