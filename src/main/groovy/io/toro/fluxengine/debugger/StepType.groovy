/*
 * How the debugger moves on from a breakpoint.
 */
package io.toro.fluxengine.debugger

enum StepType {
    RESUME
}
