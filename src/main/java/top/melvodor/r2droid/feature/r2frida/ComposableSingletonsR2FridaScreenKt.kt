/*
 * Holds the r2frida screen's fixed composable lambdas as properties of one object. Each lambda is
 * created once, so the screen passes the same instance to its slots on every recomposition. Each
 * property's type matches the slot it fills: plain lambdas for titles, labels and icons, RowScope
 * lambdas for button content, ColumnScope lambdas for card bodies and LazyItemScope lambdas for
 * list items. Most text is read with stringResource when the lambda composes, so it follows the
 * current configuration.
 */
package top.melvodor.r2droid.feature.r2frida

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import top.melvodor.r2droid.R

/** Static composable lambdas shared by the r2frida screen. */
object `ComposableSingletons$R2FridaScreenKt` {
    /**
     * Takes no receiver, so it fits a plain slot such as a top bar title.
     */
    internal val installTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.r2frida_install_title))
    }

    /**
     * The description is null, so a screen reader gets no label from the icon itself.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null
        )
    }

    /**
     * The ColumnScope receiver means this is meant to be a card's content slot. Padding is applied
     * before fillMaxWidth, so the 16dp inset is outside the filled width.
     */
    internal val installWhatCard: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp).fillMaxWidth()
        ) {
            // SemiBold is applied on top of titleSmall and overrides that style's own weight.
            Text(
                text = stringResource(R.string.r2frida_install_what),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall
            )
            // An 8dp gap separates the heading from the description.
            Spacer(modifier = Modifier.height(8.dp))
            // onSecondaryContainer is the colour scheme's colour for content placed on a secondary
            // container surface.
            Text(
                text = stringResource(R.string.r2frida_install_what_desc),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

    /**
     * The RowScope receiver matches a button's content slot. The Text beside the icon labels the
     * button, so the icon's description is null to keep screen readers from announcing it twice.
     */
    internal val continueButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(R.string.r2frida_install_continue))
    }

    /**
     * The main screen's title, separate from the install title.
     */
    internal val titleText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feature_r2frida_title))
    }

    /**
     * Draws the same image as backIcon, also with a null description.
     */
    internal val backNavIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null
        )
    }

    /**
     * This icon and the config icon below carry a description, so a screen reader announces them.
     */
    internal val helpIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.HelpOutline,
            contentDescription = stringResource(R.string.frida_help)
        )
    }

    internal val configIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = stringResource(R.string.frida_config)
        )
    }

    /**
     * The icon is decorative, since the adjacent text already names the action.
     */
    internal val quickConnectButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.FlashOn,
            contentDescription = null
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(text = stringResource(R.string.frida_quick_connect_gadget))
    }

    /**
     * The order matters here: fillMaxWidth comes before padding, so the 24dp inset sits inside the
     * full-width box. The item is then 24 + 32 + 24 = 80dp tall, with the indicator centred.
     */
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // The fixed 32dp size keeps the indicator smaller than its default.
            CircularProgressIndicator(modifier = Modifier.size(32.dp))
        }
    }

    /**
     * fillMaxWidth is needed for TextAlign.Center to have any visible effect. Without it the Text
     * is only as wide as its content and has nothing to centre within.
     */
    internal val noProcessesText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.frida_no_processes),
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }

    /**
     * This Spacer adds only 4dp above the header, which separates it from the preceding list item.
     */
    internal val localAppsHeader: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = stringResource(R.string.frida_local_apps),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val searchAppsText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.frida_search_apps))
    }

    /**
     * A decorative icon with no description.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * Laid out like noProcessesText: full width, 24dp padding and centred text in
     * onSurfaceVariant.
     */
    internal val noAppsText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.frida_no_apps),
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }

    /**
     * A RowScope lambda fits a button slot, which lets it be used as a dialog's confirm or dismiss
     * content.
     */
    internal val yesText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.common_yes))
    }

    /**
     * Also a RowScope lambda, like yesText, so the two can fill a pair of buttons.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.dialog_cancel))
    }

    /**
     * A decorative warning icon with no description.
     */
    internal val warningIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Warning,
            contentDescription = null
        )
    }

    /**
     * The title and message are separate lambdas, one for each text slot they fill.
     */
    internal val reinstallConfirmTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.frida_reinstall_confirm_title))
    }

    internal val reinstallConfirmMessage: @Composable () -> Unit = {
        Text(text = stringResource(R.string.frida_reinstall_confirm_message))
    }

    /**
     * The host and port labels are plain lambdas, the shape a text field label takes.
     */
    internal val hostText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.frida_host))
    }

    internal val portText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.frida_port))
    }

    /**
     * Described with the common refresh string, so a screen reader announces it.
     */
    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.common_refresh)
        )
    }

    /**
     * This property and targetConnectButton below draw the same literal label, one instance for
     * each button.
     */
    internal val configConnectButton: @Composable RowScope.() -> Unit = {
        Text(text = "连接")
    }

    internal val targetConnectButton: @Composable RowScope.() -> Unit = {
        Text(text = "连接")
    }

    /**
     * A RowScope lambda, so it fills a button's content.
     */
    internal val closeText: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.func_close))
    }

    /**
     * Uses the same Settings image as configIcon, but with no description.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Settings,
            contentDescription = null
        )
    }

    /**
     * A plain title lambda for the config view.
     */
    internal val configTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.frida_config_title))
    }

    /**
     * This card body pairs a tinted icon with a title and a description. The icon has no
     * description because the texts next to it convey the action.
     */
    internal val reinstallCard: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The primary tint sets the icon apart from the onSurfaceVariant description beside
            // it.
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            // weight(1f) gives the text column whatever width is left after the icon and the 12dp
            // gap, so long text wraps instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                // The title uses Medium weight in bodyLarge; the description below is smaller, in
                // bodySmall and onSurfaceVariant.
                Text(
                    text = stringResource(R.string.frida_reinstall),
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.bodyLarge
                )
                Text(
                    text = stringResource(R.string.frida_reinstall_desc),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
