/*
 * Stand-in for the Gloop library (see README): a text property.
 */
package io.toro.gloop.object.property

class GloopString extends GloopObject {

    GloopString(String name, Object value = null) {
        super(name, value)
    }

    @Override
    String getType() {
        'string'
    }

    @Override
    protected Object convert(Object value) {
        value?.toString()
    }
}
