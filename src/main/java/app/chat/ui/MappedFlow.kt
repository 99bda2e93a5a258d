/*
 * Wraps a flow so that each collection sends the downstream collector through a collector chosen
 * by variant. Variants 0, 1, 3 and any other value use MappingCollector with a code; variant 2
 * uses StatefulCollector.
 */
package app.chat.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [upstream] through the collector chosen by [variant].
 */
class MappedFlow(private val upstream: Flow<Any?>, private val variant: Int) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (variant) {
            0 -> upstream.collect(MappingCollector(collector, 0))
            1 -> upstream.collect(MappingCollector(collector, 1))
            2 -> upstream.collect(StatefulCollector(kotlin.jvm.internal.f0_2(0), 4, collector))
            3 -> upstream.collect(MappingCollector(collector, 6))
            else -> upstream.collect(MappingCollector(collector, 7))
        }
    }
}
