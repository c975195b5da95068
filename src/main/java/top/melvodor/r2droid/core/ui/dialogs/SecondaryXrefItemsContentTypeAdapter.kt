/*
 * Turns a per-item contentType function into the index-based form a lazy list asks for, by looking
 * up items[index].
 */
package top.melvodor.r2droid.core.ui.dialogs

import top.melvodor.r2droid.core.data.model.XrefWithDisasm

internal class SecondaryXrefItemsContentTypeAdapter(
    private val contentType: (XrefWithDisasm) -> Any?,
    private val items: List<XrefWithDisasm>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
