/*
 * Stand-in for the Gloop library (see README): a property holding any object as it is.
 */
package io.toro.gloop.object.property

class GloopObjectObject extends GloopObject {

    GloopObjectObject(String name, Object value = null) {
        super(name, value)
    }

    @Override
    String getType() {
        'object'
    }
}
