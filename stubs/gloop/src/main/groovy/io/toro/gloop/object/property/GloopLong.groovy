/*
 * Stand-in for the Gloop library (see README): a whole-number property holding a Long.
 */
package io.toro.gloop.object.property

class GloopLong extends GloopObject {

    GloopLong(String name, Object value = null) {
        super(name, value)
    }

    @Override
    String getType() {
        'long'
    }

    @Override
    protected Object convert(Object value) {
        value == null ? null : value instanceof Number ? value.longValue() : Long.valueOf(value.toString())
    }
}
