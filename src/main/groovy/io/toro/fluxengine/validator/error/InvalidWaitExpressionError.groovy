/*
 * Reports a transition whose wait expression is invalid, quoting the raw expression and the
 * expected <duration>|<date>:<expression> format.
 */
package io.toro.fluxengine.validator.error

import io.toro.fluxengine.model.FluxStateTransition

class InvalidWaitExpressionError extends FluxStateTransitionDefinitionError {

    InvalidWaitExpressionError(FluxStateTransition transition) {
        super(transition)
    }

    /**
     * A null or empty event is shown as <auto-transition>.
     */
    @Override
    String getMessage() {
        "Flux '${flux.name}' has a state '${state.name}' with invalid transition '${transition.event ?: '<auto-transition>'}' wait expression '${transition.wait}'." +
                ' Wait expression format is <duration>|<date>:<expression>.'
    }
}
