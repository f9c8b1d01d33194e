/*
 * Stand-in for the Gloop library (see README): a step that runs Gloovy code.
 */
package io.toro.gloop.service.step.gloovy

import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep

class GloovyStep extends AbstractContextEditingStep {

    @Override
    String getType() {
        'gloovy'
    }
}
