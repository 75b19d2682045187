/*
 * Turns a per-item key function into one taking a list index that must lie within items.
 */
package com.fennoro.app.ui.screens

private class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
