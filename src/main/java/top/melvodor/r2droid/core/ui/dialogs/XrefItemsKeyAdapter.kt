/*
 * Returns key(items[index]) for each index; lazy lists need these keys to be unique across the
 * list.
 */
package top.melvodor.r2droid.core.ui.dialogs

import top.melvodor.r2droid.core.data.model.XrefWithDisasm

internal class XrefItemsKeyAdapter(
    private val key: (XrefWithDisasm) -> Any,
    private val items: List<XrefWithDisasm>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
