/*
 * Describes a validation error tied to one state. The flux and the state come from the inherited
 * constructor, and the message names both the flux and the state.
 */
package io.toro.fluxengine.validator.error

import groovy.transform.EqualsAndHashCode

import io.toro.fluxengine.model.FluxState

/**
 * Raised when a non-waiting multi-transition state declares an auto-transition.
 */
@EqualsAndHashCode(allProperties = true, includeFields = true)
class AutoTransitionInDecisionStateError extends FluxStateDefinitionError {

    AutoTransitionInDecisionStateError(FluxState state) {
        super(state)
    }

    /**
     * The flux in the message is the flux of the state, which the base constructor copies in.
     */
    @Override
    String getMessage() {
        "Flux '${this.flux.name}' declares an auto-transition for state '${this.state.name}'. "+
            "Non-waiting multi-transition states cannot have auto-transitions."
    }
}
