/*
 * Stand-in for the Gloop library (see README): a step that invokes something with an input model,
 * gets an output model and maps results through its output lines.
 */
package io.toro.gloop.service.step.invoke

import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep
import io.toro.gloop.service.step.mapline.MaplineStep

abstract class InvokeStep extends AbstractContextEditingStep {
    GloopModel inputModel = new GloopModel('inputModel')
    GloopModel outputModel = new GloopModel('outputModel')
    List<MaplineStep> outputs = []

    @Override
    InvokeStep clone() {
        InvokeStep clone = (InvokeStep) super.clone()
        clone.inputModel = inputModel?.clone()
        clone.outputModel = outputModel?.clone()
        clone.outputs = new ArrayList<>(outputs)
        clone
    }
}
