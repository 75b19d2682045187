package com.fennoro.app.ui.screens

private class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Unlike ItemKeyAt, a null result is allowed; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
