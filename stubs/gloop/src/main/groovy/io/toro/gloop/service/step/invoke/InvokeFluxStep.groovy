/*
 * Stand-in for the Gloop library (see README): a step that invokes the flux of a namespace.
 */
package io.toro.gloop.service.step.invoke

class InvokeFluxStep extends InvokeStep {
    String namespace

    InvokeFluxStep(String namespace) {
        this.namespace = namespace
    }

    @Override
    String getType() {
        'invokeFlux'
    }
}
