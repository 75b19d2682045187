package com.fennoro.app.ui.screens

// Default content type for list items: none.
private object NoItemContentType : (Any) -> Any? {
    /**
     * Returns null for any item, so no item gets a content type.
     */
    override fun invoke(ignored: Any): Any? = null
}
