/*
 * Tests FluxValidatorImpl with the six rules against small fluxes. Each flux is written as maps,
 * turned into JSON and read as a Flux. Each feature pairs one state shape with the error classes
 * or messages it must yield, and an empty list means the flux is valid. The helper validate
 * appends an 'end' state so every transition has a target. setEvent builds the map action that
 * sets $fluxEvent, which is how a state that runs on picks its transition.
 */
package io.toro.fluxengine.validator

import com.fasterxml.jackson.databind.ObjectMapper

import groovy.json.JsonOutput

import io.toro.fluxengine.model.Flux
import io.toro.fluxengine.model.serde.GloopJacksonModule
import io.toro.fluxengine.validator.error.AutoTransitionInDecisionStateError
import io.toro.fluxengine.validator.error.FluxEventDoesNotMatchTransitionError
import io.toro.fluxengine.validator.error.FluxEventNotMappedError
import io.toro.fluxengine.validator.error.InvalidMappingInTransitionError
import io.toro.fluxengine.validator.error.InvalidWaitExpressionError
import io.toro.fluxengine.validator.error.NoWaitAutoTransitionInMultiTransitionWaitingStateError
import io.toro.fluxengine.validator.error.TransitionlessWaitingStateError
import io.toro.fluxengine.validator.rule.AutoTransitionNonWaitingStateRule
import io.toro.fluxengine.validator.rule.AutoTransitionWaitingStateRule
import io.toro.fluxengine.validator.rule.NonWaitingStateShouldMapFluxEventRule
import io.toro.fluxengine.validator.rule.ValidMappingInTransitionRule
import io.toro.fluxengine.validator.rule.ValidTransitionWaitExpressionRule
import io.toro.fluxengine.validator.rule.WaitingStateShouldHaveTransitionRule

import spock.lang.Shared
import spock.lang.Specification

class FluxValidatorSpec extends Specification {

    @Shared
    ObjectMapper mapper = new ObjectMapper().registerModule(new GloopJacksonModule())

    /**
     * The validator is shared, since each validate call gets the flux it checks as an argument.
     */
    @Shared
    FluxValidator validator = new FluxValidatorImpl([
            new AutoTransitionNonWaitingStateRule(),
            new AutoTransitionWaitingStateRule(),
            new NonWaitingStateShouldMapFluxEventRule(),
            new ValidMappingInTransitionRule(),
            new ValidTransitionWaitExpressionRule(),
            new WaitingStateShouldHaveTransitionRule()
    ])

    /**
     * With evaluate false, the expression is the literal event name the rules compare with the
     * transition events. An evaluated '${x}' gives no error in the table below, so it is not
     * matched against them.
     */
    static Map setEvent(String event, boolean evaluate = false) {
        [type: 'map', lines: [[type: 'set', to: ['$fluxEvent'], expression: event, evaluate: evaluate]]]
    }

    List validate(Map... states) {
        // Adds a last state 'end' with no transitions and names the flux 'f', which every expected
        // message quotes.
        validator.validate(mapper.readValue(JsonOutput.toJson([name: 'f', states: states + [[name: 'end']]]), Flux))
    }

    /**
     * The shipped example must pass all six rules.
     */
    def 'the example flux is valid'() {
        expect:
        validator.validate(mapper.readValue(new File('example/order.flux'), Flux)) == []
    }

    def 'a decision state may not have an auto-transition'() {
        when:
        def errors = validate([name: 's', action: setEvent('a'), transitions: transitions])

        then:
        errors*.class == expected
        // Each message starts with the flux and state names in quotes.
        errors*.message.every { it.startsWith("Flux 'f' declares an auto-transition for state 's'.") }

        where:
        transitions                          | expected
        // A state with an action that has an event transition next to an auto-transition is an
        // error, while an auto-transition alone is accepted.
        [[event: 'a', to: 'end'], [to: 'end']] | [AutoTransitionInDecisionStateError]
        [[to: 'end']]                        | []
    }

    def 'a waiting state with several transitions needs a wait on its auto-transition'() {
        expect:
        validate([name: 's', waiting: true, transitions: transitions])*.class == expected

        where:
        transitions                                                   | expected
        // A waiting state with an event transition and an auto-transition needs a wait on the
        // auto-transition. Only event transitions are also accepted.
        [[event: 'a', to: 'end'], [to: 'end']]                        | [NoWaitAutoTransitionInMultiTransitionWaitingStateError]
        [[event: 'a', to: 'end'], [wait: 'duration:5', to: 'end']]    | []
        [[event: 'a', to: 'end'], [event: 'b', to: 'end']]            | []
    }

