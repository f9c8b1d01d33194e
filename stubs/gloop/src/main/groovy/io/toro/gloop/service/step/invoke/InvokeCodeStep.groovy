/*
 * Stand-in for the Gloop library (see README): a step that invokes code.
 */
package io.toro.gloop.service.step.invoke

class InvokeCodeStep extends InvokeStep {

    @Override
    String getType() {
        'invokeCode'
    }
}
