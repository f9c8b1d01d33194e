/*
 * Checks waiting states that have several transitions, including an eventless one, and requires at
 * least one of their transitions to carry a wait setting.
 */
package io.toro.fluxengine.validator.rule

import groovy.transform.CompileStatic
import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.validator.error.FluxDefinitionError
import io.toro.fluxengine.validator.error.NoWaitAutoTransitionInMultiTransitionWaitingStateError

@CompileStatic
class AutoTransitionWaitingStateRule implements FluxDefinitionRule<FluxState> {
    @Override
    boolean match(def target) {
        return (target instanceof FluxState) && target.isWaiting()
    }

    @Override
    List<? extends FluxDefinitionError> validate(FluxState state) {
        // An error results only when all three conditions hold; for example, transitions on event
        // a and on no event fail unless some transition has a truthy wait, and a single transition
        // never fails.
        if (state.transitions?.size() > 1
                && state.transitions.any { !it.event }
                && !state.transitions.any { it.wait }) {
            return Collections.singletonList(new NoWaitAutoTransitionInMultiTransitionWaitingStateError(state))
        }
        return Collections.emptyList()
    }
}
