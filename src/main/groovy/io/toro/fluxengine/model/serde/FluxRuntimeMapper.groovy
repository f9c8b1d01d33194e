/*
 * The one ObjectMapper shared by the converters, set up to write and read the runtime values of
 * Gloop objects through GloopRuntimeJacksonModule.
 */
package io.toro.fluxengine.model.serde

import com.fasterxml.jackson.databind.ObjectMapper

class FluxRuntimeMapper extends ObjectMapper {

    static final FluxRuntimeMapper instance = new FluxRuntimeMapper()

    private FluxRuntimeMapper() {
        registerModule(new GloopRuntimeJacksonModule())
    }
}
