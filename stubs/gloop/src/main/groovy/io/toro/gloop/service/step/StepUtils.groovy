/*
 * Stand-in for the Gloop library (see README): the compiler settings for scripts that steps run.
 */
package io.toro.gloop.service.step

import org.codehaus.groovy.control.CompilerConfiguration

class StepUtils {

    static CompilerConfiguration compilerConfiguration() {
        new CompilerConfiguration()
    }
}
