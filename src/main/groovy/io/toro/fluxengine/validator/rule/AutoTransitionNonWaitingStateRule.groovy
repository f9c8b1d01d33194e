/*
 * Rejects non-waiting states that mix an eventless transition with other transitions.
 */
package io.toro.fluxengine.validator.rule

import groovy.transform.CompileStatic
import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.validator.error.AutoTransitionInDecisionStateError
import io.toro.fluxengine.validator.error.FluxDefinitionError

@CompileStatic
class AutoTransitionNonWaitingStateRule implements FluxDefinitionRule<FluxState> {
    @Override
    boolean match(def target) {
        return (target instanceof FluxState) && !target.isWaiting()
    }

    @Override
    List<? extends FluxDefinitionError> validate(FluxState state) {
        // Two or more transitions with any eventless one yield a single error; for example, a
        // state with transitions on event a and on no event fails, while one eventless transition
        // alone passes.
        if (state.transitions?.size() > 1 && state.transitions.any { !it.event }) {
            return Collections.singletonList(new AutoTransitionInDecisionStateError(state))
        }
        return Collections.emptyList()
    }
}
