/*
 * Declares the contract for checking a flux definition element and returning its errors.
 */
package io.toro.fluxengine.validator

import io.toro.fluxengine.validator.error.FluxDefinitionError

interface FluxValidator {
    List<FluxDefinitionError> validate(element)
}
