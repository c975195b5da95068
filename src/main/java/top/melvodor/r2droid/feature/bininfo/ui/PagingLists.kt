/*
 * Six binary-info screens share one paged list. Each public function supplies its entity type, a
 * key for each row and a mapping from an entity to an address row. PagingList collects the paged
 * flow and draws a search field and a refresh button above a pull-to-refresh lazy column. It shows
 * a scrollbar only once the row count settles. The caller owns the search text, and the field only
 * reports edits through onSearchQueryChange. AddressRow formats the address as zero-padded hex and
 * puts the title over a line with the address and details.
 */
package top.melvodor.r2droid.feature.bininfo.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.db.FunctionEntity
import top.melvodor.r2droid.core.data.db.ImportEntity
import top.melvodor.r2droid.core.data.db.RelocationEntity
import top.melvodor.r2droid.core.data.db.SectionEntity
import top.melvodor.r2droid.core.data.db.StringEntity
import top.melvodor.r2droid.core.data.db.SymbolEntity
import top.melvodor.r2droid.core.ui.components.AutoHideScrollbar
import top.melvodor.r2droid.core.ui.components.ListItemActions
import top.melvodor.r2droid.core.ui.components.UnifiedListItemWrapper
import top.melvodor.r2droid.core.ui.components.clearIconLambda
import top.melvodor.r2droid.core.ui.components.searchIconLambda

/**
 * Sections, and strings below, are keyed by virtual address, while the other lists use the entity
 * id; lazy list keys must be unique, so these two lists depend on distinct addresses.
 */
@Composable
fun PagingSectionList(
    pagingData: Flow<PagingData<SectionEntity>>,
    itemActions: ListItemActions,
    onRefresh: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    listState: LazyListState?
) = PagingList(pagingData, onRefresh, searchQuery, onSearchQueryChange, listState, { it.vAddr }) {
    // The detail joins permissions, sizes and the physical address in hex, e.g. perm r-x, size
    // 512, vsize 512 and pAddr 4096 give "r-x  size 512  vsize 512  paddr 0x1000".
    AddressRow(it.vAddr, it.name, "${it.perm}  size ${it.size}  vsize ${it.vSize}  paddr 0x%x".format(it.pAddr), itemActions)
}

@Composable
fun PagingSymbolList(
    pagingData: Flow<PagingData<SymbolEntity>>,
    itemActions: ListItemActions,
    onRefresh: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    listState: LazyListState?
) = PagingList(pagingData, onRefresh, searchQuery, onSearchQueryChange, listState, { it.id }) {
    // The title prefers realname and falls back to name when it is null; the detail is the type,
    // with "  imported" appended for imported symbols, e.g. "FUNC  imported".
    AddressRow(it.vAddr, it.realname ?: it.name, it.type + if (it.isImported) "  imported" else "", itemActions)
}

@Composable
fun PagingImportList(
    pagingData: Flow<PagingData<ImportEntity>>,
    itemActions: ListItemActions,
    onRefresh: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    listState: LazyListState?
) = PagingList(pagingData, onRefresh, searchQuery, onSearchQueryChange, listState, { it.id }) {
    // Imports are placed at their plt address, with type and ordinal as the detail.
    AddressRow(it.plt, it.name, "${it.type}  ordinal ${it.ordinal}", itemActions)
}

@Composable
fun PagingRelocationList(
    pagingData: Flow<PagingData<RelocationEntity>>,
    itemActions: ListItemActions,
    onRefresh: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    listState: LazyListState?
) = PagingList(pagingData, onRefresh, searchQuery, onSearchQueryChange, listState, { it.id }) {
    AddressRow(it.vAddr, it.name, it.type, itemActions)
}

@Composable
fun PagingStringList(
    pagingData: Flow<PagingData<StringEntity>>,
    itemActions: ListItemActions,
    onRefresh: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    listState: LazyListState?
) = PagingList(pagingData, onRefresh, searchQuery, onSearchQueryChange, listState, { it.vAddr }) {
    AddressRow(it.vAddr, it.string, "${it.section}  ${it.type}", itemActions)
}

