/*
 * Stand-in for the Gloop library (see README): a script binding whose variables are the
 * properties of a model.
 */
package io.toro.gloop.context

import io.toro.gloop.object.property.GloopModel

class GloopContextBinding extends Binding {

    private final GloopModel model

    GloopContextBinding(Binding parent, GloopModel model, Map variables) {
        super(variables ?: [:])
        this.model = model
    }

    @Override
    Object getVariable(String name) {
        if (model?.hasProperty(name)) {
            return model.get(name)
        }
        super.getVariable(name)
    }
}
