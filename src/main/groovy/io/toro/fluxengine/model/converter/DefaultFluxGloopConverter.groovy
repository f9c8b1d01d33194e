/*
 * Turns FluxStackTraceElement objects into GloopModel instances for Gloop conversion. supports
 * decides which source and target pairs are handled. convertTo then sends matching sources to the
 * routine that copies their properties.
 */
package io.toro.fluxengine.model.converter

import io.toro.fluxengine.debugger.FluxStackTraceElement
import io.toro.gloop.object.property.GloopModel

class DefaultFluxGloopConverter implements FluxGloopConverter {

    protected List<Class> supportedClasses = [
        FluxStackTraceElement
    ]

    @Override
    boolean supports(Class from, Class to) {
        // The target must be GloopModel or one of its supertypes. For example,
        // supports(FluxStackTraceElement, Object) is true, but a String target is false.
        if (to.isAssignableFrom(GloopModel)) {
            for (Class supportedClass : supportedClasses) {
                if (supportedClass.isAssignableFrom(from)) {
                    return true
                }
            }
        }
        return false
    }

    @Override
    def convertTo(def from, Class to) {
        if (from instanceof FluxStackTraceElement) {
            return convertFluxStackTraceElement(from)
        }
        return null
    }

    protected GloopModel convertFluxStackTraceElement(FluxStackTraceElement stackTraceElement) {
        GloopModel model = new GloopModel("fluxStackTraceElement", true)
        stackTraceElement.properties.each { k, v ->
            try {
                // Groovy's properties map includes the object's class, which is not data for the
                // model, so that key is skipped.
                if (k != "class") {
                    model.put("" + k, v)
                }
            } catch (MissingPropertyException e) {
                /* Groovy MetaClass missing property ignored */
            }

        }
        // Extra properties are disallowed only after every put above has run.
        model.setAllowExtraProperties(false)
        return model
    }
}
