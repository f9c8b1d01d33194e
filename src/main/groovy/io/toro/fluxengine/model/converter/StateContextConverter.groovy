/*
 * JPA attribute converter that stores a list of FluxStateContext as a single Jackson array written
 * by FluxRuntimeMapper. Each context becomes a tree node, appended in list order.
 */
package io.toro.fluxengine.model.converter

import com.fasterxml.jackson.databind.node.ArrayNode

import io.toro.fluxengine.debugger.FluxStateContext
import io.toro.fluxengine.model.serde.FluxRuntimeMapper

import javax.persistence.AttributeConverter
import javax.persistence.Converter

@Converter
class StateContextConverter implements AttributeConverter<List<FluxStateContext>, byte[]> {

    @Override
    byte[] convertToDatabaseColumn(List<FluxStateContext> stateContexts) {
        ArrayNode rootNode = FluxRuntimeMapper.getInstance().createArrayNode()
        stateContexts.each {
            rootNode.add(FluxRuntimeMapper.getInstance().valueToTree(it))
        }
        return FluxRuntimeMapper.getInstance().writeValueAsBytes(rootNode)
    }

    @Override
    List<FluxStateContext> convertToEntityAttribute(byte... data) {
        // The collection type tells Jackson the element class; a bare List type would give generic
        // maps instead of FluxStateContext objects.
        return FluxRuntimeMapper.getInstance().readValue(
                data,
                FluxRuntimeMapper.getInstance().typeFactory.constructCollectionType(List, FluxStateContext)
        )
    }
}
