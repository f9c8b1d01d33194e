/*
 * Stand-in for the Gloop library (see README): a line that sets the `to` path to its expression,
 * taken literally or, when evaluate is set, evaluated.
 */
package io.toro.gloop.service.step.set

import io.toro.gloop.service.step.mapline.MaplineStep

class SetStep extends MaplineStep {
    String expression
    boolean evaluate

    @Override
    String getType() {
        'set'
    }
}
