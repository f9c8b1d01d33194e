/*
 * Stand-in for the Gloop library (see README): a line that copies the value at the `from` path to
 * the `to` path. Lines are read by their `type`: `set` gives a SetStep, none or `mapline` a
 * MaplineStep.
 */
package io.toro.gloop.service.step.mapline

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

import io.toro.gloop.service.step.AbstractGloopStep
import io.toro.gloop.service.step.set.SetStep

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = 'type', defaultImpl = MaplineStep)
@JsonSubTypes([
        @JsonSubTypes.Type(value = MaplineStep, name = 'mapline'),
        @JsonSubTypes.Type(value = SetStep, name = 'set')
])
class MaplineStep extends AbstractGloopStep {
    String[] from
    String[] to

    @Override
    String getType() {
        'mapline'
    }
}
