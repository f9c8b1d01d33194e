/*
 * Validates a flux definition tree by applying every matching rule to a node and then recursing
 * into its children. A flux's children are its states, a state's children are its transitions, and
 * any other node has none. Errors come back in depth-first order, with each node's own errors
 * ahead of those of its descendants.
 */
package io.toro.fluxengine.validator

import io.toro.fluxengine.model.Flux
import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.validator.error.FluxDefinitionError
import io.toro.fluxengine.validator.rule.FluxDefinitionRule

class FluxValidatorImpl implements FluxValidator {
    List<FluxDefinitionRule> rules

    FluxValidatorImpl(List<FluxDefinitionRule> rules) {
        this.rules = rules
    }

    @Override
    List<FluxDefinitionError> validate(def target) {
        List<FluxDefinitionError> errors = new ArrayList<>(doValidation(target))
        // nested elements (states of a flux, transitions of a state) are validated recursively
        List elements = getElements(target)
        if (elements) {
            synchronized(elements) {
                elements.iterator().forEachRemaining {
                    errors.addAll(validate(it))
                }
            }
        }
        return errors
    }

    private List<FluxDefinitionError> doValidation(def target) {
        // Collects one list per matching rule and flattens them, so rules returning [a] and []
        // give [a]; if no rule matches, the result is an empty list.
        return rules.findAll { it.match(target) }*.validate(target)
                .collectMany { it }
    }

    private List<?> getElements(def target) {
        if (target instanceof Flux) return Collections.synchronizedList(target.states)
        else if (target instanceof FluxState) return Collections.synchronizedList(target.transitions)
        else return Collections.emptyList()
    }

}
