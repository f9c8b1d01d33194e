/*
 * Converts an execution history, a deque of stack trace elements, to a JSON string for one
 * database column and back. Both directions use the shared FluxRuntimeMapper instance, so the
 * column holds whatever that mapper writes and reads.
 */
package io.toro.fluxengine.model.converter

import com.fasterxml.jackson.core.type.TypeReference

import groovy.transform.CompileStatic

import io.toro.fluxengine.debugger.FluxStackTraceElement
import io.toro.fluxengine.model.serde.FluxRuntimeMapper

import javax.persistence.AttributeConverter

/**
 * Stores an execution history as a JSON string column.
 */
@CompileStatic
class ExecutionHistoryConverter implements AttributeConverter<Deque<FluxStackTraceElement>, String> {

    @Override
    String convertToDatabaseColumn(Deque<FluxStackTraceElement> executionHistory) {
        return FluxRuntimeMapper.instance.writeValueAsString(executionHistory)
    }

    @Override
    Deque<FluxStackTraceElement> convertToEntityAttribute(String s) {
        // The anonymous TypeReference keeps the generic element type, so entries are rebuilt as
        // FluxStackTraceElement rather than plain maps.
        return FluxRuntimeMapper.instance.readValue(s, new TypeReference<Deque<FluxStackTraceElement>>() {})
    }
}
