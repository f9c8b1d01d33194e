/*
 * Turns an error and the execution history that led to it into the exception GloopModel that an
 * exception transition reads from.
 */
package io.toro.fluxengine.model.converter

import io.toro.fluxengine.debugger.FluxStackTraceElement
import io.toro.gloop.object.property.GloopModel

import java.util.function.BiFunction

interface ExceptionModelConverter extends BiFunction<Throwable, Collection<FluxStackTraceElement>, GloopModel> {
}
