/*
 * Holds a named event with a tag set, a debug flag and an input payload kept as a GloopModel.
 * Jackson builds it from the 'event' property, then sends input through setInput, and writes input
 * back out as a JSON string. Every constructor chains to the one-argument form, so given tags or
 * input only replace the defaults when they are non-empty.
 */
package io.toro.fluxengine.model.event

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonGetter
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSetter

import groovy.transform.ToString

import io.toro.fluxengine.util.GloopUtils
import io.toro.gloop.object.property.GloopModel

@ToString
class FluxEvent {

  Set<String> tags = []

  String event

  GloopModel input = new GloopModel('input')

  boolean debug

  @JsonCreator
  FluxEvent(@JsonProperty('event') String event) {
    this.event = event
  }

  FluxEvent(String event, Object input) {
    this(event)
    this.setInput(input)
  }

  FluxEvent(String event, Set<String> tags, Object input) {
    this(event, input)
    // The set is turned into an array to fit the varargs setter, which ignores empty sets.
    this.setTags(tags as String[])
  }

  FluxEvent(String event, Set<String> tags) {
    this(event)
    this.setTags(tags as String[])
  }

  // Empty or null tag arrays leave the current tags untouched
  void setTags(String ... tags) {
    if (tags) {
      this.tags = tags
    }
  }

  @JsonGetter('input')
  String getInputJson() {
    this.input.asJson(false, false)
  }

  @JsonSetter('input')
  void setInput(Object input) {
    GloopModel converted = GloopUtils.toGloopModel(input)
    // A null or Groovy-false conversion keeps the current model, so input starts as the 'input'
    // model and is never null.
    if (converted) {
      this.input = converted
    }
  }
}
