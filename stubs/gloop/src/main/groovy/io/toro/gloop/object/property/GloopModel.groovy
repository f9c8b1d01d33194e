/*
 * Stand-in for the Gloop library (see README): a property made of ordered child properties, or,
 * as an array, a list of such models. A model that refers to another model takes that model's
 * children as its own. Reading an unknown property of a model in Groovy (`model.child`) goes
 * through get, which gives the child's value; `get(name + '$Gloop')` gives the child itself.
 */
package io.toro.gloop.object.property

import groovy.json.JsonException
import groovy.json.JsonSlurper

import io.toro.gloop.object.GloopObjectUtils

class GloopModel extends GloopObject {

    private static final String GLOOP_SUFFIX = '$Gloop'

    private List<GloopObject> children = []

    boolean allowExtraProperties

    String reference

    GloopModel referenceModel

    GloopModel(String name, boolean allowExtraProperties = false) {
        super(name)
        this.allowExtraProperties = allowExtraProperties
    }

    /**
     * Reads data JSON: an object gives a model of its entries, anything else a plain property, and
     * text that is not JSON gives null.
     */
    static GloopObject fromJson(String json) {
        try {
            return GloopObjectUtils.fromValue('model', new JsonSlurper().parseText(json))
        } catch (JsonException ignored) {
            return null
        }
    }

    @Override
    String getType() {
        'model'
    }

    List<GloopObject> getGloopProperties() {
        referenceModel != null ? referenceModel.getGloopProperties() : children
    }

    void addChild(GloopObject child) {
        getGloopProperties() << child
    }

    void addChildren(Collection<? extends GloopObject> children) {
        getGloopProperties().addAll(children)
    }

    void removeChild(GloopObject child) {
        getGloopProperties().remove(child)
    }

    void remove(String name) {
        getGloopProperties().removeAll { it.name == name }
    }

    boolean hasProperty(String name) {
        getGloopProperties().any { it.name == name }
    }

    Object get(String key) {
        if (key.endsWith(GLOOP_SUFFIX)) {
            String name = key.substring(0, key.length() - GLOOP_SUFFIX.length())
            return getGloopProperties().find { it.name == name }
        }
        getGloopProperties().find { it.name == key }?.getValue()
    }

    /**
     * Sets the named child's value; an unknown name adds a child when extra properties are allowed.
     */
    void put(String name, Object value) {
        GloopObject child = (GloopObject) get(name + GLOOP_SUFFIX)
        if (child != null) {
            child.setValue(value)
        } else if (allowExtraProperties) {
            addChild(GloopObjectUtils.fromValue(name, value))
        } else {
            throw new MissingPropertyException(name, GloopModel)
        }
    }

    /**
     * A single model is its own value; an array model holds a list of models.
     */
    @Override
    Object getValue() {
        array ? this.@value : this
    }

    /**
     * An array takes a list of models, or of maps that become models; a single model takes copies
     * of the given model's children.
     */
    @Override
    void setValue(Object value) {
        if (array) {
            this.@value = value?.collect { it instanceof Map ? GloopObjectUtils.fromValue(name, it) : it }
        } else if (value instanceof GloopModel && !value.is(this)) {
            getGloopProperties().clear()
            addChildren(value.getGloopProperties()*.clone())
        }
    }

    @Override
    protected Object toData() {
        if (array) {
            return this.@value?.collect { it instanceof GloopObject ? it.toData() : it }
        }
        getGloopProperties().collectEntries { [(it.name): it.toData()] }
    }

    @Override
    GloopModel clone() {
        GloopModel clone = (GloopModel) super.clone()
        clone.children = children*.clone()
        clone.referenceModel = referenceModel?.clone()
        if (array) {
            clone.@value = this.@value?.collect { it instanceof GloopObject ? it.clone() : it }
        }
        clone
    }
}
