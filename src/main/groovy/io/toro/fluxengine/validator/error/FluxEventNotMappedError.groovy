/*
 * Describes a non-waiting state whose event variable is neither mapped nor set. The error holds
 * only the state; the message names the reserved variable so the user knows which value is
 * missing.
 */
package io.toro.fluxengine.validator.error

import groovy.transform.EqualsAndHashCode

import io.toro.fluxengine.constant.ReservedVariables
import io.toro.fluxengine.model.FluxState

/**
 * Raised when a non-waiting state neither maps nor sets the reserved event variable.
 */
@EqualsAndHashCode(allProperties = true, includeFields = true)
class FluxEventNotMappedError extends FluxStateDefinitionError {

    FluxEventNotMappedError(FluxState state) {
        super(state)
    }

    /**
     * The message is built again on every call, from the current flux and state names.
     */
    @Override
    String getMessage() {
        "Flux '${this.flux.name}' has a state '${this.state.name}' " +
            "which does not map or set the value of '${ReservedVariables.EVENT}'. " +
            "States that are not waiting should map or set '${ReservedVariables.EVENT}'."
    }
}
