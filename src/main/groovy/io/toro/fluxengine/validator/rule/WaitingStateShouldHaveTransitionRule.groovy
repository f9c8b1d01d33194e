/*
 * Reports each state that is flagged as both waiting and terminal, returning a single
 * `TransitionlessWaitingStateError` for it. Any other combination of the two flags passes with an
 * empty list.
 */
package io.toro.fluxengine.validator.rule

import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.validator.error.FluxDefinitionError
import io.toro.fluxengine.validator.error.TransitionlessWaitingStateError

/**
 * Validates {@link io.toro.fluxengine.model.FluxState#waiting} transition rule.
 */
class WaitingStateShouldHaveTransitionRule implements FluxDefinitionRule<FluxState> {

    @Override
    boolean match(Object target) {
        target instanceof FluxState
    }

    @Override
    List<? extends FluxDefinitionError> validate(FluxState state) {
        if (state.waiting && state.terminalState) {
            return Collections.singletonList(new TransitionlessWaitingStateError(state))
        }

        Collections.emptyList()
    }
}
