/*
 * Builds the Gloop models that hold the variables visible at each point of a flux run, and the
 * model that reports an exception. Runtime builders merge properties from a live FluxContext and
 * FluxStateContext. Validation builders merge the same kinds of properties from the Flux and
 * FluxState definitions under the name "context". Each builder adds the flux input and output
 * first and then state properties, and a null argument simply contributes nothing. Only the
 * state-content builder also stamps the context id, flux name and current state name through
 * addReservedProperties.
 */
package io.toro.fluxengine.util

import io.toro.fluxengine.constant.ReservedVariables
import io.toro.fluxengine.debugger.FluxStackTraceElement
import io.toro.fluxengine.debugger.FluxStateContext
import io.toro.fluxengine.model.Flux
import io.toro.fluxengine.model.FluxContext
import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.model.converter.DefaultFluxGloopConverter
import io.toro.gloop.exception.GloopException
import io.toro.gloop.object.converter.GloopObjectConverterManager
import io.toro.gloop.object.property.GloopLong
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObjectObject
import io.toro.gloop.object.property.GloopString

class GloopFactory {
    static {
        GloopObjectConverterManager.register(new DefaultFluxGloopConverter())
    }

    /**
     * A state sees both its own input and output, plus the flux-wide input and output.
     */
    static GloopModel buildStateContentModel(FluxContext fluxContext, FluxStateContext stateContext) {
        GloopModel stateContent = new GloopModel("stateContent", true)
            if (fluxContext) {
                stateContent.addChildren(fluxContext.getInput().getGloopProperties())
                stateContent.addChildren(fluxContext.getOutput().getGloopProperties())
            }
            if (stateContext) {
                stateContent.addChildren(stateContext.getInput().getGloopProperties())
                stateContent.addChildren(stateContext.getOutput().getGloopProperties())
            }
            // EVENT is declared as a string if no merged source already defines it, so state code
            // can refer to it.
            if (!stateContent.hasProperty(ReservedVariables.EVENT)) {
                stateContent.addChild(new GloopString(ReservedVariables.EVENT))
            }
        // With a flux context, the returned model is whatever addReservedProperties returns, which is
        // the same stateContent instance after the id, flux name and state name are written into it.
        fluxContext ? addReservedProperties(stateContent, fluxContext) : stateContent
    }

    /**
     * A transition leaving a state sees the flux input and output plus that state's output, but
     * not the state's input.
     */
    static GloopModel buildTransitionInputModel(FluxContext fluxContext, FluxStateContext stateContext) {
        GloopModel transitionContent = new GloopModel("transitionInput", true)
            if (fluxContext) {
                transitionContent.addChildren(fluxContext.getInput().getGloopProperties())
                transitionContent.addChildren(fluxContext.getOutput().getGloopProperties())
            }
            if (stateContext) {
                transitionContent.addChildren(stateContext.getOutput().getGloopProperties())
            }
            // EVENT is dropped here, so a transition's input never exposes it even if the state
            // output declared it.
            if (transitionContent.hasProperty(ReservedVariables.EVENT)) {
                transitionContent.remove(ReservedVariables.EVENT)
            }
        transitionContent
    }

    /**
     * A transition entering the next state sees the flux data plus the next state's input, which
     * is what it must fill.
     */
    static GloopModel buildTransitionOutputModel(FluxContext fluxContext, FluxStateContext nextStateContext) {
        GloopModel transitionContent = new GloopModel("transitionOutput", true)
            if (fluxContext) {
                transitionContent.addChildren(fluxContext.getInput().getGloopProperties())
                transitionContent.addChildren(fluxContext.getOutput().getGloopProperties())
            }
            if (nextStateContext) {
                transitionContent.addChildren(nextStateContext.getInput().getGloopProperties())
            }
        transitionContent
    }

    static GloopModel buildStateValidationModel(Flux flux, FluxState state) {
        GloopModel validationModel = new GloopModel("context", true)
            if (flux) {
                validationModel.addChildren(flux.getInput().getGloopProperties())
                validationModel.addChildren(flux.getOutput().getGloopProperties())
            }
            if (state) {
                validationModel.addChildren(state.getInput().getGloopProperties())
                validationModel.addChildren(state.getOutput().getGloopProperties())
            }
        validationModel
    }

    /**
     * Mirrors buildTransitionInputModel but uses definitions, and unlike that method it leaves any
     * EVENT property in place.
     */
    static GloopModel buildTransitionInputValidationModel(Flux flux, FluxState state) {
        GloopModel validationModel = new GloopModel("context", true)
            if (flux) {
                validationModel.addChildren(flux.getInput().getGloopProperties())
                validationModel.addChildren(flux.getOutput().getGloopProperties())
            }
            if (state) {
                validationModel.addChildren(state.getOutput().getGloopProperties())
            }
        validationModel
    }

    static GloopModel buildTransitionOutputValidationModel(Flux flux, FluxState nextState) {
        GloopModel validationModel = new GloopModel("context", true)
            if (flux) {
                validationModel.addChildren(flux.getInput().getGloopProperties())
                validationModel.addChildren(flux.getOutput().getGloopProperties())
            }
            if (nextState) {
                validationModel.addChildren(nextState.getInput().getGloopProperties())
            }
        validationModel
    }

    /**
     * Wraps the error as an EXCEPTION model whose reference model carries the message, the simple
     * and full class names, the raw Throwable and the execution history. Safe navigation leaves
     * the string fields null when ex is null.
     */
    static GloopModel buildExceptionModel(Throwable ex, Collection<FluxStackTraceElement> executionHistory) {
        // report the underlying cause instead of the wrapping GloopException
        if (ex instanceof GloopException && ex.getCause()) {
            ex = ex.getCause()
        }
        // Each with-closure ends in it, so it yields the configured model rather than the
        // closure's last call result.
        new GloopModel(ReservedVariables.EXCEPTION).with {
            setReference("io.toro.integrate.flux.FluxRuntimeException")
            setReferenceModel(new GloopModel(ReservedVariables.EXCEPTION).with {
                addChild(new GloopString("message", ex?.getMessage()))
                addChild(new GloopString("type", ex?.getClass()?.getSimpleName()))
                addChild(new GloopString("className", ex?.getClass()?.getName()))
                addChild(new GloopObjectObject("realException", ex))
                // fluxStackTrace is an array model, and each history element is converted to a
                // GloopModel in its original order.
                addChild(new GloopModel("fluxStackTrace", true).with {
                    setArray(true)
                    setValue(executionHistory.collect {
                        GloopObjectConverterManager.convert(it, GloopModel.class)
                    })
                    it
                })
                it
            })
            it
        }
    }

    /**
     * Writes the three reserved values through GloopUtils.put and returns the same model, so a
     * caller can return the call directly.
     */
    private static GloopModel addReservedProperties(GloopModel model, FluxContext context) {
        GloopUtils.put(model, new GloopLong(ReservedVariables.CONTEXT_ID, context.id))
        GloopUtils.put(model, new GloopString(ReservedVariables.FLUX_NAME, context.fluxName))
        GloopUtils.put(model, new GloopString(ReservedVariables.STATE_NAME, context.currentState))
        model
    }
}
