/*
 * Keeps the fixed pieces of the plugin manager UI (icons, section headers, dialog titles, button
 * labels and form field labels) as composable lambdas stored once in a single object. Callers pass
 * these properties as slot content, so the same lambda instance is handed over on every
 * recomposition instead of a new one being built. None of them captures state. Each one resolves
 * its text through stringResource when it is composed, so the wording follows the current locale.
 * Lambdas typed with a RowScope or LazyItemScope receiver can only be passed where such a receiver
 * is supplied, such as button content or lazy list items.
 */
package top.melvodor.r2droid.feature.plugin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Archive
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import top.melvodor.r2droid.R

/**
 * As an object, its properties are created once, on first access, and are shared by every caller.
 * None of the lambdas holds per-screen data, so one instance serves all screens.
 */
internal object ComposableSingletonsPluginManagerScreenKt {

    /**
     * The contentDescription is null, so the icon itself gives accessibility services no label.
     */
    val screenBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)}

    val pluginsTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.feature_plugins_title))}

    /**
     * This lambda is identical to screenBackIcon but is a separate instance, so editing one
     * leaves the other unchanged.
     */
    val pageBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)}

    val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = null)}

    /**
     * The LazyItemScope receiver limits this header to an item block of a lazy list. The receiver
     * is never used inside the lambda.
     */
    val installedTitle: @Composable (LazyItemScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_installed_title), style = MaterialTheme.typography.titleMedium)}

    /**
     * Unlike the back and refresh icons, this icon carries a spoken label. It comes from the same
     * string as uninstallButtonText.
     */
    val uninstallIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.plugin_uninstall))}

    val openPageIcon: @Composable () -> Unit = {
        Icon(Icons.Default.OpenInNew, contentDescription = stringResource(R.string.plugin_open_page))}

    val catalogTitle: @Composable (LazyItemScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_catalog_title), style = MaterialTheme.typography.titleMedium)}

    val uninstallConfirmTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_uninstall_confirm_title))}

    val uninstallButtonText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_uninstall))}

    /**
     * The same string also appears in removeSourceCancelText and createCancelButton. Each is a distinct
     * lambda, so a wording change must be made in all three.
     */
    val uninstallCancelText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_developer_create_cancel))}

    val incompatibleVersionTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_incompatible_version_title))}

    val incompatibleVersionConfirm: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_incompatible_version_confirm))}

    val dialogOk: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.dialog_ok))}

    val repositoriesTitle: @Composable (LazyItemScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_repositories_title), style = MaterialTheme.typography.titleMedium)}

    val addSourceHintField: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_add_source_hint))}

    val addSourceText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_add_source))}

    /**
     * The Icon is sized to 18 dp and followed by a 4 dp gap, so the row inside the button reads
     * icon, space, then label. The RowScope receiver is what lays these three children out left to
     * right.
     */
    val installZipButton: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Default.Archive, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(stringResource(R.string.plugin_install_zip))}

    /**
     * This uses the same 18 dp icon and 4 dp spacer layout as installZipButton. A sizing change
     * made in one should be mirrored in the other to keep the two buttons alike.
     */
    val restoreDefaultSourcesButton: @Composable (RowScope.() -> Unit) = {
        Icon(Icons.Default.Restore, contentDescription = null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(stringResource(R.string.plugin_restore_default_sources))}

    val selectWorkspaceText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_developer_select_workspace))}

    val createPluginText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_developer_create_plugin))}

    val editSourceIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, contentDescription = stringResource(R.string.plugin_edit_source))}

    val removeSourceIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.plugin_remove_source))}

    /**
     * This reuses the create dialog's confirm string, so rewording plugin_developer_create_confirm
     * also changes createConfirmButton.
     */
    val editSourceConfirmText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_developer_create_confirm))}

    val removeSourceCancelText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_developer_create_cancel))}

    /**
     * This shows the same string that editSourceIcon uses as its content description.
     */
    val editSourceText: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_edit_source))}

    /**
     * This renders the same text as addSourceHintField but is a separate lambda, so the field hint
     * and the dialog hint can diverge if only one is edited.
     */
    val addSourceHintDialog: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_add_source_hint))}

    /**
     * removeSourceIcon, this lambda and removeSourceButtonText all read plugin_remove_source. The
     * dialog text, the button and the icon label therefore share one wording.
     */
    val removeSourceDialogText: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_remove_source))}

    val removeSourceButtonText: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_remove_source))}

    val dialogCancel: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.dialog_cancel))}

    val createPluginTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_developer_create_plugin))}

    val createConfirmButton: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_developer_create_confirm))}

    val createCancelButton: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.plugin_developer_create_cancel))}

    /**
     * This is the first of five label slots for the plugin creation form. Each slot reads its own
     * plugin_developer string and takes no input.
     */
    val pluginIdLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_developer_plugin_id))}

    val pluginNameLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_developer_plugin_name))}

    val pluginVersionLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_developer_plugin_version))}

    val pluginAuthorLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_developer_plugin_author))}

    val pluginDescriptionLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.plugin_developer_plugin_description))}

    /**
     * The Row spans the full width with SpaceBetween but holds only the title, so the title sits
     * at the start edge. If a second child were added here, SpaceBetween would push it to the end
     * edge.
     */
    val logsTitleRow: @Composable (LazyItemScope.() -> Unit) = {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(stringResource(R.string.plugin_logs_title), style = MaterialTheme.typography.titleMedium)
                    }}

}
