/*
 * Stand-in for the Gloop library (see README): a step that invokes a Gloop service.
 */
package io.toro.gloop.service.step.invoke

class InvokeGloopStep extends InvokeStep {

    @Override
    String getType() {
        'invokeGloop'
    }
}
