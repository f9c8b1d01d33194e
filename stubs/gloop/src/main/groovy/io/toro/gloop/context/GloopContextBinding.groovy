/*
 * Stand-in for the Gloop library (see README): a script binding whose variables are the
 * properties of a model; names the model lacks are looked up in the given variables, then in the
 * parent binding.
 */
package io.toro.gloop.context

import io.toro.gloop.object.property.GloopModel

class GloopContextBinding extends Binding {

    private final Binding parent

    private final GloopModel model

    GloopContextBinding(Binding parent, GloopModel model, Map variables) {
        super(variables ?: [:])
        this.parent = parent
        this.model = model
    }

    @Override
    Object getVariable(String name) {
        if (model?.hasProperty(name)) {
            return model.get(name)
        }
        if (!super.hasVariable(name) && parent?.hasVariable(name)) {
            return parent.getVariable(name)
        }
        super.getVariable(name)
    }

    @Override
    boolean hasVariable(String name) {
        model?.hasProperty(name) || super.hasVariable(name) || parent?.hasVariable(name)
    }
}
