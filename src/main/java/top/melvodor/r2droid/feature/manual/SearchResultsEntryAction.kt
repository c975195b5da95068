/*
 * A click action that passes the help entry's command string to the navigate callback.
 */
package top.melvodor.r2droid.feature.manual

import top.melvodor.r2droid.util.R2HelpEntry

internal class SearchResultsEntryAction(private val onNavigate: (String) -> Unit, private val entry: R2HelpEntry) :
    () -> Unit {
    override fun invoke() {
        onNavigate(entry.command)
    }
}
