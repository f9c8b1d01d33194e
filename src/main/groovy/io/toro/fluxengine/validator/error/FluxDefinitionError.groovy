/*
 * Root of the validation error hierarchy. It holds the flux and the object at fault, both
 * required. Subclasses supply only the message text, which toString also returns.
 */
package io.toro.fluxengine.validator.error

import com.google.common.base.Preconditions

import groovy.transform.EqualsAndHashCode

import io.toro.fluxengine.model.Flux

@EqualsAndHashCode(allProperties = true, includeFields = true)
abstract class FluxDefinitionError {
    final Flux flux
    final Object offender

    FluxDefinitionError(Flux flux, Object offender) {
        // checkNotNull throws NullPointerException with the given text, so no error object can
        // exist without a flux and an offender.
        this.flux = Preconditions.checkNotNull(flux, 'null flux')
        this.offender = Preconditions.checkNotNull(offender, 'null offender')
    }

    abstract String getMessage()

    @Override
    String toString() {
        getMessage()
    }
}
