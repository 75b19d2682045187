/*
 * Returns null for every item, whatever is passed.
 */
package com.fennoro.app.ui.screens

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
