/*
 * Pairs a context id with the name of the state it reached.
 */
package io.toro.fluxengine.model.event

import groovy.transform.ToString

@ToString
class PostEventState {
  long contextId
  String state

  PostEventState() {
  }

  PostEventState(long contextId, String state) {
    this.contextId = contextId
    this.state = state
  }
}
