/*
 * Key function that returns null for every item, whatever its value.
 */
package com.fennoro.app.ui.screens

public object CatDetailNullKey : Function1<Any?, Any?> {
    override operator fun invoke(item: Any?): Any? = null
}
