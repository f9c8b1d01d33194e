package io.toro.fluxengine.model.converter

import io.toro.gloop.object.converter.GloopObjectConverter

/**
 * ToroFlux {@link Gloop Gloop} converter
 */
interface FluxGloopConverter extends GloopObjectConverter {
}
