/*
 * Writes a GloopModel as the list of its properties, the shape that the addInputs and addOutputs
 * setters of Flux and FluxState read back.
 */
package io.toro.fluxengine.model.serde

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer

import io.toro.gloop.object.property.GloopModel

class GloopModelToGloopPropertiesSerializer extends StdSerializer<GloopModel> {

    GloopModelToGloopPropertiesSerializer() {
        super(GloopModel)
    }

    @Override
    void serialize(GloopModel value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        provider.defaultSerializeValue(value.getGloopProperties(), gen)
    }
}
