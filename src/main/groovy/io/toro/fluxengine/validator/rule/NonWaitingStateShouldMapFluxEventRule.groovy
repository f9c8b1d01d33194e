/*
 * Checks that a flux state which runs its action and moves on right away also sets the reserved
 * event variable, so that one of its transitions can be chosen. match picks out such states: the
 * flux has more than one state, the state is not waiting, it has transitions, and its action is
 * not a Gloovy step. validate reads the action's map lines or invoke outputs for that assignment
 * and reports when it is missing or names no transition.
 */
package io.toro.fluxengine.validator.rule

import groovy.transform.CompileStatic
import io.toro.fluxengine.constant.ReservedVariables
import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.validator.error.FluxDefinitionError
import io.toro.fluxengine.validator.error.FluxEventDoesNotMatchTransitionError
import io.toro.fluxengine.validator.error.FluxEventNotMappedError
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep
import io.toro.gloop.service.step.gloovy.GloovyStep
import io.toro.gloop.service.step.invoke.InvokeStep
import io.toro.gloop.service.step.map.MapStep
import io.toro.gloop.service.step.mapline.MaplineStep
import io.toro.gloop.service.step.set.SetStep

@CompileStatic
class NonWaitingStateShouldMapFluxEventRule implements FluxDefinitionRule<FluxState> {

    @Override
    boolean match(target) {
        if (!(target instanceof FluxState)) return false
        FluxState state = (FluxState) target
        return state.flux.states.size() > 1 && !state.waiting && state.transitions && !(state.action instanceof GloovyStep)
    }

    @Override
    List<? extends FluxDefinitionError> validate(FluxState state) {
        List events = state.transitions.collect { it.event }
        // A default (null-event) transition, alone or beside only the exception transition, needs no event mapping
        if ((!events.contains(ReservedVariables.EVENT_ELSE) && events.contains(ReservedVariables.EVENT_EXCEPTION) && events.any { !it }) ||
            (events.size() == 1 && events.any { !it })) {
            return Collections.emptyList()
        }
        List<MaplineStep> lines = getLines(state.action)
        // Only a line whose target is exactly the event variable counts, and the first such line
        // wins.
        MaplineStep line = lines.find { it.to.length == 1 && it.to[0] == ReservedVariables.EVENT }
        if (!line) {
            return Collections.singletonList(new FluxEventNotMappedError(state))
        }
        if (line instanceof SetStep) {
            SetStep setStep = line as SetStep
            // An evaluated expression is only known at run time, so only literal values are
            // checked against transition events. For example, a literal "approve" with transitions
            // "approve" and "reject" passes.
            if (!setStep.evaluate && !events.contains(setStep.expression)) {
                return Collections.singletonList(new FluxEventDoesNotMatchTransitionError(state, setStep.expression, lines.indexOf(setStep)))
            }
        }
        return Collections.emptyList()
    }

    private List<MaplineStep> getLines(AbstractContextEditingStep step) {
        if (step instanceof MapStep) return step.lines
        else if (step instanceof InvokeStep) return step.outputs
        // For any other step type, or a null action, no lines are found, so validate reports the
        // event as unmapped.
        return Collections.emptyList()
    }

}
