/*
 * Describes a state that sets the reserved event variable to a value that no transition of that
 * state matches. The message shows the event value but not the step position.
 */
package io.toro.fluxengine.validator.error

import groovy.transform.EqualsAndHashCode

import io.toro.fluxengine.constant.ReservedVariables
import io.toro.fluxengine.model.FluxState

/**
 * Raised when a state sets the reserved event variable to a value that
 * no transition of that state matches.
 */
@EqualsAndHashCode(allProperties = true, includeFields = true)
class FluxEventDoesNotMatchTransitionError extends FluxStateDefinitionError {
    String event

    /**
     * Position of the step that sets the event. It is not used in the message, but equality
     * includes fields, so two errors that differ only in this index are unequal.
     */
    int setStepIndex

    FluxEventDoesNotMatchTransitionError(FluxState state, String event, int setStepIndex) {
        super(state)
        // The event is not checked for null; a null event is shown as 'null' in the message.
        this.event = event
        this.setStepIndex = setStepIndex
    }

    @Override
    String getMessage() {
        "Flux '${this.flux.name}' has a state '${this.state.name}' " +
            "which sets '${ReservedVariables.EVENT}' to '${this.event}', there is no transition matching that event."
    }
}
