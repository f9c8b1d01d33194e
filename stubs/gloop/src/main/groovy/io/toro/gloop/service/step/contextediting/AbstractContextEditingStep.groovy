/*
 * Stand-in for the Gloop library (see README): a step that declares variables in its context and
 * unloads others by name.
 */
package io.toro.gloop.service.step.contextediting

import com.fasterxml.jackson.annotation.JsonProperty

import io.toro.gloop.service.step.AbstractGloopStep

abstract class AbstractContextEditingStep extends AbstractGloopStep implements Cloneable {

    @JsonProperty('declare')
    protected List<DeclaredVariable> declared = []

    @JsonProperty('unload')
    protected List<String> unloaded = []

    List<DeclaredVariable> declare() {
        declared
    }

    List<String> unload() {
        unloaded
    }

    @Override
    AbstractContextEditingStep clone() {
        AbstractContextEditingStep clone = (AbstractContextEditingStep) super.clone()
        clone.declared = new ArrayList<>(declared)
        clone.unloaded = new ArrayList<>(unloaded)
        clone
    }
}
