/*
 * Bundles a flux context ID with its newest execution snapshot and its debugger state.
 */
package io.toro.fluxengine.debugger

import io.toro.fluxengine.model.FluxContext

/**
 * A wrapper class to keep the latest execution context and debug context together
 */
class DebugExecutionContext {
  long contextId
  FluxContext executionContext // Latest execution context for debugger use
  FluxDebugContext debugContext
}
