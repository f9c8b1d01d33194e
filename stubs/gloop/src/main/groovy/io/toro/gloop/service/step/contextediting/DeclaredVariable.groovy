/*
 * Stand-in for the Gloop library (see README): variables that a step declares in its context.
 */
package io.toro.gloop.service.step.contextediting

import io.toro.gloop.object.property.GloopObject

class DeclaredVariable {
    List<GloopObject> variables = []
}
