/*
 * Holds one shared composable lambda for each fixed piece of the settings screen: section headers,
 * dialog titles, messages, button labels and icons. Each is created once with its own integer key
 * and exposed through a getter. Text pieces read their string through stringResource when
 * composed, so they follow the current resources and locale. Lambdas with no receiver are built by
 * composableLambdaInstance directly and cast to Function2 of Composer and Int. Those taking a
 * LazyItemScope or RowScope receiver go through plain, which yields a Function3. All fields are
 * set when the object is first used and nothing here reassigns them, so no call order is needed.
 */
package top.melvodor.r2droid.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import top.melvodor.r2droid.R

/**
 * Reinterprets any value as the type the caller expects. With T erased, the cast itself checks
 * nothing at runtime, and the warning it would raise is suppressed.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.cast() = this as T

/**
 * A composable lambda with a receiver, as composableLambdaInstance's block: the instance calls its block
 * through an arity-checked cast, which a composable lambda fails for three parameters, so block and result
 * are plain lambdas.
 */
private fun <S> plain(key: Int, content: @Composable (S) -> Unit): (S, Composer, Int) -> Unit {
    // At runtime, a composable lambda taking one argument is a function of that argument, the
    // Composer and an Int of change flags. Viewing content as Function3 lets the block below call
    // it directly and forward all three values unchanged.
    val lowered = content.cast<Function3<S, Composer, Int, Unit>>()
    // The block handed to composableLambdaInstance is an ordinary three-argument lambda, so the
    // arity-checked call inside the instance succeeds. key becomes the instance's group key, and
    // false is the tracked flag, passed the same way for every instance in this object. The result
    // is cast so it can be invoked with three arguments.
    val instance = composableLambdaInstance(key, false, { s: S, c: Composer, i: Int -> lowered(s, c, i) })
        .cast<Function3<S, Composer, Int, Any?>>()
    // Returning a fresh lambda rather than the instance gives callers a plain Function3 returning
    // Unit. Each call passes s, c and i to the instance in that order and drops its Any? result.
    // For example, a header invoked with a LazyItemScope, a Composer and 0 forwards exactly those
    // three values on to content.
    return { s, c, i -> instance(s, c, i) }
}

