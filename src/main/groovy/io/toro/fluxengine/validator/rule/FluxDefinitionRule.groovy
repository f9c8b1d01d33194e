/*
 * Pairs a predicate that picks which elements a rule applies to with the check itself.
 */
package io.toro.fluxengine.validator.rule

import io.toro.fluxengine.validator.error.FluxDefinitionError

interface FluxDefinitionRule<T> {
    boolean match(element)
    List<? extends FluxDefinitionError> validate(T t)
}
