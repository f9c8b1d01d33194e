/*
 * Checks that a transition's wait expression has the form type:value, returning at most one error.
 * The text before the first colon must resolve to a `WaitType`, and the rest must be non-empty;
 * `match` only selects transitions with a non-empty wait.
 */
package io.toro.fluxengine.validator.rule

import io.toro.fluxengine.model.FluxStateTransition
import io.toro.fluxengine.validator.error.FluxDefinitionError
import io.toro.fluxengine.validator.error.InvalidWaitExpressionError
import io.toro.fluxengine.constant.WaitType

/**
 * Validates {@link io.toro.fluxengine.model.FluxStateTransition#wait} for correct syntax.
 */
class ValidTransitionWaitExpressionRule implements FluxDefinitionRule<FluxStateTransition> {

    @Override
    boolean match(Object target) {
        target instanceof FluxStateTransition && target.wait
    }

    @Override
    List<? extends FluxDefinitionError> validate(FluxStateTransition transition) {
        String expression = transition.wait
        // The limit of 2 keeps any further colons inside the value part.
        String[] strings = expression.split(':', 2)

        if (strings.length < 2) {
            return Collections.singletonList(new InvalidWaitExpressionError(transition))
        }

        WaitType waitType = WaitType.fromString(strings.first())

        // An expression such as `type:` splits into the type and an empty string, so it is
        // rejected here.
        if (!waitType || !strings.last()) {
            return Collections.singletonList(new InvalidWaitExpressionError(transition))
        }

        Collections.emptyList()
    }
}
