/*
 * Stand-in for the Gloop library (see README): the fields every step has. JSON properties that a
 * step does not hold, such as `type`, are skipped when it is read.
 */
package io.toro.gloop.service.step

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import groovy.json.JsonOutput

import io.toro.gloop.util.GloopJsonMarshaller

@JsonIgnoreProperties(ignoreUnknown = true)
abstract class AbstractGloopStep implements Step {
    String key
    boolean enabled = true
    String comments

    abstract String getType()

    @Override
    String marshall() {
        JsonOutput.toJson(GloopJsonMarshaller.marshall(this))
    }
}
