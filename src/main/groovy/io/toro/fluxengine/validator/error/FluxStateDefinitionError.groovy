/*
 * Base class for errors whose offender is a state; it keeps the state typed for subclass messages.
 */
package io.toro.fluxengine.validator.error

import groovy.transform.EqualsAndHashCode

import io.toro.fluxengine.model.FluxState

@EqualsAndHashCode(allProperties = true, includeFields = true)
abstract class FluxStateDefinitionError extends FluxDefinitionError {
    FluxState state

    FluxStateDefinitionError(FluxState state) {
        // state.flux is read before any null check, so a null state throws here.
        super(state.flux, state)
        this.state = state
    }
}
