/*
 * JPA attribute converter that stores a FluxStatus as its toString text and restores it with
 * FluxStatus.fromString, so those two must round-trip.
 */
package io.toro.fluxengine.model.converter

import io.toro.fluxengine.constant.FluxStatus

import javax.persistence.AttributeConverter
import javax.persistence.Converter

@Converter
class FluxStatusConverter implements AttributeConverter<FluxStatus, String>, Serializable {

    @Override
    String convertToDatabaseColumn(FluxStatus fluxStatus) {
        fluxStatus.toString()
    }

    @Override
    FluxStatus convertToEntityAttribute(String value) {
        FluxStatus.fromString(value)
    }
}
