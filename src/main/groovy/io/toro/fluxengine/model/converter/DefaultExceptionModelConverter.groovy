/*
 * Builds the exception model with GloopFactory.buildExceptionModel.
 */
package io.toro.fluxengine.model.converter

import io.toro.fluxengine.debugger.FluxStackTraceElement
import io.toro.fluxengine.util.GloopFactory
import io.toro.gloop.object.property.GloopModel

/**
 * Gives the exception model built by GloopFactory unchanged.
 */
class DefaultExceptionModelConverter implements ExceptionModelConverter {

    /**
     * This is the BiFunction method; the execution history is handed on as given.
     */
    @Override
    GloopModel apply(Throwable throwable, Collection<FluxStackTraceElement> executionHistory) {
        GloopFactory.buildExceptionModel(throwable, executionHistory)
    }
}
