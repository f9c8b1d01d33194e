/*
 * Stand-in for the Gloop library (see README): turns objects of the classes it supports into
 * another class.
 */
package io.toro.gloop.object.converter

interface GloopObjectConverter {
    boolean supports(Class from, Class to)

    def convertTo(def from, Class to)
}
