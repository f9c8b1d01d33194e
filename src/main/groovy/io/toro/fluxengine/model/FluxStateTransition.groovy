/*
 * Models a transition as a MapStep holding an event name, a wait value and a target name, plus a
 * FluxState reference kept out of JSON.
 */
package io.toro.fluxengine.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import groovy.transform.ToString
import groovy.transform.builder.Builder

import io.toro.gloop.service.step.map.MapStep

@Builder(includeSuperProperties = true)
@ToString(includeSuperProperties = true, excludes = ['state'])
class FluxStateTransition extends MapStep {

    /**
     * Jackson skips this field, so a deserialized transition has it null until code sets it.
     */
    @JsonIgnore
    FluxState state

    String event
    String wait
    String to

    // No-arg constructor used by the builder
    FluxStateTransition() {
    }

    @JsonCreator
    FluxStateTransition(@JsonProperty("to") String to) {
        // Jackson builds instances here from "to" alone, then fills event and wait through their
        // setters.
        this.to = to
    }

    FluxStateTransition(String event, String wait, String to) {
        this.event = event
        this.wait = wait
        this.to = to
    }

}
