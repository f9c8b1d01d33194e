/*
 * Stand-in for the Gloop library (see README): converts an object with the first registered
 * converter that supports its class and the target class.
 */
package io.toro.gloop.object.converter

import io.toro.gloop.exception.GloopException

import java.util.concurrent.CopyOnWriteArrayList

class GloopObjectConverterManager {

    private static final List<GloopObjectConverter> converters = new CopyOnWriteArrayList<>()

    static void register(GloopObjectConverter converter) {
        converters << converter
    }

    static def convert(def from, Class to) {
        GloopObjectConverter converter = converters.find { it.supports(from.getClass(), to) }
        if (!converter) {
            throw new GloopException("No converter from ${from.getClass().name} to ${to.name}")
        }
        converter.convertTo(from, to)
    }
}
