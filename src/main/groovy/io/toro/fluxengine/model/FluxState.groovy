/*
 * Models one state of a flux workflow: its UI placement, optional action step, input and output
 * models, and outgoing transitions keyed by event. Event lookup tries an exact match before
 * falling back to the reserved else transition, and getTransition and definesEvent inherit that
 * fallback. getAutoTransition decides whether the state advances on its own. For waiting states it
 * picks a wait-flagged transition that has no event, and for action states it picks the single
 * transition. Replacing the list through setTransitions points each transition back at this state.
 */
package io.toro.fluxengine.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.annotation.JsonSerialize

import groovy.transform.AutoClone
import groovy.transform.builder.Builder

import io.toro.fluxengine.constant.ReservedVariables
import io.toro.fluxengine.model.serde.GloopModelToGloopPropertiesSerializer
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep
import io.toro.gloop.service.step.map.MapStep

/**
 * Flux has a set of states and maybe among them a state
 * is defined as action state; it declares transitions for
 * each possible event and an implementation for the action
 * it is supposed to perform.
 */
@Builder(allProperties = false)
@AutoClone
class FluxState implements Cloneable {

    /**
     * This points to the FSM (workflow) current state belongs to.
     */
    @JsonIgnore
    Flux flux

    /**
     * Name of the state.
     */
    String name
    /**
     * Optional UI info.
     */
    String displayName
    /**
     * Optional UI info.
     */
    String iconName
    /**
     * Optional UI info.
     */
    int x, y
    /**
     * Optional UI info.
     */
    String comment

    /**
     * Waiting states declare that they are waiting for an external event.
     */
    boolean waiting

    /**
     * Flux-state knows how to execute the action that a state performs.
     * For states that don't perform an action null value can be used.
     */
    AbstractContextEditingStep action = new MapStep()

    /**
     * Model of data that the state's action works on.
     * Empty model is allowed to support cases where the state's
     * action doesn't need any input. Input model present defines
     * the minimum requirements of fluxContext needed to perform
     * the state action.
     */
    @JsonSerialize(using = GloopModelToGloopPropertiesSerializer.class)
    GloopModel input = new GloopModel("input", true)

    /**
     * Model of data that the state's action can generate.
     * Empty model is allowed to support cases where the state's
     * action isn't expected to add anything to the fluxContext's
     * context-entry-map. Output model defines those properties that
     * action is expected to add to the context-entry-map upon completion.
     */
    @JsonSerialize(using = GloopModelToGloopPropertiesSerializer.class)
    GloopModel output = new GloopModel("output", true)

    /**
     * Possible transitions from this state with an event as trigger.
     */
    List<FluxStateTransition> transitions = new ArrayList<>()

    /**
     * Jackson builds the state from its name alone and fills the other fields through setters; the
     * display name starts as the name until it is overwritten.
     */
    @JsonCreator
    FluxState(@JsonProperty("name") String name) {
        this.name = name
        this.displayName = this.name
    }

    FluxStateTransition getFluxStateTransitionByEvent(String event) {
        // An exact event match wins, and only when none exists is the else transition used. With
        // transitions for "ok" and else, the event "fail" resolves to the else one.
        FluxStateTransition transition = transitions?.find { it.event == event }
        if (!transition) {
            transition = transitions?.find { it.event == ReservedVariables.EVENT_ELSE }
        }
        return transition
    }

    /**
     * Returns the target state name, or null when neither the event nor an else transition
     * matches.
     */
    String getTransition(String eventName) {
        return getFluxStateTransitionByEvent(eventName)?.to
    }

    void setTransitions(List<FluxStateTransition> transitions) {
        this.transitions = transitions
        // Each transition is linked back to this state. Transitions added straight into the list
        // later do not get this link.
        this.transitions.each {
            it.state = this
        }
    }

    /**
     * During deserialization the JSON input list is appended as children of the model created at
     * field initialization, rather than replacing that model.
     */
    @JsonSetter("input")
    void addInputs(List<GloopObject> inputs) {
        input.addChildren(inputs)
    }

    @JsonSetter("output")
    void addOutputs(List<GloopObject> outputs) {
        output.addChildren(outputs)
    }

    @JsonIgnore
    boolean isTerminalState() {
        return !transitions || transitions.empty
    }

    boolean definesEvent(String event) {
        // True whenever any else transition exists, which matches the fallback in
        // getFluxStateTransitionByEvent.
        return transitions.stream().anyMatch {
            it.event == ReservedVariables.EVENT_ELSE || it.event == event
        }
    }

    boolean doesNotDefineEvent(String event) {
        return !definesEvent(event)
    }

    @JsonIgnore
    boolean isActionState() {
        // Reduces to not waiting and having either exactly one transition or none at all. With two
        // transitions it is false; with one or zero it is true.
        return !waiting && !(transitions?.size() != 1 && !isTerminalState())
    }

    /**
     * If this state has an automatic transition then this method will
     * return that transition, otherwise it returns null.
     */
    @JsonIgnore
    FluxStateTransition getAutoTransition() {
        if (!transitions) {
            return null
        }
        // A waiting state only advances automatically through a transition flagged wait that has
        // no event, and the first such one is used.
        if (isWaiting()) {
            return transitions.stream()
                    .filter { it.wait && !it.event }
                    .findFirst()
                    .orElse(null)
        }
        // The list is non-empty at this point, so an action state has exactly one transition, and
        // that one is returned.
        if (isActionState()) {
            return transitions.get(0)
        }
        return null
    }

    boolean hasAutoTransition() {
        return autoTransition != null
    }

    @Override
    String toString() {
        return "FluxState{" + "name='" + name + "'" + ", flux='" + (flux == null ? "null" : flux.name) + "'" +
                ", displayName='" + displayName + "'" +
                ", iconName='" + iconName + "'" +
                ", x=" + x +
                ", y=" + y +
                ", comment='" + comment + "'" +
                ", waiting=" + waiting +
                ", action=" + action?.type +
                ", input=" + input +
                ", output=" + output +
                ", transitions=" + transitions +
                "}"
    }

    /**
     * Exclude from cloning:
     * """flux"""
     * since it is an object reference to the graph.
     */
    @Override
    FluxState clone() {
        // The constructor supplies a fresh empty transitions list, so the copy carries no
        // transitions and no flux. The action and both models are cloned rather than shared.
        FluxState clone = new FluxState(name)
        clone.displayName = displayName
        clone.iconName = iconName
        clone.action = action?.clone()
        clone.comment = comment
        clone.waiting = waiting
        clone.input = input?.clone()
        clone.output = output.clone()
        clone.x = x
        clone.y = y
        return clone
    }
}
