/*
 * Wraps a sensor sampler so that disposing the effect stops sampling.
 */
package com.fennoro.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.fennoro.app.data.SensorSampler

internal class SamplerDisposable(private val sampler: SensorSampler) :
    DisposableEffectResult {
    override fun dispose() = sampler.stop()
}
