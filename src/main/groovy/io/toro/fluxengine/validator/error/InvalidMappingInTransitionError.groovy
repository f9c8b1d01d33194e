/*
 * Describes a transition whose mapping step is invalid, quoting the flux, state, event and the
 * step's dotted source and target paths.
 */
package io.toro.fluxengine.validator.error

import groovy.transform.CompileStatic
import groovy.transform.EqualsAndHashCode
import io.toro.fluxengine.model.FluxStateTransition
import io.toro.gloop.service.step.mapline.MaplineStep

@CompileStatic
@EqualsAndHashCode(allProperties = true, includeFields = true)
class InvalidMappingInTransitionError extends FluxStateTransitionDefinitionError {
    MaplineStep line

    InvalidMappingInTransitionError(FluxStateTransition transition, MaplineStep line) {
        super(transition)
        this.line = line
    }

    /**
     * A null or empty event shows as <auto-transition>; each path is joined with dots, so from
     * ['a','b'] prints a.b.
     */
    @Override
    String getMessage() {
        "Flux '${flux.name}' has a state '${state.name}' with invalid mapping in transition" +
                " '${transition.event ?: '<auto-transition>'}' at line ${line.from?.join('.')} → ${line.to?.join('.')}"
    }
}
