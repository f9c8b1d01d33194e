/*
 * Groups the post-event states into transitions and executions; the two-argument constructor
 * stores immutable copies that later changes to the passed lists don't affect.
 */
package io.toro.fluxengine.model.event

import com.google.common.collect.ImmutableList

class FluxEventSummary {
  List<PostEventState> transitions = []
  List<PostEventState> executions = []

  FluxEventSummary() {
  }

  FluxEventSummary(List<PostEventState> transitions, List<PostEventState> executions) {
    // Guava's copyOf throws on a null list or null elements.
    this.transitions = ImmutableList.copyOf(transitions)
    this.executions = ImmutableList.copyOf(executions)
  }
}
