/*
 * Stand-in for the Gloop library (see README): a step of a service, written as JSON by marshall.
 */
package io.toro.gloop.service.step

interface Step {
    String marshall()
}
