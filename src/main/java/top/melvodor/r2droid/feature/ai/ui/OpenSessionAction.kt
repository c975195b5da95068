/*
 * Zero-argument action that passes the captured session's id to onOpen when invoked.
 */
package top.melvodor.r2droid.feature.ai.ui

import top.melvodor.r2droid.feature.ai.data.ChatSession

class OpenSessionAction(
    private val onOpen: (String) -> Unit,
    private val session: ChatSession
) : () -> Unit {
    override fun invoke() {
        onOpen(session.id)
    }
}
