/*
 * Holds a workflow definition as an ordered list of named states, with tags, triggers, a comment
 * and input and output models. Jackson builds it through the states constructor, which links each
 * state back to this flux and records the first state's name as the start state. Input and output
 * lists from JSON are appended to the prebuilt models, and a custom serializer writes them back
 * out. State lookups scan the list by name.
 */
package io.toro.fluxengine.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter
import com.fasterxml.jackson.databind.annotation.JsonSerialize

import groovy.transform.builder.Builder

import io.toro.fluxengine.model.serde.GloopModelToGloopPropertiesSerializer
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject

/**
 * The Flux describes an executable workflow. A workflow is defined by a series of {@code FluxState}
 *      A file that contains a {@code Flux} should have the extension #FLUX_EXTENSION.
 */
@Builder
class Flux {

    public static final String FLUX_EXTENSION = '.flux'
    
    String name
    List<FluxState> states = []
    String startState // defaults to the first state
    Set<String> tags = new LinkedHashSet<>()
    Set<String> triggers = new LinkedHashSet<>()
    @JsonSerialize(using = GloopModelToGloopPropertiesSerializer)
    GloopModel input = new GloopModel("input", true)
    @JsonSerialize(using = GloopModelToGloopPropertiesSerializer)
    GloopModel output = new GloopModel("output", true)
    String comment

    Flux() {
    }

    @JsonCreator
    public Flux(@JsonProperty("states")List<FluxState> states) {
        this()
        setStates(states)
        // An empty or null list leaves startState null, so getStartState resolves it later.
        startState = states ? states.get(0).name : null
        startState = (startState && getStateByName(startState))? startState : getStartState()
    }
    
    /**
     * A null argument becomes an empty list. The caller's list is stored as is, and each state
     * gets a back-reference to this flux.
     */
    void setStates(List<FluxState> states) {
        this.states = states != null ? states : []
        if (states) {
            states.each { it.flux = this }
        }
    }

    /**
     * A stored name wins; otherwise the first state's name is used, for example "a" for states [a,
     * b], or null when there are no states.
     */
    public String getStartState() {
        if(startState) {
            return startState
        }
        return states.size() > 0 ? states.first()?.name : null
    }
    public void setStartState(String startState) {
        this.startState = startState
    }

    FluxState getStateByName(String name) {
        return states.find{it.name == name}
    }
    /**
     * Returns -1 when no state has that name.
     */
    int getStateIndex(String name) {
        return states.findIndexOf{it.name == name}
    }
    
    /**
     * Appends to the existing children instead of replacing the model.
     */
    @JsonSetter("input")
    public void addInputs(List<GloopObject> inputs) {
        input.addChildren(inputs)
    }
    @JsonSetter("output")
    public void addOutputs(List<GloopObject> outputs) {
        output.addChildren(outputs)
    }
    boolean definesState(String name) {
        return states.stream().anyMatch { it.name == name }
    }
    boolean doesNotDefineState(String name) {
        return !definesState(name)
    }
}
