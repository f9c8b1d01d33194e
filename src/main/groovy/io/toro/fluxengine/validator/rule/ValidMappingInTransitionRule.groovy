/*
 * Checks every mapping line of a state transition against two validation models. The input model
 * is built from the flux and the source state, with an exception model added when the transition's
 * event is the reserved exception event. The output model is built from the flux and the target
 * state, which is looked up by the transition's `to` name. Each line adds at most one error: a bad
 * target path is reported first, and the source path is checked only when the target is fine. The
 * exception model provider can be swapped through its setter, and it is read each time `validate`
 * runs.
 */
package io.toro.fluxengine.validator.rule

import io.toro.fluxengine.constant.ReservedVariables
import io.toro.fluxengine.model.Flux
import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.model.FluxStateTransition
import io.toro.fluxengine.model.converter.DefaultExceptionModelConverter
import io.toro.fluxengine.model.converter.ExceptionModelConverter
import io.toro.fluxengine.util.GloopFactory
import io.toro.fluxengine.validator.error.FluxDefinitionError
import io.toro.fluxengine.validator.error.InvalidMappingInTransitionError
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject

/**
 * Validates state transition mappings.
 */
class ValidMappingInTransitionRule implements FluxDefinitionRule<FluxStateTransition> {

    /**
     * Default exception model provider
     */
    private ExceptionModelConverter exceptionModelProvider = new DefaultExceptionModelConverter()

    /**
     * Injects a custom exception model provider
     * @param exceptionModelProvider
     */
    void setExceptionModelProvider(ExceptionModelConverter exceptionModelProvider) {
        this.exceptionModelProvider = exceptionModelProvider
    }

    @Override
    boolean match(Object target) {
        return target instanceof FluxStateTransition
    }

    @Override
    List<? extends FluxDefinitionError> validate(FluxStateTransition transition) {
        List errors = []

        FluxState state = transition.state
        Flux flux = state.flux
        // The target state is resolved by name, so the output model follows whatever state the
        // `to` name currently points at.
        FluxState nextState = flux.getStateByName(transition.to)

        GloopModel inputModel = GloopFactory.buildTransitionInputValidationModel(flux, state)

        if (ReservedVariables.EVENT_EXCEPTION == transition.event) {
            // exception transitions attach the exception model to the input domain model
            inputModel.addChild(exceptionModelProvider.apply(new Exception(), Collections.emptyList()))
        }

        GloopModel outputModel = GloopFactory.buildTransitionOutputValidationModel(flux, nextState)

        // Empty or null `to` and `from` values are skipped by Groovy truth, so a line with neither
        // one is never reported.
        transition.lines.each { line ->
            if (line.to && !hasProperty(outputModel, line.to)) {
                errors.add(new InvalidMappingInTransitionError(transition, line))
            } else if (line.from && !hasProperty(inputModel, line.from)) {
                errors.add(new InvalidMappingInTransitionError(transition, line))
            }
        }

        errors
    }

    /**
     * Walks the path one segment at a time, going down into nested models; an empty path returns
     * false.
     */
    private boolean hasProperty(GloopModel context, String... path) {
        GloopModel model = context
        int length = path.length

        for (int i = 0; i < length; i++) {
            String segment = path[i]
            if (!model.hasProperty(segment)) {
                return false
            } else {
                // Child objects are read under the segment name with `$Gloop` appended, while the
                // existence check uses the plain name.
                GloopObject property = model.get(segment + '$Gloop')
                // For example, the path a, b succeeds only if a is a nested GloopModel and b
                // exists inside it; if a exists but is not a model, the walk returns false.
                if (property && i == length - 1) {
                    return true
                } else if (!(property instanceof GloopModel)) {
                    return false
                } else {
                    model = property
                }
            }
        }

        false
    }
}
