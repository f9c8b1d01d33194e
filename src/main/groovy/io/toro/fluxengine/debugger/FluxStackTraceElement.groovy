/*
 * A persistent stack-trace frame that records a flux, a state, that state's index and a
 * transition, and renders them as one line.
 */
package io.toro.fluxengine.debugger

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.Id

@Entity
@ToString
@EqualsAndHashCode
class FluxStackTraceElement {
  @Id @GeneratedValue protected long id
  String fluxName
  String stateName
  String transition
  /**
   * -1 means the index is unset and is the default.
   */
  int stateIndex = -1

  FluxStackTraceElement(String fluxName = null, String stateName = null, String transition = null, int stateIndex = -1) {
    this.fluxName = fluxName
    this.stateName = stateName
    this.transition = transition
    this.stateIndex = stateIndex
  }

  @Override
  String toString() {
    // A null or empty flux name falls back to a placeholder. For example, main, init, 2 and next
    // gives main(init[2]) -> next.
    String output = fluxName ?: '[Unknown Flux]'
    if (stateName) {
      output += "($stateName[$stateIndex])"
    }
    if (transition) {
      output += " -> $transition"
    }
    return output
  }
}