    def 'a state that runs on must set a flux event that one of its transitions takes'() {
        when:
        def errors = validate([name: 's', action: action, transitions: [[event: 'ok', to: 'end'], [event: 'no', to: 'end']]])

        then:
        errors*.class == expected

        where:
        action                                                                     | expected
        // An empty map action and an invokeCode without outputs never set $fluxEvent. A literal
        // event that no transition takes is a different error.
        [type: 'map']                                                              | [FluxEventNotMappedError]
        [type: 'invokeCode']                                                       | [FluxEventNotMappedError]
        setEvent('maybe')                                                          | [FluxEventDoesNotMatchTransitionError]
        setEvent('ok')                                                             | []
        setEvent('${x}', true)                                                     | []
        // An invokeCode may set the event through its outputs instead.
        [type: 'invokeCode', outputs: [[type: 'set', to: ['$fluxEvent'], expression: 'no']]] | []
        // A gloovy action gives no error, even though it sets nothing that can be seen.
        [type: 'gloovy']                                                           | []
    }

    def 'the flux event messages name the flux, the state and the event'() {
        expect:
        validate([name: 's', action: setEvent('maybe'), transitions: [[event: 'ok', to: 'end'], [event: 'no', to: 'end']]])*.message ==
                ["Flux 'f' has a state 's' which sets '\$fluxEvent' to 'maybe', there is no transition matching that event."]
        validate([name: 's', transitions: [[to: 'end'], [event: '$exception', to: 'end']]])*.class == [AutoTransitionInDecisionStateError]
    }

    /**
     * A line reads from the source state's output, nested paths included, and writes to the next
     * state's input. $fluxException can be read only on a '$exception' transition.
     */
    def 'a transition maps only to the next state input and from the source output, nested or from the exception'() {
        given:
        def state = [name: 's', action: setEvent(event),
                     output: [[name: 'result', type: 'model', gloopProperties: [[name: 'code', type: 'long']]]],
                     transitions: [[event: event, to: 'next', lines: [[from: from, to: to]]]]]
        // The next state declares the input code, the one valid target in these rows.
        def next = [name: 'next', input: [[name: 'code', type: 'long']]]

        when:
        def errors = validate(state, next)

        then:
        errors*.class == expected

        where:
        event        | from                          | to       | expected
        'go'         | ['result', 'code']            | ['code'] | []
        'go'         | ['result', 'other']           | ['code'] | [InvalidMappingInTransitionError]
        'go'         | ['result']                    | ['nope'] | [InvalidMappingInTransitionError]
        'go'         | ['$fluxException', 'message'] | ['code'] | [InvalidMappingInTransitionError]
        '$exception' | ['$fluxException', 'message'] | ['code'] | []
    }

    def 'a wait expression is a known type and a value'() {
        expect:
        validate([name: 's', waiting: true, transitions: [[wait: wait, to: 'end']]])*.message == expected

        where:
        wait              | expected
        'duration:10'     | []
        'duration:'       | ["Flux 'f' has a state 's' with invalid transition '<auto-transition>' wait expression 'duration:'. Wait expression format is <duration>|<date>:<expression>."]
        'week:1'          | ["Flux 'f' has a state 's' with invalid transition '<auto-transition>' wait expression 'week:1'. Wait expression format is <duration>|<date>:<expression>."]
        'soon'            | ["Flux 'f' has a state 's' with invalid transition '<auto-transition>' wait expression 'soon'. Wait expression format is <duration>|<date>:<expression>."]
    }

    /**
     * One flux breaks five rules at once, and all five errors come back in one list.
     */
    def 'a waiting state needs a transition and errors of several rules all come back'() {
        when:
        def errors = validate([name: 'wait', waiting: true],
                [name: 's', action: [type: 'map'], transitions: [[event: 'a', to: 'end', wait: 'later'], [to: 'end', lines: [[to: ['x']]]]]])

        then:
        errors*.class == [TransitionlessWaitingStateError, AutoTransitionInDecisionStateError, FluxEventNotMappedError,
                          InvalidWaitExpressionError, InvalidMappingInTransitionError]
        errors[0].message == "Flux 'f' has a waiting state with no transitions at state 'wait'. Waiting states must always have at least one transition."
        // The line has no from, so its source prints as null before the arrow and its target path.
        errors[4].message == "Flux 'f' has a state 's' with invalid mapping in transition '<auto-transition>' at line null → x"
    }
}
