/*
 * JPA attribute converter that stores a GloopModel as bytes written by the shared
 * FluxRuntimeMapper and reads them back. Reading never throws: a parse failure or a result that is
 * not a model yields a fresh empty model.
 */
package io.toro.fluxengine.model.converter

import io.toro.fluxengine.model.serde.FluxRuntimeMapper
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject

import javax.persistence.AttributeConverter
import javax.persistence.Converter

import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Converter
class LobGloopModelConverter implements AttributeConverter<GloopModel, byte[]> {

    private static Logger logger = LoggerFactory.getLogger(LobGloopModelConverter)

    @Override
    byte[] convertToDatabaseColumn(GloopModel model) {
        return FluxRuntimeMapper.getInstance().writeValueAsBytes(model)
    }

    @Override
    GloopModel convertToEntityAttribute(byte... data) {
        try {
            GloopObject model = FluxRuntimeMapper.getInstance().readValue(data, GloopObject)
            // Reading as GloopObject lets other Gloop object kinds parse; those, like a null
            // result, fall through to the empty model.
            if (model && model instanceof GloopModel) {
                return model
            }
        } catch (Exception e) {
            logger.warn("Failed to convert binary object to ${GloopModel}, empty model will be used instead", e)
        }
        return new GloopModel("model", true)
    }
}
