/*
 * Stand-in for the Gloop library (see README): a named property holding one value, or a list of
 * values when it is an array. It writes its definition through GloopJsonMarshaller and its value
 * as plain JSON data.
 */
package io.toro.gloop.object.property

import groovy.json.JsonGenerator
import groovy.json.JsonOutput

import io.toro.gloop.util.GloopJsonMarshaller

abstract class GloopObject implements Cloneable {
    String name
    protected Object value
    boolean array

    GloopObject(String name) {
        this.name = name
    }

    GloopObject(String name, Object value) {
        this(name)
        setValue(value)
    }

    /**
     * The type name written in the definition JSON.
     */
    abstract String getType()

    /**
     * Turns one given value into the kind of value this property holds.
     */
    protected Object convert(Object value) {
        value
    }

    Object getValue() {
        value
    }

    void setValue(Object value) {
        this.value = array && value instanceof Collection ? value.collect { convert(it) } : convert(value)
    }

    /**
     * The value as plain JSON data: maps, lists, strings, numbers and dates.
     */
    protected Object toData() {
        value
    }

    String marshall() {
        JsonOutput.toJson(GloopJsonMarshaller.marshall(this))
    }

    String asJson(boolean prettyPrint, boolean includeNulls) {
        JsonGenerator.Options options = new JsonGenerator.Options()
        if (!includeNulls) {
            options.excludeNulls()
        }
        String json = options.build().toJson(toData())
        prettyPrint ? JsonOutput.prettyPrint(json) : json
    }

    @Override
    GloopObject clone() {
        GloopObject clone = (GloopObject) super.clone()
        if (value instanceof Collection) {
            clone.value = new ArrayList(value)
        }
        clone
    }

    @Override
    String toString() {
        "$name:$type=${toData()}"
    }
}
