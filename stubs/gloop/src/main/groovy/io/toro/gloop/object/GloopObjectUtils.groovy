/*
 * Stand-in for the Gloop library (see README): builds Gloop objects from JSON and maps. A map with
 * a `name` and a known `type` is a marshalled property (its definition, with `gloopProperties` for
 * a model and `value` when it carries one); any other map is plain data and becomes a model of its
 * entries.
 */
package io.toro.gloop.object

import groovy.json.JsonSlurper

import io.toro.gloop.object.property.GloopDate
import io.toro.gloop.object.property.GloopLong
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.object.property.GloopObjectObject
import io.toro.gloop.object.property.GloopString

class GloopObjectUtils {

    private static final Map<String, Class<? extends GloopObject>> TYPES = [
            string: GloopString, long: GloopLong, date: GloopDate, model: GloopModel, object: GloopObjectObject
    ]

    /**
     * Gives a GloopObject for a JSON object, or a list of them for a JSON array.
     */
    static Object from(String json) {
        Object parsed = new JsonSlurper().parseText(json)
        parsed instanceof List ? parsed.collect { from(it as Map) } : from(parsed as Map)
    }

    static GloopObject from(Map map) {
        buildGloopObjectFromMap(map)
    }

    static GloopObject buildGloopObjectFromMap(Map map) {
        Class<? extends GloopObject> type = TYPES[map.type]
        if (!type || !(map.name instanceof String)) {
            return fromValue('model', map)
        }
        GloopObject object = type.newInstance(map.name)
        object.array = map.array as boolean
        if (object instanceof GloopModel) {
            object.reference = map.reference
            map.gloopProperties.each { object.addChild(buildGloopObjectFromMap(it as Map)) }
        }
        if (map.containsKey('value')) {
            object.setValue(map.value)
        }
        object
    }

    /**
     * Gives the property that holds a plain value: a map becomes a model of its entries.
     */
    static GloopObject fromValue(String name, Object value) {
        if (value instanceof Map) {
            GloopModel model = new GloopModel(name, true)
            value.each { key, entry -> model.addChild(fromValue(key as String, entry)) }
            return model
        }
        if (value instanceof CharSequence) {
            return new GloopString(name, value)
        }
        if (value instanceof Integer || value instanceof Long) {
            return new GloopLong(name, value)
        }
        if (value instanceof Date) {
            return new GloopDate(name, value)
        }
        new GloopObjectObject(name, value)
    }
}
