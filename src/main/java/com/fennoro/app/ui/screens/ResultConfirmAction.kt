/*
 * Confirms a result, passing "new" only for status "new" and "match" for any other status.
 */
package com.fennoro.app.ui.screens

import com.fennoro.app.data.IdentifyResult

internal class ResultConfirmAction(
    private val onConfirm: (String) -> Unit,
    private val result: IdentifyResult
) : () -> Unit {
    override fun invoke() {
        onConfirm(if (result.status == "new") "new" else "match")
    }
}
