/*
 * Stand-in for the Gloop library (see README): the class loader that step scripts are compiled in.
 */
package io.toro.gloop.service.step.invoke.util

class InvokeCodeUtils {

    static final GroovyClassLoader gloopLoader = new GroovyClassLoader(InvokeCodeUtils.classLoader)
}
