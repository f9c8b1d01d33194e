/*
 * Reads a .flux file, validates it with the six rules and prints it back as JSON.
 * Run from the project's root: mvn -q compile exec:java
 */
import com.fasterxml.jackson.databind.ObjectMapper

import io.toro.fluxengine.model.Flux
import io.toro.fluxengine.model.serde.GloopJacksonModule
import io.toro.fluxengine.model.serde.InputOutputInvokeStepModule
import io.toro.fluxengine.validator.FluxValidatorImpl
import io.toro.fluxengine.validator.rule.AutoTransitionNonWaitingStateRule
import io.toro.fluxengine.validator.rule.AutoTransitionWaitingStateRule
import io.toro.fluxengine.validator.rule.NonWaitingStateShouldMapFluxEventRule
import io.toro.fluxengine.validator.rule.ValidMappingInTransitionRule
import io.toro.fluxengine.validator.rule.ValidTransitionWaitExpressionRule
import io.toro.fluxengine.validator.rule.WaitingStateShouldHaveTransitionRule

// Registers both serde modules on one mapper, so the file is read and later written back through
// the same setup. FluxDefinitionSpec reads example/order.flux with this same pair of modules.
ObjectMapper mapper = new ObjectMapper()
        .registerModule(new GloopJacksonModule())
        .registerModule(new InputOutputInvokeStepModule())

// The path of the .flux file comes from the first command-line argument, so the script needs one.
Flux flux = mapper.readValue(new File(args[0]), Flux)
// The summary is printed before validation, so a file that parses is reported even when it breaks
// rules.
println "Read flux '${flux.name}' starting at '${flux.startState}' with ${flux.states.size()} states."

// Each of the six rules checks the whole flux. FluxValidatorSpec shows that errors from several
// rules come back together in one list.
def validator = new FluxValidatorImpl([
        new AutoTransitionNonWaitingStateRule(),
        new AutoTransitionWaitingStateRule(),
        new NonWaitingStateShouldMapFluxEventRule(),
        new ValidMappingInTransitionRule(),
        new ValidTransitionWaitExpressionRule(),
        new WaitingStateShouldHaveTransitionRule()
])
def errors = validator.validate(flux)
// In Groovy truth an empty list is false, so the else branch runs when no rule reported anything.
if (errors) {
    errors.each { println "Error: ${it.message}" }
} else {
    println 'No errors.'
}

// The flux is written back whether or not errors were found, pretty-printed by the mapper that
// read it.
println mapper.writerWithDefaultPrettyPrinter().writeValueAsString(flux)
