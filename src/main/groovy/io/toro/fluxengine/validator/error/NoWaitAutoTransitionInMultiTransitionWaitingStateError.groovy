/*
 * Flags a waiting state with several transitions whose auto-transition lacks a wait expression,
 * with a message naming the flux and state.
 */
package io.toro.fluxengine.validator.error

import groovy.transform.CompileStatic
import groovy.transform.EqualsAndHashCode
import io.toro.fluxengine.model.FluxState

@CompileStatic
@EqualsAndHashCode(allProperties = true, includeFields = true)
class NoWaitAutoTransitionInMultiTransitionWaitingStateError extends FluxStateDefinitionError {

    NoWaitAutoTransitionInMultiTransitionWaitingStateError(FluxState state) {
        super(state)
    }

    /**
     * Reads the flux and state through the inherited accessors; the message names no transition.
     */
    @Override
    String getMessage() {
        "Flux '${flux.name}' declares an auto-transition for state '${state.name}' without a wait expression. " +
        'In waiting multi-transition states the auto-transition should have a wait expression.'
    }
}
