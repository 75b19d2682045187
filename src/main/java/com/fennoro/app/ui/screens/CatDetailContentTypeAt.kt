/*
 * Turns a per-item content-type function into an index lookup over a fixed list.
 */
package com.fennoro.app.ui.screens

class CatDetailContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        // An index outside the list throws rather than returning null.
        return contentType(items[index])
    }
}
