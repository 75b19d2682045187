/*
 * Turns a per-item key function into an index lookup over a fixed list.
 */
package com.fennoro.app.ui.screens

class CatDetailKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