@Composable
fun PagingFunctionList(
    pagingData: Flow<PagingData<FunctionEntity>>,
    itemActions: ListItemActions,
    onRefresh: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    listState: LazyListState?
) = PagingList(pagingData, onRefresh, searchQuery, onSearchQueryChange, listState, { it.addr }) {
    // The detail reads e.g. "size 32  blocks 3  " followed by the signature.
    AddressRow(it.addr, it.name, "size ${it.size}  blocks ${it.nbbs}  ${it.signature}", itemActions)
}

/** Search field and refresh button over the paged rows; pulling the list down refreshes too. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T : Any> PagingList(
    pagingData: Flow<PagingData<T>>,
    onRefresh: () -> Unit,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    listState: LazyListState?,
    key: (T) -> Any,
    row: @Composable (T) -> Unit
) {
    // itemCount may count rows whose data has not loaded yet; indexing such a row yields null
    // below.
    val items = pagingData.collectAsLazyPagingItems()
    // A caller-supplied state lets the scroll position outlive this composable; without one, a
    // state is remembered here.
    val state = listState ?: rememberLazyListState()
    val scope = rememberCoroutineScope()
    // The scrollbar waits until the row count stops changing as the pages come in.
    val scrollSettled = remember { mutableStateOf(false) }
    // LaunchedEffect cancels its previous run and starts again every time itemCount changes, so
    // settling only follows a count that has stopped moving.
    LaunchedEffect(items.itemCount) { settleScrollAfterDelay(scrollSettled) }
    Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The clear button appears only while the query is non-empty, and it clears the query
            // by reporting an empty string to the caller.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = onSearchQueryChange,
                modifier = Modifier.weight(1f).padding(start = 8.dp, top = 4.dp, bottom = 4.dp),
                placeholder = { Text(stringResource(R.string.common_search)) },
                leadingIcon = searchIconLambda,
                trailingIcon = if (searchQuery.isEmpty()) null else { { IconButton({ onSearchQueryChange("") }, content = clearIconLambda) } },
                singleLine = true
            )
            IconButton(onRefresh, content = ComposableSingletonsBinInfoListsKt.refreshIcon)
        }
        // isRefreshing is always false, so the pull indicator does not stay shown while a reload
        // runs; a pull only fires onRefresh.
        PullToRefreshBox(isRefreshing = false, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize(), state) {
                // A row that has not loaded yet renders as an empty box padded 24 dp on each side,
                // so the list keeps its length until the data arrives.
                items(items.itemCount, items.itemKey(key)) { i -> items[i]?.let { row(it) } ?: Box(Modifier.fillMaxWidth().padding(24.dp)) }
                item(content = { ComposableSingletonsBinInfoListsKt.bottomSpacer() })
            }
            if (scrollSettled.value) {
                // The scrollbar reports an item index, and scrollToItem is a suspend call, so it
                // is launched in the remembered scope.
                AutoHideScrollbar(state, items.itemCount, Modifier.align(Alignment.CenterEnd)) { scope.launch { state.scrollToItem(it) } }
            }
        }
    }
}

/** A row: the title over the address and details, with the address actions. */
@Composable
internal fun AddressRow(address: Long, title: String, detail: String, actions: ListItemActions) {
    // Pads to at least eight hex digits, e.g. 0x401000 becomes "0x00401000"; longer addresses
    // print in full, and negative values print as 16 digits of two's complement.
    val addressText = "0x%08x".format(address)
    // The third argument joins address and title, e.g. "0x00401000 main".
    UnifiedListItemWrapper(addressText, address, "$addressText $title", actions) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
            // Both text lines are cut to one line with an ellipsis, so a long title, such as a
            // long string, never makes a row taller.
            Text(title, fontFamily = FontFamily.Monospace, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                "$addressText  $detail",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
