/*
 * Registers a Jackson serializer and deserializer for GloopObject, so any mapper with this module
 * can write and read these objects inside larger JSON. Both directions go through a plain map
 * form. Writing turns the object into a map and emits that map's JSON as raw text. Reading parses
 * the JSON value into a map and builds the object from it.
 */
package io.toro.fluxengine.model.serde

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.StdSerializer

import groovy.json.JsonOutput

import io.toro.fluxengine.util.GloopUtils
import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.property.GloopObject

class GloopRuntimeJacksonModule extends SimpleModule {
    GloopRuntimeJacksonModule() {
        // SimpleModule takes the handled type from the serializer itself, which is GloopObject as
        // passed here.
        this.addSerializer(new GloopObjectRuntimeSerializer(GloopObject))
        // The deserializer is registered under the GloopObject class explicitly.
        this.addDeserializer(GloopObject, new GloopObjectRuntimeDeserializer(GloopObject))
    }

    static class GloopObjectRuntimeSerializer extends StdSerializer<GloopObject> {
        GloopObjectRuntimeSerializer() {
            super(GloopObject)
        }

        private GloopObjectRuntimeSerializer(Class<? extends GloopObject> t) {
            super(t)
        }

        // Writes the object's map form as raw JSON
        @Override
        void serialize(GloopObject value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
            // writeRawValue inserts the string unchanged, so the generator does not escape or
            // check it, and the JsonOutput text must already be valid JSON.
            gen.writeRawValue(JsonOutput.toJson(GloopUtils.toMap(value)))
        }
    }

    static class GloopObjectRuntimeDeserializer extends StdDeserializer<GloopObject> {
        GloopObjectRuntimeDeserializer() {
            super(GloopObject)
        }

        private GloopObjectRuntimeDeserializer(Class<? extends GloopObject> vc) {
            super(vc)
        }

        // Reads the JSON as a map and builds the object from it
        @Override
        GloopObject deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // readValueAs reads the whole current JSON value through the parser's codec.
            return GloopObjectUtils.from(p.readValueAs(Map))
        }
    }
}
