package com.fennoro.app.ui.screens

/**
 * Maps an index to its item's content type. Unlike ItemKeyAt, a null result is allowed; index
 * must be within items.
 */
private class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
