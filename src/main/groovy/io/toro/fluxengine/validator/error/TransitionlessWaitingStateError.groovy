/*
 * Flags a waiting state that declares no transitions, building a message that names its flux and
 * state.
 */
package io.toro.fluxengine.validator.error

import groovy.transform.CompileStatic
import groovy.transform.EqualsAndHashCode
import io.toro.fluxengine.model.FluxState

@CompileStatic
@EqualsAndHashCode(allProperties = true, includeFields = true)
class TransitionlessWaitingStateError extends FluxStateDefinitionError {

    TransitionlessWaitingStateError(FluxState state) {
        super(state)
    }

    /**
     * Three literals are joined with +, so the trailing spaces keep the words apart.
     */
    @Override
    String getMessage() {
        "Flux '${flux.name}' has a waiting state with no transitions at " +
        "state '${state.name}'. Waiting states must always " +
        'have at least one transition.'
    }
}
