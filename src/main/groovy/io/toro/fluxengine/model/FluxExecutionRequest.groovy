/*
 * Holds the parameters for running a flux: its name, start state, debug flag, breakpoints, tags,
 * start step, attributes and input. A request is made directly, by Jackson through the fluxName
 * creator and the input setter, or by the fluent builder, which gathers values and copies them
 * onto a new request in build(). Input starts as a GloopModel named 'input', and assignments from
 * outside the class go through the converting setter.
 */
package io.toro.fluxengine.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter

import groovy.transform.ToString

import io.toro.fluxengine.debugger.StepType
import io.toro.fluxengine.util.GloopUtils
import io.toro.gloop.object.property.GloopModel

@ToString
class FluxExecutionRequest {
    String fluxName
    String startState
    boolean debugged
    /**
     * Stays in place until a value that converts to a GloopModel is assigned.
     */
    Object input = new GloopModel('input')
    List<String> breakpoints = []
    Set<String> tags = []
    StepType startStep
    Map<String, String> attributes = [:]

    @JsonCreator
    FluxExecutionRequest(@JsonProperty("fluxName") String fluxName) {
        this.fluxName = fluxName
    }

    FluxExecutionRequest(String fluxName, String... tags) {
        this(fluxName)
        // Groovy turns the varargs array into a Set on assignment, so duplicate tags collapse into
        // one.
        this.tags = tags
    }

    FluxExecutionRequest(String fluxName, Set<String> tags) {
        this(fluxName)
        this.tags = tags
    }

    @JsonSetter("input")
    void setInput(Object input) {
        GloopModel converted = GloopUtils.toGloopModel(input)
        // If the conversion gives a value that Groovy treats as false, such as null, the earlier
        // input is kept.
        if (converted) {
            this.input = converted
        }
    }

    /**
     * Returns null when input holds anything other than a GloopModel.
     */
    GloopModel getInputAsGloopModel() {
        if (input instanceof GloopModel) {
            return input
        } else return null
    }

    static FluxExecutionRequestBuilder builder(String fluxName) {
        new FluxExecutionRequestBuilder(fluxName)
    }

    /**
     * Its defaults match the request's own defaults, so any setter that is never called leaves the
     * request's default in place.
     */
    static class FluxExecutionRequestBuilder {
        private String fluxName
        private String startState
        private boolean debugged
        private StepType startStep
        private List<String> breakpoints = []
        private Set<String> tags = []
        private Object input = new GloopModel('input')
        private Map<String, String> attributes = [:]

        FluxExecutionRequestBuilder(String fluxName) {
            this.fluxName = fluxName
        }

        FluxExecutionRequestBuilder fluxName(String fluxName) {
            this.fluxName = fluxName
            this
        }

        FluxExecutionRequestBuilder tags(String... tags) {
            this.tags = tags
            this
        }

        FluxExecutionRequestBuilder tags(Set<String> tags) {
            this.tags = tags
            this
        }

        FluxExecutionRequestBuilder startState(String startState) {
            this.startState = startState
            this
        }

        FluxExecutionRequestBuilder debugged(boolean debugged) {
            this.debugged = debugged
            this
        }

        FluxExecutionRequestBuilder input(Object input) {
            this.input = input
            this
        }

        FluxExecutionRequestBuilder breakpoints(String... breakpoints) {
            // Groovy turns the array into a List on assignment.
            this.breakpoints = breakpoints
            this
        }

        FluxExecutionRequestBuilder breakpoints(List<String> breakpoints) {
            this.breakpoints = breakpoints
            this
        }

        FluxExecutionRequestBuilder startStep(StepType startStep) {
            this.startStep = startStep
            this
        }

        FluxExecutionRequestBuilder attributes(Map<String, String> attributes) {
            this.attributes = attributes
            this
        }

        FluxExecutionRequest build() {
            // The collections are passed by reference, so requests built from the same builder
            // share the same lists, sets and maps.
            FluxExecutionRequest request = new FluxExecutionRequest(fluxName)
            request.startState = startState
            request.debugged = debugged
            request.breakpoints = breakpoints
            request.tags = tags
            request.startStep = startStep
            // This property assignment goes through setInput, so raw input is converted here, and
            // input that cannot be converted leaves the default model.
            request.input = input
            request.attributes = attributes
            request
        }
    }
}
