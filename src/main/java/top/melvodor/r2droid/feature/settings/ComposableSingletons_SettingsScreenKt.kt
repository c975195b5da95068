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

@Suppress("UNCHECKED_CAST")
private fun <T> Any.cast() = this as T

/**
 * A composable lambda with a receiver, as composableLambdaInstance's block: the instance calls its block
 * through an arity-checked cast, which a composable lambda fails for three parameters, so block and result
 * are plain lambdas.
 */
private fun <S> plain(key: Int, content: @Composable (S) -> Unit): (S, Composer, Int) -> Unit {
    val lowered = content.cast<Function3<S, Composer, Int, Unit>>()
    val instance = composableLambdaInstance(key, false, { s: S, c: Composer, i: Int -> lowered(s, c, i) })
        .cast<Function3<S, Composer, Int, Any?>>()
    return { s, c, i -> instance(s, c, i) }
}

// Shared composable lambdas of the settings screen, each bound to its composition group key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$SettingsScreenKt` {
    /**
     * The first argument is the group key that identifies this lambda's content in the
     * composition. Each key appears once in this object, and changing one makes the runtime treat
     * the content as a new group. With tracked set to false, the instance does not record the
     * scopes that call it, so replacing its block would not invalidate those callers.
     */
    private val lambda_15934484 = composableLambdaInstance(-15934484, false) @Composable {
        // copy() keeps the rest of the theme's headlineMedium style and overrides only the weight,
        // so theme changes to size or line height still apply.
        Text(
            stringResource(R.string.settings_title),
            style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold)
        )
    } as Function2<Composer, Int, Unit>

    /**
     * "Back" is read out by accessibility services. The same arrow at the later getter passes null
     * and is skipped by them.
     */
    private val lambda_1805288588 = composableLambdaInstance(1805288588, false) @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    } as Function2<Composer, Int, Unit>

    /**
     * This is the only section header without a divider. Every other header draws its divider
     * first, so the line sits above the heading.
     */
    private val lambda_1389752201 = plain(1389752201) @Composable { _: LazyItemScope ->
        SettingsSectionHeader(stringResource(R.string.settings_general))
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The divider is emitted before the header, so it separates this section from the one above.
     * Swapping the two calls would put the line under the heading instead.
     */
    private val lambda_1848290002 = plain(-1848290002) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_storage_access))
    } as Function3<LazyItemScope, Composer, Int, Unit>

    private val lambda_519779151 = plain(519779151) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_r2pipe_mode))
    } as Function3<LazyItemScope, Composer, Int, Unit>

    private val lambda_170916405 = plain(-170916405) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_background))
    } as Function3<LazyItemScope, Composer, Int, Unit>

    private val lambda_861611961 = plain(-861611961) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_appearance))
    } as Function3<LazyItemScope, Composer, Int, Unit>

    private val lambda_1992385804 = plain(1992385804) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_decompiler))
    } as Function3<LazyItemScope, Composer, Int, Unit>

    private val lambda_1301690248 = plain(1301690248) @Composable { _: LazyItemScope ->
        HorizontalDivider()
        SettingsSectionHeader(stringResource(R.string.settings_about))
    } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * The RowScope receiver matches the content slot of Material3 buttons. The cast to Function3
     * must keep scope, Composer and the changed-flags Int in that order, or the call fails at
     * runtime.
     */
    private val lambda_1532124965 = plain(1532124965) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * This has the same body as several other cancel lambdas, but each has its own key. Sharing
     * one instance between call sites would give them a single group identity.
     */
    private val lambda_1870412515 = plain(1870412515) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * There is no receiver here, so the shape is Function2 of Composer and the changed-flags Int.
     * It fits plain composable slots such as dialog titles and labels.
     */
    private val lambda_176087998 = composableLambdaInstance(176087998, false) @Composable {
        Text(stringResource(R.string.settings_r2rc))
    } as Function2<Composer, Int, Unit>

    /**
     * The text comes from stringResource on each composition, so it follows the current
     * configuration's locale.
     */
    private val lambda_3537165 = composableLambdaInstance(3537165, false) @Composable {
        Text(stringResource(R.string.settings_content_label))
    } as Function2<Composer, Int, Unit>

    private val lambda_926477412 = plain(-926477412) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1592055285 = composableLambdaInstance(1592055285, false) @Composable {
        Text(stringResource(R.string.settings_language))
    } as Function2<Composer, Int, Unit>

    /**
     * This is the confirm and dismiss pair for restarting. Their keys differ from the title and
     * message lambdas below, even though all four only render text.
     */
    private val lambda_360004893 = plain(360004893) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_restart_now))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_963174053 = plain(-963174053) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_restart_later))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Title of the restart prompt, paired with the message lambda that follows.
     */
    private val lambda_1416429706 = composableLambdaInstance(-1416429706, false) @Composable {
        Text(stringResource(R.string.settings_restart_title))
    } as Function2<Composer, Int, Unit>

    private val lambda_2078019179 = composableLambdaInstance(-2078019179, false) @Composable {
        Text(stringResource(R.string.settings_restart_message))
    } as Function2<Composer, Int, Unit>

    private val lambda_1646487198 = plain(1646487198) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_migrate_yes))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_323308252 = plain(323308252) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_migrate_no))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_129947401 = composableLambdaInstance(-129947401, false) @Composable {
        Text(stringResource(R.string.settings_migrate_title))
    } as Function2<Composer, Int, Unit>

    private val lambda_791536874 = composableLambdaInstance(-791536874, false) @Composable {
        Text(stringResource(R.string.settings_migrate_message))
    } as Function2<Composer, Int, Unit>

    private val lambda_1361997793 = plain(-1361997793) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1156534904 = composableLambdaInstance(1156534904, false) @Composable {
        Text(stringResource(R.string.settings_saf_dialog_title))
    } as Function2<Composer, Int, Unit>

    private val lambda_1944414485 = plain(-1944414485) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_saf_revoke))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_75515488 = plain(-75515488) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1851950087 = composableLambdaInstance(-1851950087, false) @Composable {
        Text(stringResource(R.string.settings_dark_mode))
    } as Function2<Composer, Int, Unit>

    private val lambda_1210966817 = plain(1210966817) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_565467782 = composableLambdaInstance(-565467782, false) @Composable {
        Text(stringResource(R.string.settings_decompiler_default))
    } as Function2<Composer, Int, Unit>

    private val lambda_1797518174 = plain(-1797518174) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_721014523 = composableLambdaInstance(721014523, false) @Composable {
        Text(stringResource(R.string.settings_default_jump_target))
    } as Function2<Composer, Int, Unit>

    private val lambda_511035869 = plain(-511035869) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1834214815 = plain(-1834214815) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Label and description are separate lambdas, so each can fill its own slot without the other.
     */
    private val lambda_2007496828 = composableLambdaInstance(2007496828, false) @Composable {
        Text(stringResource(R.string.settings_max_log_entries))
    } as Function2<Composer, Int, Unit>

    private val lambda_605096437 = composableLambdaInstance(-605096437, false) @Composable {
        Text(stringResource(R.string.settings_max_log_entries_desc))
    } as Function2<Composer, Int, Unit>

    private val lambda_775446436 = plain(775446436) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_547732510 = plain(-547732510) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1000988163 = composableLambdaInstance(-1000988163, false) @Composable {
        Text(stringResource(R.string.settings_ai_truncate_limit))
    } as Function2<Composer, Int, Unit>

    private val lambda_681385868 = composableLambdaInstance(681385868, false) @Composable {
        Text(stringResource(R.string.settings_ai_truncate_limit_desc))
    } as Function2<Composer, Int, Unit>

    private val lambda_1767687212 = plain(-1767687212) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_163438422 = plain(163438422) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1002584933 = composableLambdaInstance(-1002584933, false) @Composable {
        Text(stringResource(R.string.settings_http_port))
    } as Function2<Composer, Int, Unit>

    private val lambda_388597524 = composableLambdaInstance(-388597524, false) @Composable {
        Text(stringResource(R.string.settings_http_port_desc))
    } as Function2<Composer, Int, Unit>

    private val lambda_481204907 = plain(-481204907) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_283897372 = composableLambdaInstance(283897372, false) @Composable {
        Text(stringResource(R.string.proot_build_mode_title))
    } as Function2<Composer, Int, Unit>

    private val lambda_805277398 = plain(805277398) @Composable { _: RowScope ->
        Text(stringResource(R.string.proot_rootfs_confirm))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1558564264 = plain(-1558564264) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1570379677 = composableLambdaInstance(1570379677, false) @Composable {
        Text(stringResource(R.string.proot_rootfs_title))
    } as Function2<Composer, Int, Unit>

    private val lambda_2091759703 = plain(2091759703) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_save))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_272081959 = plain(-272081959) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1438105314 = composableLambdaInstance(-1438105314, false) @Composable {
        Text(stringResource(R.string.proot_custom_command))
    } as Function2<Composer, Int, Unit>

    private val lambda_824117905 = composableLambdaInstance(-824117905, false) @Composable {
        Text(stringResource(R.string.proot_custom_command_desc))
    } as Function2<Composer, Int, Unit>

    /**
     * This is kept apart from the description lambda above, so hint and description text can be
     * placed in different slots.
     */
    private val lambda_51075954 = composableLambdaInstance(-51075954, false) @Composable {
        Text(stringResource(R.string.proot_custom_command_hint))
    } as Function2<Composer, Int, Unit>

    private val lambda_916725288 = plain(-916725288) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_reset))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1014400346 = plain(1014400346) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_151623009 = composableLambdaInstance(-151623009, false) @Composable {
        Text(stringResource(R.string.proot_reinstall))
    } as Function2<Composer, Int, Unit>

    private val lambda_813939808 = composableLambdaInstance(813939808, false) @Composable {
        Text(stringResource(R.string.proot_reinstall_confirm))
    } as Function2<Composer, Int, Unit>

    private val lambda_1656239322 = plain(1656239322) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_reset))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_707602340 = plain(-707602340) @Composable { _: RowScope ->
        Text(stringResource(R.string.settings_cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    private val lambda_1873625695 = composableLambdaInstance(-1873625695, false) @Composable {
        Text(stringResource(R.string.settings_reset_all))
    } as Function2<Composer, Int, Unit>

    private val lambda_908062878 = composableLambdaInstance(-908062878, false) @Composable {
        Text(stringResource(R.string.settings_reset_all_confirm))
    } as Function2<Composer, Int, Unit>

    private val lambda_1158669852 = composableLambdaInstance(-1158669852, false) @Composable {
        Text(stringResource(R.string.settings_ai_provider))
    } as Function2<Composer, Int, Unit>

    /**
     * A null content description marks the icon as decorative, so accessibility services do not
     * announce it.
     */
    private val lambda_2057804476 = composableLambdaInstance(-2057804476, false) @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
    } as Function2<Composer, Int, Unit>

    private val lambda_1086944658 = composableLambdaInstance(-1086944658, false) @Composable {
        Icon(Icons.Default.ChevronRight, null)
    } as Function2<Composer, Int, Unit>

    /**
     * The icon is sized to SwitchDefaults.IconSize, the size Material3 uses for a switch thumb
     * icon. A larger icon would not fit the thumb.
     */
    private val lambda_1325983054 = composableLambdaInstance(1325983054, false) @Composable {
        Icon(
            Icons.Filled.Check,
            null,
            Modifier.size(SwitchDefaults.IconSize)
        )
    } as Function2<Composer, Int, Unit>

    /**
     * This is the counterpart of the check icon above, with the same size, so both states of the
     * thumb line up.
     */
    private val lambda_1488541719 = composableLambdaInstance(1488541719, false) @Composable {
        Icon(
            Icons.Filled.Close,
            null,
            Modifier.size(SwitchDefaults.IconSize)
        )
    } as Function2<Composer, Int, Unit>

    /**
     * Every getter returns the same instance on every call, so callers that pass it on keep an
     * equal argument across recompositions. The JVM name is set explicitly: a negative key is
     * written with a leading underscore and the name ends in $app. For example, key -15934484
     * gives getLambda$_15934484$app. Renaming the Kotlin function does not change that symbol.
     */
    @JvmName("getLambda\$_15934484\$app")
    fun getLambda_15934484(): Function2<Composer, Int, Unit> {
        return lambda_15934484
    }

    /**
     * A positive key has no underscore, so key 1805288588 maps to getLambda$1805288588$app.
     */
    @JvmName("getLambda\$1805288588\$app")
    fun getLambda_1805288588(): Function2<Composer, Int, Unit> {
        return lambda_1805288588
    }

    /**
     * The item content takes a LazyItemScope receiver, so the function type is Function3 of scope,
     * Composer and Int.
     */
    @JvmName("getLambda\$1389752201\$app")
    fun getLambda_1389752201(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_1389752201
    }

    /**
     * Key -1848290002 becomes _1848290002 in both the field and the JVM name, because a minus sign
     * cannot appear in an identifier.
     */
    @JvmName("getLambda\$_1848290002\$app")
    fun getLambda_1848290002(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_1848290002
    }

    @JvmName("getLambda\$519779151\$app")
    fun getLambda_519779151(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_519779151
    }

    @JvmName("getLambda\$_170916405\$app")
    fun getLambda_170916405(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_170916405
    }

    @JvmName("getLambda\$_861611961\$app")
    fun getLambda_861611961(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_861611961
    }

    @JvmName("getLambda\$1992385804\$app")
    fun getLambda_1992385804(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_1992385804
    }

    @JvmName("getLambda\$1301690248\$app")
    fun getLambda_1301690248(): Function3<LazyItemScope, Composer, Int, Unit> {
        return lambda_1301690248
    }

    @JvmName("getLambda\$1532124965\$app")
    fun getLambda_1532124965(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1532124965
    }

    @JvmName("getLambda\$1870412515\$app")
    fun getLambda_1870412515(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1870412515
    }

    @JvmName("getLambda\$176087998\$app")
    fun getLambda_176087998(): Function2<Composer, Int, Unit> {
        return lambda_176087998
    }

    @JvmName("getLambda\$3537165\$app")
    fun getLambda_3537165(): Function2<Composer, Int, Unit> {
        return lambda_3537165
    }

    @JvmName("getLambda\$_926477412\$app")
    fun getLambda_926477412(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_926477412
    }

    @JvmName("getLambda\$1592055285\$app")
    fun getLambda_1592055285(): Function2<Composer, Int, Unit> {
        return lambda_1592055285
    }

    @JvmName("getLambda\$360004893\$app")
    fun getLambda_360004893(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_360004893
    }

    @JvmName("getLambda\$_963174053\$app")
    fun getLambda_963174053(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_963174053
    }

    @JvmName("getLambda\$_1416429706\$app")
    fun getLambda_1416429706(): Function2<Composer, Int, Unit> {
        return lambda_1416429706
    }

    @JvmName("getLambda\$_2078019179\$app")
    fun getLambda_2078019179(): Function2<Composer, Int, Unit> {
        return lambda_2078019179
    }

    @JvmName("getLambda\$1646487198\$app")
    fun getLambda_1646487198(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1646487198
    }

    @JvmName("getLambda\$323308252\$app")
    fun getLambda_323308252(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_323308252
    }

    @JvmName("getLambda\$_129947401\$app")
    fun getLambda_129947401(): Function2<Composer, Int, Unit> {
        return lambda_129947401
    }

    @JvmName("getLambda\$_791536874\$app")
    fun getLambda_791536874(): Function2<Composer, Int, Unit> {
        return lambda_791536874
    }

    @JvmName("getLambda\$_1361997793\$app")
    fun getLambda_1361997793(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1361997793
    }

    @JvmName("getLambda\$1156534904\$app")
    fun getLambda_1156534904(): Function2<Composer, Int, Unit> {
        return lambda_1156534904
    }

    @JvmName("getLambda\$_1944414485\$app")
    fun getLambda_1944414485(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1944414485
    }

    @JvmName("getLambda\$_75515488\$app")
    fun getLambda_75515488(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_75515488
    }

    @JvmName("getLambda\$_1851950087\$app")
    fun getLambda_1851950087(): Function2<Composer, Int, Unit> {
        return lambda_1851950087
    }

    @JvmName("getLambda\$1210966817\$app")
    fun getLambda_1210966817(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1210966817
    }

    @JvmName("getLambda\$_565467782\$app")
    fun getLambda_565467782(): Function2<Composer, Int, Unit> {
        return lambda_565467782
    }

    @JvmName("getLambda\$_1797518174\$app")
    fun getLambda_1797518174(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1797518174
    }

    @JvmName("getLambda\$721014523\$app")
    fun getLambda_721014523(): Function2<Composer, Int, Unit> {
        return lambda_721014523
    }

    @JvmName("getLambda\$_511035869\$app")
    fun getLambda_511035869(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_511035869
    }

    @JvmName("getLambda\$_1834214815\$app")
    fun getLambda_1834214815(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1834214815
    }

    @JvmName("getLambda\$2007496828\$app")
    fun getLambda_2007496828(): Function2<Composer, Int, Unit> {
        return lambda_2007496828
    }

    @JvmName("getLambda\$_605096437\$app")
    fun getLambda_605096437(): Function2<Composer, Int, Unit> {
        return lambda_605096437
    }

    @JvmName("getLambda\$775446436\$app")
    fun getLambda_775446436(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_775446436
    }

    @JvmName("getLambda\$_547732510\$app")
    fun getLambda_547732510(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_547732510
    }

    @JvmName("getLambda\$_1000988163\$app")
    fun getLambda_1000988163(): Function2<Composer, Int, Unit> {
        return lambda_1000988163
    }

    @JvmName("getLambda\$681385868\$app")
    fun getLambda_681385868(): Function2<Composer, Int, Unit> {
        return lambda_681385868
    }

    @JvmName("getLambda\$_1767687212\$app")
    fun getLambda_1767687212(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1767687212
    }

    @JvmName("getLambda\$163438422\$app")
    fun getLambda_163438422(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_163438422
    }

    @JvmName("getLambda\$_1002584933\$app")
    fun getLambda_1002584933(): Function2<Composer, Int, Unit> {
        return lambda_1002584933
    }

    @JvmName("getLambda\$_388597524\$app")
    fun getLambda_388597524(): Function2<Composer, Int, Unit> {
        return lambda_388597524
    }

    @JvmName("getLambda\$_481204907\$app")
    fun getLambda_481204907(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_481204907
    }

    @JvmName("getLambda\$283897372\$app")
    fun getLambda_283897372(): Function2<Composer, Int, Unit> {
        return lambda_283897372
    }

    @JvmName("getLambda\$805277398\$app")
    fun getLambda_805277398(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_805277398
    }

    @JvmName("getLambda\$_1558564264\$app")
    fun getLambda_1558564264(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1558564264
    }

    @JvmName("getLambda\$1570379677\$app")
    fun getLambda_1570379677(): Function2<Composer, Int, Unit> {
        return lambda_1570379677
    }

    @JvmName("getLambda\$2091759703\$app")
    fun getLambda_2091759703(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_2091759703
    }

    @JvmName("getLambda\$_272081959\$app")
    fun getLambda_272081959(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_272081959
    }

    @JvmName("getLambda\$_1438105314\$app")
    fun getLambda_1438105314(): Function2<Composer, Int, Unit> {
        return lambda_1438105314
    }

    @JvmName("getLambda\$_824117905\$app")
    fun getLambda_824117905(): Function2<Composer, Int, Unit> {
        return lambda_824117905
    }

    @JvmName("getLambda\$_51075954\$app")
    fun getLambda_51075954(): Function2<Composer, Int, Unit> {
        return lambda_51075954
    }

    @JvmName("getLambda\$_916725288\$app")
    fun getLambda_916725288(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_916725288
    }

    @JvmName("getLambda\$1014400346\$app")
    fun getLambda_1014400346(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1014400346
    }

    @JvmName("getLambda\$_151623009\$app")
    fun getLambda_151623009(): Function2<Composer, Int, Unit> {
        return lambda_151623009
    }

    @JvmName("getLambda\$813939808\$app")
    fun getLambda_813939808(): Function2<Composer, Int, Unit> {
        return lambda_813939808
    }

    @JvmName("getLambda\$1656239322\$app")
    fun getLambda_1656239322(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_1656239322
    }

    @JvmName("getLambda\$_707602340\$app")
    fun getLambda_707602340(): Function3<RowScope, Composer, Int, Unit> {
        return lambda_707602340
    }

    @JvmName("getLambda\$_1873625695\$app")
    fun getLambda_1873625695(): Function2<Composer, Int, Unit> {
        return lambda_1873625695
    }

    @JvmName("getLambda\$_908062878\$app")
    fun getLambda_908062878(): Function2<Composer, Int, Unit> {
        return lambda_908062878
    }

    @JvmName("getLambda\$_1158669852\$app")
    fun getLambda_1158669852(): Function2<Composer, Int, Unit> {
        return lambda_1158669852
    }

    @JvmName("getLambda\$_2057804476\$app")
    fun getLambda_2057804476(): Function2<Composer, Int, Unit> {
        return lambda_2057804476
    }

    @JvmName("getLambda\$_1086944658\$app")
    fun getLambda_1086944658(): Function2<Composer, Int, Unit> {
        return lambda_1086944658
    }

    @JvmName("getLambda\$1325983054\$app")
    fun getLambda_1325983054(): Function2<Composer, Int, Unit> {
        return lambda_1325983054
    }

    /**
     * The instance is created once when the object is first initialised, and JVM class
     * initialisation makes that happen only once across threads.
     */
    @JvmName("getLambda\$1488541719\$app")
    fun getLambda_1488541719(): Function2<Composer, Int, Unit> {
        return lambda_1488541719
    }
}
