/*
 * Stand-in for the Gloop library (see README): turns Gloop objects and steps into the maps that
 * their JSON is written from, through the closure registered for the object's class or, failing
 * that, for its nearest superclass. A property gives its name, type, array flag, reference and,
 * for a model, its `gloopProperties`; a step gives its type, key, comments, `enabled` when false,
 * and its own fields, leaving out empty ones.
 */
package io.toro.gloop.util

import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.service.step.AbstractGloopStep
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep
import io.toro.gloop.service.step.contextediting.DeclaredVariable
import io.toro.gloop.service.step.invoke.InvokeFluxStep
import io.toro.gloop.service.step.invoke.InvokeStep
import io.toro.gloop.service.step.map.MapStep
import io.toro.gloop.service.step.mapline.MaplineStep
import io.toro.gloop.service.step.set.SetStep

import java.util.concurrent.ConcurrentHashMap

class GloopJsonMarshaller {

    private static Map<Class, Closure> marshallers = new ConcurrentHashMap<>()

    static {
        registerObjectMarshaller(GloopObject) { GloopObject property ->
            Map map = [name: property.name, type: property.type]
            if (property.array) {
                map.array = true
            }
            if (property instanceof GloopModel) {
                if (property.reference) {
                    map.reference = property.reference
                }
                map.gloopProperties = property.gloopProperties.collect { marshall(it) }
            }
            map
        }
        registerObjectMarshaller(DeclaredVariable) { DeclaredVariable declared ->
            [variables: declared.variables.collect { marshall(it) }]
        }
        registerObjectMarshaller(AbstractGloopStep) { AbstractGloopStep step -> marshallStep(step, [:]) }
        registerObjectMarshaller(MapStep) { MapStep step ->
            marshallStep(step, [lines: step.lines.collect { marshall(it) }])
        }
        registerObjectMarshaller(InvokeStep) { InvokeStep step ->
            marshallStep(step, [
                    namespace: step instanceof InvokeFluxStep ? step.namespace : null,
                    outputs  : step.outputs.collect { marshall(it) }
            ])
        }
        registerObjectMarshaller(MaplineStep) { MaplineStep line -> marshallStep(line, [from: line.from, to: line.to]) }
        registerObjectMarshaller(SetStep) { SetStep line ->
            marshallStep(line, [to: line.to, expression: line.expression, evaluate: line.evaluate ?: null])
        }
    }

    static void registerObjectMarshaller(Class type, Closure marshaller) {
        marshallers.put(type, marshaller)
    }

    static Map marshall(Object obj) {
        for (Class type = obj.getClass(); type != null; type = type.superclass) {
            Closure marshaller = marshallers.get(type)
            if (marshaller) {
                return marshaller.call(obj) as Map
            }
        }
        throw new IllegalArgumentException("No marshaller for ${obj.getClass().name}")
    }

    private static Map marshallStep(AbstractGloopStep step, Map fields) {
        Map map = [type: step.type, key: step.key, enabled: step.enabled ? null : false, comments: step.comments]
        if (step instanceof AbstractContextEditingStep) {
            map.declare = step.declare().collect { marshall(it) }
            map.unload = step.unload()
        }
        (map + fields).findAll { it.value != null && it.value != [] }
    }
}
