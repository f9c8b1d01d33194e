/*
 * Stand-in for the Gloop library (see README): a step that maps values through its lines.
 */
package io.toro.gloop.service.step.map

import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep
import io.toro.gloop.service.step.mapline.MaplineStep

class MapStep extends AbstractContextEditingStep {
    List<MaplineStep> lines = []

    @Override
    String getType() {
        'map'
    }

    @Override
    MapStep clone() {
        MapStep clone = (MapStep) super.clone()
        clone.lines = new ArrayList<>(lines)
        clone
    }
}
