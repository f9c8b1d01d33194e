/*
 * Where a debugged flux run stands.
 */
package io.toro.fluxengine.debugger

enum DebugStatus {
    RESUMED
}
