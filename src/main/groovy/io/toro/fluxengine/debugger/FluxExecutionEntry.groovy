/*
 * Holds a flux together with the context it runs in as one record.
 */
package io.toro.fluxengine.debugger

import io.toro.fluxengine.model.Flux
import io.toro.fluxengine.model.FluxContext

class FluxExecutionEntry {
  Flux flux
  FluxContext context

  FluxExecutionEntry(Flux flux, FluxContext context) {
    this.flux = flux
    this.context = context
  }
}
