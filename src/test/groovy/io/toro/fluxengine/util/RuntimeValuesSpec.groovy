/*
 * Tests the helpers that a running flux applies to Gloop values. WaitUtils turns a wait expression
 * into the epoch millisecond to wake at, and FluxEvaluateUtils and FluxTagsUtils evaluate ${}
 * expressions against a model. GloopFactory builds the models that each point of a run sees, and
 * the exception model. GloopUtils puts, merges, converts and flattens Gloop objects. Each feature
 * builds its own models, so the features do not depend on each other.
 */
package io.toro.fluxengine.util

import io.toro.fluxengine.constant.ReservedVariables
import io.toro.fluxengine.debugger.FluxStackTraceElement
import io.toro.fluxengine.model.Flux
import io.toro.fluxengine.model.FluxContext
import io.toro.fluxengine.model.FluxState
import io.toro.gloop.exception.GloopException
import io.toro.gloop.object.property.GloopDate
import io.toro.gloop.object.property.GloopLong
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObjectObject
import io.toro.gloop.object.property.GloopString

import spock.lang.Specification

import java.time.Instant
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class RuntimeValuesSpec extends Specification {

    /**
     * Builds a model from a plain map, then renames it so each model carries the name a test
     * expects.
     */
    static GloopModel model(String name, Map values) {
        GloopUtils.toGloopModel(values).with { it.name = name; it }
    }

    def 'a wait gives the time to wake up'() {
        given:
        def input = new GloopModel('input').with {
            addChild(new GloopLong('delay', 30))
            addChild(new GloopDate('deadline', '2030-05-06T07:08:09Z'))
            it
        }
        // A date wait wakes at the instant itself, so the expected value does not depend on the
        // clock.
        long deadline = Instant.parse('2030-05-06T07:08:09Z').toEpochMilli()

        when:
        long before = System.currentTimeMillis()
        long duration = WaitUtils.computeForWait(input, 'duration:1.5')
        // The value may be an expression over the input: ${delay} reads 30, which gives 30000 ms
        // from now.
        long evaluated = WaitUtils.computeForWait(input, 'duration:${delay}')
        long after = System.currentTimeMillis()

        then:
        duration in (before + 1500)..(after + 1500)
        evaluated in (before + 30000)..(after + 30000)
        WaitUtils.computeForWait(input, 'date:2030-05-06T07:08:09Z') == deadline
        // A date expression may read a GloopDate from the input and gives the same instant as the
        // literal text.
        WaitUtils.computeForWait(input, 'date:${deadline}') == deadline
    }

    def 'a bad wait is an IllegalArgumentException'() {
        when:
        WaitUtils.computeForWait(new GloopModel('input'), wait)

        then:
        IllegalArgumentException e = thrown()
        e.message == message

        where:
        wait                   | message
        'soon'                 | "Invalid expression 'soon' for wait."
        'week:1'               | 'Invalid wait type.'
        'duration:${missing}'  | "Invalid expression '\${missing}' for duration."
        'date:${missing}'      | "Invalid expression '\${missing}' for date."
        'date:tomorrow'        | "Invalid expression 'tomorrow' for date."
    }

    def 'expressions read the model, nested models too, and other entries stay as they are'() {
        given:
        def order = model('input', [order: [id: 'A1', amount: 5]])

        expect:
        FluxEvaluateUtils.evaluate(order, '${order.id}-${order.amount * 2}') == 'A1-10'
        // A list is evaluated entry by entry, and an entry without ${} comes back unchanged.
        FluxEvaluateUtils.evaluate(order, ['plain', '${order.id}']) == ['plain', 'A1']
        FluxEvaluateUtils.evaluate(model('input', [order: [id: 'B2']]), '${order.id}') == 'B2'
        FluxTagsUtils.evaluate(order, ['${order.id}', 'x']) == ['A1', 'x']
        // Blank tags are dropped and the others are trimmed.
        FluxTagsUtils.removeBlanksAndTrimSpaces([' a ', '', '  ', 'b'] as Set) == ['a', 'b'] as Set
    }

    /**
     * The two evaluations overlap: the first pauses inside its expression until the second has
     * run. Each must still read its own x, so calls must not share the model they evaluate
     * against.
     */
    def 'an expression evaluated by two threads at once reads each its own model'() {
        given:
        def firstWaits = new CountDownLatch(1)
        def secondRan = new CountDownLatch(1)
        // Each model holds x and a gate closure that the expression calls before it reads x.
        def input = { long x, Closure gate ->
            new GloopModel('input').with { addChild(new GloopLong('x', x)); addChild(new GloopObjectObject('gate', gate)); it }
        }

        when:
        def first = null
        def thread = Thread.start {
            // The first gate releases the main thread, then waits up to five seconds for the
            // second evaluation to finish.
            first = FluxEvaluateUtils.evaluate(input(1, { firstWaits.countDown(); secondRan.await(5, TimeUnit.SECONDS) }), ['${gate(); x}'])
        }
        // The second evaluation starts only once the first is inside its gate.
        firstWaits.await()
        def second = FluxEvaluateUtils.evaluate(input(2, { secondRan.countDown() }), ['${gate(); x}'])
        thread.join()

        then:
        first == ['1'] && second == ['2']
    }

    /**
     * One two-state flux with input at flux level and at state level, where s also declares
     * $fluxEvent as an output.
     */
    def 'the run models gather what each point of a run sees'() {
        given:
        def flux = new Flux([new FluxState('s'), new FluxState('next')])
        flux.input.addChild(new GloopString('fluxIn'))
        flux.states[0].input.addChild(new GloopString('stateIn'))
        flux.states[0].output.addChild(new GloopString(ReservedVariables.EVENT))
        flux.states[1].input.addChild(new GloopString('nextIn'))
        def context = new FluxContext('f', flux.states)
        // The id, flux name and current state are what the reserved $fluxContextId, $fluxName and
        // $fluxStateName read.
        context.id = 7
        context.currentState = 's'
        context.input = model('input', [fluxIn: 'x'])

        when:
        def content = GloopFactory.buildStateContentModel(context, context.getStateContext('s'))
        def bare = GloopFactory.buildStateContentModel(context, context.getStateContext('next'))

        then:
        content.gloopProperties*.name == ['fluxIn', 'stateIn', '$fluxEvent', '$fluxContextId', '$fluxName', '$fluxStateName']
        content.get('fluxIn') == 'x'
        content.get('$fluxContextId') == 7L && content.get('$fluxName') == 'f' && content.get('$fluxStateName') == 's'
        // next also gets $fluxEvent, although only s declares it as an output.
        bare.gloopProperties*.name == ['fluxIn', 'nextIn', '$fluxEvent', '$fluxContextId', '$fluxName', '$fluxStateName']
        // With no context and no state, only $fluxEvent is left.
        GloopFactory.buildStateContentModel(null, null).gloopProperties*.name == ['$fluxEvent']
        // A transition's input model sees only the run input, and its output model adds the input
        // of the state the run goes to.
        GloopFactory.buildTransitionInputModel(context, context.getStateContext('s')).gloopProperties*.name == ['fluxIn']
        GloopFactory.buildTransitionOutputModel(context, context.getStateContext('next')).gloopProperties*.name == ['fluxIn', 'nextIn']
        // The validation models follow the same layout from the definition alone, without the
        // reserved run names.
        GloopFactory.buildStateValidationModel(flux, flux.states[0]).gloopProperties*.name == ['fluxIn', 'stateIn', '$fluxEvent']
        GloopFactory.buildTransitionInputValidationModel(flux, flux.states[0]).gloopProperties*.name == ['fluxIn', '$fluxEvent']
        GloopFactory.buildTransitionOutputValidationModel(flux, flux.states[1]).gloopProperties*.name == ['fluxIn', 'nextIn']
    }

    def 'the exception model reports the cause of a GloopException and the flux stack trace'() {
        given:
        def cause = new IllegalStateException('boom')
        // The second element is built from a flux and state name only; its transition reads null
        // and its index -1.
        def history = [new FluxStackTraceElement('f', 's', 'go', 0), new FluxStackTraceElement('f', 'next')]

        when:
        def exception = GloopFactory.buildExceptionModel(new GloopException('wrapped', cause), history)
        def plain = GloopFactory.buildExceptionModel(new RuntimeException('plain'), [])

        then:
        exception.name == ReservedVariables.EXCEPTION
        // The GloopException is unwrapped: message, type and className describe its cause, and
        // realException is the cause object itself.
        exception.get('message') == 'boom'
        exception.get('type') == 'IllegalStateException'
        exception.get('className') == 'java.lang.IllegalStateException'
        exception.get('realException').is(cause)
        // Stack indices read back as Long values.
        exception.get('fluxStackTrace').collect { [it.fluxName, it.stateName, it.transition, it.stateIndex] } ==
                [['f', 's', 'go', 0L], ['f', 'next', null, -1L]]
        plain.get('message') == 'plain'
    }

    def 'GloopUtils puts, copies, converts and maps Gloop objects'() {
        given:
        def base = new GloopModel('base').with {
            addChild(new GloopString('a', 'old'))
            addChild(new GloopString('b', 'keep'))
            it
        }

        when:
        GloopUtils.put(base, new GloopLong('a', 1))
        // put replaced 'a', and the new one moves to the end. setExistingValue updates only names
        // the base already has, so b changes and c is not added.
        GloopUtils.setExistingValue(base, model('input', [b: 'new', c: 'ignored']))

        then:
        base.gloopProperties*.name == ['b', 'a']
        base.get('a') == 1L && base.get('b') == 'new'
        GloopUtils.toGloopModel('{"x":{"y":"z"}}').get('x').get('y') == 'z'
        // A model passed to toGloopModel comes back as the same instance, and JSON text that is an
        // array or null gives null.
        GloopUtils.toGloopModel(base).is(base)
        GloopUtils.toGloopModel('[1,2]') == null
        GloopUtils.toGloopModel('null') == null
    }

    /**
     * toMap writes each property as name and type plus nested gloopProperties or a value.
     */
    def 'toMap gives the nested map with values, arrays included'() {
        given:
        def run = model('run', [order: [id: 'A1'], items: [[sku: 'p']]])
        def lines = new GloopModel('lines').with { array = true; value = [model('line', [sku: 'q'])]; it }
        run.addChild(lines)

        // A nested map becomes a model, while a list of maps stays an object value. The array
        // model keeps an empty property list beside its value.
        expect:
        GloopUtils.toMap(run) == [name: 'run', type: 'model', gloopProperties: [
                [name: 'order', type: 'model', gloopProperties: [[name: 'id', type: 'string', value: 'A1']]],
                [name: 'items', type: 'object', value: [[sku: 'p']]],
                [name: 'lines', type: 'model', array: true, gloopProperties: [], value: [[sku: 'q']]]]]
        // With false, values are left out, so 'id' keeps only its name and type.
        GloopUtils.toMap(run, false).gloopProperties[0] == [name: 'order', type: 'model', gloopProperties: [[name: 'id', type: 'string']]]
    }
}
