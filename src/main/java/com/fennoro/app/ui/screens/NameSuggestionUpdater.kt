/*
 * Stores an identification result and preloads the name input with its first suggested name.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.MutableState
import com.fennoro.app.data.IdentifyResult

internal class NameSuggestionUpdater(
    private val resultState: MutableState<IdentifyResult?>,
    private val nameInputState: MutableState<String>,
) : (IdentifyResult) -> Unit {
    override fun invoke(result: IdentifyResult) {
        resultState.value = result
        // An empty suggestion list leaves the input empty instead of failing.
        nameInputState.value = result.suggestedNames.firstOrNull().orEmpty()
    }
}
