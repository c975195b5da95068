/*
 * Builds the overview tab as one scrolling column of cards from a BinInfo: key and value facts for
 * the file and the binary, one line per architecture, and one AddressRow per entry point.
 * OverviewSection wraps each group in a titled card, and Fact lays out a single key and value. The
 * caller supplies the scroll state, which lets it keep the position.
 */
package top.melvodor.r2droid.feature.bininfo.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R
import top.melvodor.r2droid.core.data.model.BinInfo
import top.melvodor.r2droid.core.ui.components.ListItemActions

/** The overview tab: file and binary facts, architectures and entry points (these with the row actions). */
@Composable
fun OverviewCard(binInfo: BinInfo, itemActions: ListItemActions, scrollState: ScrollState) {
    Column(
        Modifier.fillMaxSize().verticalScroll(scrollState).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        OverviewSection(R.string.overview_file) { binInfo.core.forEach { (k, v) -> Fact(k, v) } }
        OverviewSection(R.string.overview_binary) { binInfo.bin.forEach { (k, v) -> Fact(k, v) } }
        OverviewSection(R.string.overview_archs) {
            // Arch "arm" with 64 bits, offset 4096 and size 200 gives the key "arm 64" and the
            // value "<machine>  0x1000 +200".
            binInfo.archs.forEach { Fact("${it.arch} ${it.bits}", "${it.machine}  0x%x +%d".format(it.offset, it.size)) }
        }
        // Entries are labelled entry0, entry1 and so on by their position; the list's row actions
        // apply to each.
        OverviewSection(R.string.overview_entries) { binInfo.entries.forEachIndexed { i, e -> AddressRow(e, "entry$i", "", itemActions) } }
    }
}

@Composable
private fun OverviewSection(title: Int, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(vertical = 8.dp)) {
            Text(stringResource(title), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun Fact(key: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 2.dp)) {
        // The key takes 40% of the width, and the value takes 60%, right-aligned in monospace.
        Text(key, Modifier.weight(0.4f), style = MaterialTheme.typography.bodyMedium)
        Text(value, Modifier.weight(0.6f), fontFamily = FontFamily.Monospace, textAlign = TextAlign.End)
    }
}
