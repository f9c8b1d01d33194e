/*
 * Helpers that move data in and out of Gloop objects: they replace a child property by name, copy
 * values from one object onto another, turn JSON strings, maps or models into a GloopModel, and
 * marshal an object into a nested map. Every child lookup adds "$Gloop" to the property name
 * before calling get on the model. toMap is the involved part: it starts from the marshaller's
 * map, then recurses into each child of a model so every child entry carries its value, and
 * finally attaches the object's own value.
 */
package io.toro.fluxengine.util

import com.fasterxml.jackson.databind.ObjectMapper

import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.util.GloopJsonMarshaller

/**
 * Utilities for handling Gloop related operations
 */
class GloopUtils {

    /**
     * Shared across all calls; toMap uses it only to parse array elements' JSON back into maps.
     */
    private final static ObjectMapper mapper = new ObjectMapper()

    /**
     * Puts given property inside given gloop model.
     * If gloop model has same named property, this property overrides existing one
     *
     * @param model Gloop model to place given property
     * @param property GloopObject property to put
     */
    static void put(GloopModel model, GloopObject property) {
        // Removing any existing child with the same name before adding keeps the model from
        // holding two children of that name.
        GloopObject _property = model.get(property.getName() + "\$Gloop")
        if (_property) {
            model.removeChild(_property)
        }
        model.addChild(property)
    }

    /**
     * Sets gloop value of given input gloop object to the base gloop object
     * If base is a GloopModel, resolves for similarly named properties under
     * input model. If similar property has not been found, keeps base gloop
     * property unchanged.
     *
     * @param base Gloop model to set value
     * @param input Gloop model that has values
     */
    static void setExistingValue(GloopObject base, GloopObject input) {
        if (base instanceof GloopModel) {
            // Only properties already on base are touched; input properties with no match on base
            // are ignored.
            base.getGloopProperties().each {
                GloopObject _property = input.get(it.getName() + "\$Gloop")
                if (_property != null) {
                    it.setValue(_property.getValue())
                }
            }
        } else {
            // A non-model base takes input's value directly, including a null value.
            base.setValue(input.getValue())
        }
    }

    /**
     * Converts object to GloopModel if possible, or null if not
     *
     * @param obj Object to convert to GloopModel
     * @return converted GloopModel or null
     */
    static GloopModel toGloopModel(Object obj) {
        // Groovy truth rejects the empty string, and the literal text "null" is rejected too; JSON
        // that parses to something other than a model falls through and returns null.
        if (obj instanceof String && obj && obj != "null") {
            GloopObject gloopObject = GloopModel.fromJson(obj)
            if(gloopObject instanceof GloopModel){
                return gloopObject
            }
        } else if (obj instanceof GloopModel) {
            return obj
        } else if (obj instanceof Map) {
            return GloopObjectUtils.buildGloopObjectFromMap(obj)
        }
        return null
    }

    /**
     * Converts gloop object to a representing map
     *
     * @param gloopObject Object to convert to map
     * @return converted map
     */
    static Map toMap(GloopObject gloopObject,
            boolean includeValue = true,
            Map gloopProperties = null) {
        // A non-empty map passed in is reused; a null or empty one means the object is marshalled
        // afresh.
        Map marshalled = gloopProperties ? gloopProperties :
                GloopJsonMarshaller.marshall(gloopObject)

        // Without values, the marshalled shape is returned as is and children are not expanded.
        if (!includeValue) {
            return marshalled
        }

        if (gloopObject instanceof GloopModel) {
            GloopModel model = gloopObject

            List marshalledGloopProperties =
                marshalled.get("gloopProperties") as List

            if (marshalledGloopProperties) {
                marshalledGloopProperties.each {
                    Object property = model.get(it.get('name') + "\$Gloop")
                    if (property != null && property instanceof GloopObject) {
                        // Clearing first makes the entry empty, so the recursive call marshals the
                        // child afresh; its result is then copied into the same list entry.
                        it.clear()
                        it.putAll(toMap(property, includeValue, it))
                    }
                }
            } else {
                // When the marshaller gave no child entries, they are built from the model's own
                // properties.
                marshalledGloopProperties = model.getGloopProperties().collect {
                    toMap(it, includeValue)
                }
                marshalled.put("gloopProperties", marshalledGloopProperties)
            }

        }

        Object value = gloopObject.getValue()

        if (value != null) {
            // GloopObject elements are turned into JSON and parsed back into plain maps; other
            // elements are kept as they are.
            if (gloopObject.isArray() && value instanceof Collection) {
                marshalled.put("value", value.collect {
                    it instanceof GloopObject ? mapper.readValue(
                        it.asJson(false, false), Map) : it
                })
            } else if (!(value instanceof GloopModel)) {
                marshalled.put("value", value)
            }
        }

        return marshalled
    }
}
