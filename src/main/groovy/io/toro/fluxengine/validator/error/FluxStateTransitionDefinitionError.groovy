/*
 * Base class for errors whose offender is a transition; the owning state is kept as well.
 */
package io.toro.fluxengine.validator.error

import groovy.transform.EqualsAndHashCode

import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.model.FluxStateTransition

@EqualsAndHashCode(allProperties = true, includeFields = true)
abstract class FluxStateTransitionDefinitionError extends FluxDefinitionError {
    FluxState state

    FluxStateTransition transition

    FluxStateTransitionDefinitionError(FluxStateTransition transition) {
        // The offender is the transition itself, not its state, and the flux is reached through
        // the state; a null transition or state throws here.
        super(transition.state.flux, transition)
        this.state = transition.state
        this.transition = transition
    }
}
