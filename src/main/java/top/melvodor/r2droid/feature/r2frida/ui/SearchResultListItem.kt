package top.melvodor.r2droid.feature.r2frida.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import top.melvodor.r2droid.core.ui.components.ListItemActions
import top.melvodor.r2droid.core.ui.components.UnifiedListItemWrapper
import top.melvodor.r2droid.feature.r2frida.data.FridaSearchResult

class SearchResultListItem(
    private val items: List<FridaSearchResult>,
    private val frozenAddresses: Map<String, *>,
    private val actions: ListItemActions,
    private val onToggleFreeze: (String, String) -> Unit,
    private val onEdit: (FridaSearchResult) -> Unit,
) {
    @Composable
    fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val result =
            items[
                index,
            ]
        // Frozen state depends on the address alone; the map's values are never read here.
        val isFrozen = frozenAddresses.containsKey(result.address)

        // For example, "0x1A" gives 26; addresses above Long.MAX_VALUE keep their bits.
        // The third argument joins address and value, as in "0x1A = 5".
        UnifiedListItemWrapper(
            result.address,
            // The address as a hex number, with or without a 0x prefix; 0 when it does not parse.
            result.address.removePrefix("0x").removePrefix("0X").toULongOrNull(16)?.toLong() ?: 0L,
            result.address + " = " + result.value,
            actions,
        ) {
            SearchResultListItemBody(result, onToggleFreeze, onEdit, isFrozen)
        }
    }
}
