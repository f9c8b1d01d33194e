/*
 * Evaluates strings against a GloopModel: entries written as ${...} are compiled as Groovy GString
 * scripts and run, and all other entries pass through unchanged. Parsed scripts are cached by
 * their source text in a shared 200-entry LRU cache. The single-expression overload wraps the
 * collection form and returns its first result.
 */
package io.toro.fluxengine.util

import groovy.transform.CompileStatic

import io.toro.gloop.context.GloopContextBinding
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.service.step.StepUtils
import io.toro.gloop.service.step.invoke.util.InvokeCodeUtils
import io.toro.gloop.util.LRUCache

import java.lang.ref.WeakReference

import org.codehaus.groovy.runtime.InvokerHelper

@CompileStatic
class FluxEvaluateUtils {
    /**
     * Entries hold weak references, so the garbage collector may clear a cached script; a cleared
     * entry reads as null and the expression is parsed again.
     */
    static private final LRUCache<String, WeakReference<Script>> scriptsCache = new LRUCache(200)

    static def evaluate(GloopModel binding, String expression) {
        return evaluate(binding, [expression]).iterator().next()
    }

    // Only entries written as ${...} are run as GString scripts; other entries are returned as they are.
    static Collection<Object> evaluate(GloopModel binding, Collection<String> expressions) {
        Binding bindingObject = null
        return expressions.collect {
            // Only the test uses the trimmed text; "  ${a}" qualifies, but its script source keeps
            // the spaces, so the result keeps them too.
            if (it.trim().with { startsWith('${') && endsWith('}') }) {
                String expression = "\"${it}\""
                Script script = scriptsCache.get(expression)?.get()

                if (!script) {
                    GroovyShell sh = new GroovyShell(InvokeCodeUtils.gloopLoader, StepUtils.compilerConfiguration())
                    script = sh.parse(expression)
                    scriptsCache.put(expression, new WeakReference<>(script))
                }

                // Built lazily, so a call with no ${...} entries creates no binding, and every
                // script in one call shares the same binding.
                if (!bindingObject) {
                    bindingObject = new GloopContextBinding(null, binding, null)
                }

                // A new instance of the cached script's class runs, so threads never share a binding.
                return InvokerHelper.createScript(script.getClass(), bindingObject).run().with { return it instanceof GString ? it.toString() : it }
            } else {
                return it
            }
        }
    }
}
