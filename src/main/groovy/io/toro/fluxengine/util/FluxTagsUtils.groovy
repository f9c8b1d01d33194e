/*
 * Normalises and evaluates tag collections: blank tags are dropped and the rest trimmed, while
 * evaluation delegates to FluxEvaluateUtils.
 */
package io.toro.fluxengine.util

import io.toro.gloop.object.property.GloopModel

import java.util.stream.Collectors

import org.apache.commons.lang3.StringUtils

class FluxTagsUtils {
    static Set<String> removeBlanksAndTrimSpaces(Set<String> tags) {
        tags.stream()
            .filter { item ->
                StringUtils.isNotBlank(item)
            }
            .map { item ->
                item.trim()
            }
            .collect(Collectors.toList())
    }

    static Collection<String> evaluate(GloopModel binding, Collection<String> tags) {
        // Each evaluated result is converted to a String.
        FluxEvaluateUtils.evaluate(binding, tags).collect { it.toString() }
    }
}