// Shared composable lambdas of the settings screen, each bound to its composition group key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$SettingsScreenKt` {
    /**
     * Lambdas without a receiver skip plain: the composable block goes to composableLambdaInstance
     * as is, and the instance is cast to Function2 of Composer and Int, the type the getters
     * return. The title style starts from the theme's headlineMedium and copies it with only the
     * weight set to bold, so size and other properties still follow the theme.
     */
    private val settingsTitle = composableLambdaInstance(-15934484, false) @Composable {
        Text(
            stringResource(R.string.settings_title),
            style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)
        )
    } as Function2<Composer, Int, Unit>

    /**
     * The content description is the literal "Back" rather than a string resource, so
     * accessibility services announce that same text in every locale. aiProviderBackIcon uses the
     * same image with no description.
     */
    private val backIcon = composableLambdaInstance(1805288588, false) @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    } as Function2<Composer, Int, Unit>

    /**
     * The LazyItemScope argument is ignored; it only gives the lambda the receiver shape of a lazy
     * list item, and plain turns it into the Function3 that getGeneralHeader returns. This is the
     * only header that draws no divider above its title.
     */
    private val generalHeader = plain(1389752201) @Composable { _: LazyItemScope ->
        SettingsSectionHeader(stringResource(R.string.settings_general))
    }

    /**
     * Every header after the general one draws a HorizontalDivider and then the section title, so
     * each section is set apart from whatever item comes before it in the list.
     */
    private val storageAccessHeader = plain(-1848290002) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_storage_access))
    }

    private val r2pipeModeHeader = plain(519779151) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_r2pipe_mode))
    }

    private val backgroundHeader = plain(-170916405) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_background))
    }

    private val appearanceHeader = plain(-861611961) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_appearance))
    }

    private val decompilerHeader = plain(1992385804) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_decompiler))
    }

    private val aboutHeader = plain(1301690248) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_about))
    }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons.
     */
    private val r2rcSaveButton = plain(1532124965) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    }

    /**
     * This body matches the other cancel buttons word for word, yet each is a separate field with
     * its own key and instance. Every getter therefore keeps returning its own lambda, and
     * changing one dialog's cancel label touches no other dialog.
     */
    private val r2rcCancelButton = plain(1870412515) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    /**
     * Titles and messages take no receiver, so they are Function2 values that fit content slots
     * typed as composable lambdas without parameters, unlike the RowScope button labels beside
     * them.
     */
    private val r2rcTitle = composableLambdaInstance(176087998, false) @Composable {
        Text(stringResource(R.string.settings_r2rc))
    } as Function2<Composer, Int, Unit>

    /**
     * The label text is looked up through stringResource each time it is composed, so a change in
     * resources or locale shows up on the next composition.
     */
    private val r2rcContentLabel = composableLambdaInstance(3537165, false) @Composable {
        Text(stringResource(R.string.settings_content_label))
    } as Function2<Composer, Int, Unit>

    private val languageCancelButton = plain(-926477412) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val languageTitle = composableLambdaInstance(1592055285, false) @Composable {
        Text(stringResource(R.string.settings_language))
    } as Function2<Composer, Int, Unit>

    /**
     * The restart pair uses its own now and later strings rather than the shared save and cancel
     * ones. restartTitle and restartMessage below complete the same set.
     */
    private val restartNowButton = plain(360004893) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_restart_now))
    }

    private val restartLaterButton = plain(-963174053) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_restart_later))
    }

    private val restartTitle = composableLambdaInstance(-1416429706, false) @Composable {
        Text(stringResource(R.string.settings_restart_title))
    } as Function2<Composer, Int, Unit>

    private val restartMessage = composableLambdaInstance(-2078019179, false) @Composable {
        Text(stringResource(R.string.settings_restart_message))
    } as Function2<Composer, Int, Unit>

    private val migrateYesButton = plain(1646487198) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_migrate_yes))
    }

    private val migrateNoButton = plain(323308252) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_migrate_no))
    }

    private val migrateTitle = composableLambdaInstance(-129947401, false) @Composable {
        Text(stringResource(R.string.settings_migrate_title))
    } as Function2<Composer, Int, Unit>

    private val migrateMessage = composableLambdaInstance(-791536874, false) @Composable {
        Text(stringResource(R.string.settings_migrate_message))
    } as Function2<Composer, Int, Unit>

    /**
     * The storage access dialog pairs this cancel label with safRevokeButton, which is defined
     * after the title. The order of fields here has no effect on the order on screen.
     */
    private val safCancelButton = plain(-1361997793) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val safTitle = composableLambdaInstance(1156534904, false) @Composable {
        Text(stringResource(R.string.settings_saf_dialog_title))
    } as Function2<Composer, Int, Unit>

    private val safRevokeButton = plain(-1944414485) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_saf_revoke))
    }

    private val darkModeCancelButton = plain(-75515488) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val darkModeTitle = composableLambdaInstance(-1851950087, false) @Composable {
        Text(stringResource(R.string.settings_dark_mode))
    } as Function2<Composer, Int, Unit>

    private val decompilerDefaultCancelButton = plain(1210966817) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val decompilerDefaultTitle = composableLambdaInstance(-565467782, false) @Composable {
        Text(stringResource(R.string.settings_decompiler_default))
    } as Function2<Composer, Int, Unit>

    private val jumpTargetCancelButton = plain(-1797518174) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val jumpTargetTitle = composableLambdaInstance(721014523, false) @Composable {
        Text(stringResource(R.string.settings_default_jump_target))
    } as Function2<Composer, Int, Unit>

    /**
     * The entry dialogs for log entries, truncate limit and HTTP port each get their own save,
     * cancel, title and description lambdas, all built the same way; only the string resources
     * differ.
     */
    private val maxLogEntriesSaveButton = plain(-511035869) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    }

    private val maxLogEntriesCancelButton = plain(-1834214815) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val maxLogEntriesTitle = composableLambdaInstance(2007496828, false) @Composable {
        Text(stringResource(R.string.settings_max_log_entries))
    } as Function2<Composer, Int, Unit>

    private val maxLogEntriesDescription = composableLambdaInstance(-605096437, false) @Composable {
        Text(stringResource(R.string.settings_max_log_entries_desc))
    } as Function2<Composer, Int, Unit>

    private val aiTruncateLimitSaveButton = plain(775446436) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    }

    private val aiTruncateLimitCancelButton = plain(-547732510) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val aiTruncateLimitTitle = composableLambdaInstance(-1000988163, false) @Composable {
        Text(stringResource(R.string.settings_ai_truncate_limit))
    } as Function2<Composer, Int, Unit>

    private val aiTruncateLimitDescription = composableLambdaInstance(681385868, false) @Composable {
        Text(stringResource(R.string.settings_ai_truncate_limit_desc))
    } as Function2<Composer, Int, Unit>

    private val httpPortSaveButton = plain(-1767687212) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    }

    private val httpPortCancelButton = plain(163438422) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    /**
     * These lambdas format nothing and hold no port value. They only show the resource text,
     * resolved like every other string here.
     */
    private val httpPortTitle = composableLambdaInstance(-1002584933, false) @Composable {
        Text(stringResource(R.string.settings_http_port))
    } as Function2<Composer, Int, Unit>

    private val httpPortDescription = composableLambdaInstance(-388597524, false) @Composable {
        Text(stringResource(R.string.settings_http_port_desc))
    } as Function2<Composer, Int, Unit>

    private val buildModeCancelButton = plain(-481204907) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    /**
     * The build mode, rootfs, custom command and reinstall dialogs take their titles from strings
     * named with a proot prefix. Their cancel labels reuse settings_cancel, and the custom command
     * and reinstall confirm labels reuse settings_save and settings_reset.
     */
    private val buildModeTitle = composableLambdaInstance(283897372, false) @Composable {
        Text(stringResource(R.string.proot_build_mode_title))
    } as Function2<Composer, Int, Unit>

    private val rootfsConfirmButton = plain(805277398) @Composable { _: RowScope ->
        Text(stringResource(R.string.proot_rootfs_confirm))
    }

    private val rootfsCancelButton = plain(-1558564264) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val rootfsTitle = composableLambdaInstance(1570379677, false) @Composable {
        Text(stringResource(R.string.proot_rootfs_title))
    } as Function2<Composer, Int, Unit>

    private val customCommandSaveButton = plain(2091759703) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    }

    private val customCommandCancelButton = plain(-272081959) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val customCommandTitle = composableLambdaInstance(-1438105314, false) @Composable {
        Text(stringResource(R.string.proot_custom_command))
    } as Function2<Composer, Int, Unit>

    private val customCommandDescription = composableLambdaInstance(-824117905, false) @Composable {
        Text(stringResource(R.string.proot_custom_command_desc))
    } as Function2<Composer, Int, Unit>

    /**
     * The hint is its own Function2, separate from the description, so each can be passed to a
     * different slot.
     */
    private val customCommandHint = composableLambdaInstance(-51075954, false) @Composable {
        Text(stringResource(R.string.proot_custom_command_hint))
    } as Function2<Composer, Int, Unit>

    private val reinstallConfirmButton = plain(-916725288) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_reset))
    }

    private val reinstallCancelButton = plain(1014400346) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val reinstallTitle = composableLambdaInstance(-151623009, false) @Composable {
        Text(stringResource(R.string.proot_reinstall))
    } as Function2<Composer, Int, Unit>

    private val reinstallMessage = composableLambdaInstance(813939808, false) @Composable {
        Text(stringResource(R.string.proot_reinstall_confirm))
    } as Function2<Composer, Int, Unit>

    /**
     * Reset all and reinstall both label their confirm button with settings_reset; only their
     * titles and messages tell the two dialogs apart.
     */
    private val resetAllConfirmButton = plain(1656239322) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_reset))
    }

    private val resetAllCancelButton = plain(-707602340) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    }

    private val resetAllTitle = composableLambdaInstance(-1873625695, false) @Composable {
        Text(stringResource(R.string.settings_reset_all))
    } as Function2<Composer, Int, Unit>

    private val resetAllMessage = composableLambdaInstance(-908062878, false) @Composable {
        Text(stringResource(R.string.settings_reset_all_confirm))
    } as Function2<Composer, Int, Unit>

    private val aiProviderTitle = composableLambdaInstance(-1158669852, false) @Composable {
        Text(stringResource(R.string.settings_ai_provider))
    } as Function2<Composer, Int, Unit>

    private val aiProviderBackIcon = composableLambdaInstance(-2057804476, false) @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
    } as Function2<Composer, Int, Unit>

    /**
     * Icons.Default refers to the same filled icon set as the Icons.Filled used by the switch
     * icons below. The null description leaves this icon out of accessibility announcements.
     */
    private val aiProviderChevronIcon = composableLambdaInstance(-1086944658, false) @Composable {
        Icon(Icons.Default.ChevronRight, null)
    } as Function2<Composer, Int, Unit>

    /**
     * Sizing the icon with SwitchDefaults.IconSize keeps it at the size Material3 uses for icons
     * inside a switch thumb; without the modifier, Icon would use its default size. The check and
     * close icons share this size and differ only in image.
     */
    private val switchCheckIcon = composableLambdaInstance(1325983054, false) @Composable {
        Icon(
            Icons.Filled.Check,
            null,
            Modifier.size(SwitchDefaults.IconSize)
        )
    } as Function2<Composer, Int, Unit>

    private val switchCloseIcon = composableLambdaInstance(1488541719, false) @Composable {
        Icon(
            Icons.Filled.Close,
            null,
            Modifier.size(SwitchDefaults.IconSize)
        )
    } as Function2<Composer, Int, Unit>

    /**
     * Every getter returns the same instance on every call, so callers that pass it on keep an
     * equal argument across recompositions.
     */
    fun getSettingsTitle(): Function2<Composer, Int, Unit> {
        return settingsTitle
    }

    fun getBackIcon(): Function2<Composer, Int, Unit> {
        return backIcon
    }

    /**
     * Header getters return Function3 with LazyItemScope first, the shape plain produces for these
     * fields. A caller passes the item scope, its Composer and the change flags.
     */
    fun getGeneralHeader(): Function3<LazyItemScope, Composer, Int, Unit> {
        return generalHeader
    }

    fun getStorageAccessHeader(): Function3<LazyItemScope, Composer, Int, Unit> {
        return storageAccessHeader
    }

    fun getR2pipeModeHeader(): Function3<LazyItemScope, Composer, Int, Unit> {
        return r2pipeModeHeader
    }

    fun getBackgroundHeader(): Function3<LazyItemScope, Composer, Int, Unit> {
        return backgroundHeader
    }

    fun getAppearanceHeader(): Function3<LazyItemScope, Composer, Int, Unit> {
        return appearanceHeader
    }

    fun getDecompilerHeader(): Function3<LazyItemScope, Composer, Int, Unit> {
        return decompilerHeader
    }

    fun getAboutHeader(): Function3<LazyItemScope, Composer, Int, Unit> {
        return aboutHeader
    }

    fun getR2rcSaveButton(): Function3<RowScope, Composer, Int, Unit> {
        return r2rcSaveButton
    }

    fun getR2rcCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return r2rcCancelButton
    }

    fun getR2rcTitle(): Function2<Composer, Int, Unit> {
        return r2rcTitle
    }

    fun getR2rcContentLabel(): Function2<Composer, Int, Unit> {
        return r2rcContentLabel
    }

    fun getLanguageCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return languageCancelButton
    }

    fun getLanguageTitle(): Function2<Composer, Int, Unit> {
        return languageTitle
    }

    fun getRestartNowButton(): Function3<RowScope, Composer, Int, Unit> {
        return restartNowButton
    }

    fun getRestartLaterButton(): Function3<RowScope, Composer, Int, Unit> {
        return restartLaterButton
    }

    fun getRestartTitle(): Function2<Composer, Int, Unit> {
        return restartTitle
    }

    fun getRestartMessage(): Function2<Composer, Int, Unit> {
        return restartMessage
    }

    fun getMigrateYesButton(): Function3<RowScope, Composer, Int, Unit> {
        return migrateYesButton
    }

    fun getMigrateNoButton(): Function3<RowScope, Composer, Int, Unit> {
        return migrateNoButton
    }

    fun getMigrateTitle(): Function2<Composer, Int, Unit> {
        return migrateTitle
    }

    fun getMigrateMessage(): Function2<Composer, Int, Unit> {
        return migrateMessage
    }

    fun getSafCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return safCancelButton
    }

    fun getSafTitle(): Function2<Composer, Int, Unit> {
        return safTitle
    }

    fun getSafRevokeButton(): Function3<RowScope, Composer, Int, Unit> {
        return safRevokeButton
    }

    fun getDarkModeCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return darkModeCancelButton
    }

    fun getDarkModeTitle(): Function2<Composer, Int, Unit> {
        return darkModeTitle
    }

    fun getDecompilerDefaultCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return decompilerDefaultCancelButton
    }

    fun getDecompilerDefaultTitle(): Function2<Composer, Int, Unit> {
        return decompilerDefaultTitle
    }

    fun getJumpTargetCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return jumpTargetCancelButton
    }

    fun getJumpTargetTitle(): Function2<Composer, Int, Unit> {
        return jumpTargetTitle
    }

    fun getMaxLogEntriesSaveButton(): Function3<RowScope, Composer, Int, Unit> {
        return maxLogEntriesSaveButton
    }

    fun getMaxLogEntriesCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return maxLogEntriesCancelButton
    }

    fun getMaxLogEntriesTitle(): Function2<Composer, Int, Unit> {
        return maxLogEntriesTitle
    }

    fun getMaxLogEntriesDescription(): Function2<Composer, Int, Unit> {
        return maxLogEntriesDescription
    }

    fun getAiTruncateLimitSaveButton(): Function3<RowScope, Composer, Int, Unit> {
        return aiTruncateLimitSaveButton
    }

    fun getAiTruncateLimitCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return aiTruncateLimitCancelButton
    }

    fun getAiTruncateLimitTitle(): Function2<Composer, Int, Unit> {
        return aiTruncateLimitTitle
    }

    fun getAiTruncateLimitDescription(): Function2<Composer, Int, Unit> {
        return aiTruncateLimitDescription
    }

    fun getHttpPortSaveButton(): Function3<RowScope, Composer, Int, Unit> {
        return httpPortSaveButton
    }

    fun getHttpPortCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return httpPortCancelButton
    }

    fun getHttpPortTitle(): Function2<Composer, Int, Unit> {
        return httpPortTitle
    }

    fun getHttpPortDescription(): Function2<Composer, Int, Unit> {
        return httpPortDescription
    }

    fun getBuildModeCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return buildModeCancelButton
    }

    fun getBuildModeTitle(): Function2<Composer, Int, Unit> {
        return buildModeTitle
    }

    fun getRootfsConfirmButton(): Function3<RowScope, Composer, Int, Unit> {
        return rootfsConfirmButton
    }

    fun getRootfsCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return rootfsCancelButton
    }

    fun getRootfsTitle(): Function2<Composer, Int, Unit> {
        return rootfsTitle
    }

    fun getCustomCommandSaveButton(): Function3<RowScope, Composer, Int, Unit> {
        return customCommandSaveButton
    }

    fun getCustomCommandCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return customCommandCancelButton
    }

    fun getCustomCommandTitle(): Function2<Composer, Int, Unit> {
        return customCommandTitle
    }

    fun getCustomCommandDescription(): Function2<Composer, Int, Unit> {
        return customCommandDescription
    }

    fun getCustomCommandHint(): Function2<Composer, Int, Unit> {
        return customCommandHint
    }

    fun getReinstallConfirmButton(): Function3<RowScope, Composer, Int, Unit> {
        return reinstallConfirmButton
    }

    fun getReinstallCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return reinstallCancelButton
    }

    fun getReinstallTitle(): Function2<Composer, Int, Unit> {
        return reinstallTitle
    }

    fun getReinstallMessage(): Function2<Composer, Int, Unit> {
        return reinstallMessage
    }

    fun getResetAllConfirmButton(): Function3<RowScope, Composer, Int, Unit> {
        return resetAllConfirmButton
    }

    fun getResetAllCancelButton(): Function3<RowScope, Composer, Int, Unit> {
        return resetAllCancelButton
    }

    fun getResetAllTitle(): Function2<Composer, Int, Unit> {
        return resetAllTitle
    }

    fun getResetAllMessage(): Function2<Composer, Int, Unit> {
        return resetAllMessage
    }

    fun getAiProviderTitle(): Function2<Composer, Int, Unit> {
        return aiProviderTitle
    }

    fun getAiProviderBackIcon(): Function2<Composer, Int, Unit> {
        return aiProviderBackIcon
    }

    fun getAiProviderChevronIcon(): Function2<Composer, Int, Unit> {
        return aiProviderChevronIcon
    }

    /**
     * The switch icon getters return Function2 values with no receiver, built like the titles
     * rather than through plain.
     */
    fun getSwitchCheckIcon(): Function2<Composer, Int, Unit> {
        return switchCheckIcon
    }

    fun getSwitchCloseIcon(): Function2<Composer, Int, Unit> {
        return switchCloseIcon
    }
}
