/*
 * Tests how a flux run is kept and passed around. A FluxContext is persisted through JPA into an
 * in-memory H2 database and loaded back with its status, models, tags, attributes, state contexts
 * and history. The same run also goes through the runtime JSON mapper and the JPA converters.
 * Further features cover request and event input given as an object or as JSON text, and the debug
 * context that gathers what a state sees. The run() helper builds a new, fully filled run on each
 * call, so a feature that changes one run leaves the others untouched.
 */
package io.toro.fluxengine.model

import io.toro.fluxengine.constant.FluxStatus
import io.toro.fluxengine.debugger.FluxDebugContext
import io.toro.fluxengine.debugger.FluxStackTraceElement
import io.toro.fluxengine.model.converter.ExecutionHistoryConverter
import io.toro.fluxengine.model.converter.FluxStatusConverter
import io.toro.fluxengine.model.converter.LobGloopModelConverter
import io.toro.fluxengine.model.converter.StateContextConverter
import io.toro.fluxengine.model.event.FluxEvent
import io.toro.fluxengine.model.event.FluxEventSummary
import io.toro.fluxengine.model.event.PostEventState
import io.toro.fluxengine.model.serde.FluxRuntimeMapper
import io.toro.fluxengine.util.GloopUtils
import io.toro.gloop.object.property.GloopDate
import io.toro.gloop.object.property.GloopString

import spock.lang.Shared
import spock.lang.Specification

import javax.persistence.EntityManagerFactory
import javax.persistence.Persistence

class FluxRunSpec extends Specification {

    /**
     * The 'fluxengine' unit points at a named in-memory H2 database that DB_CLOSE_DELAY=-1 keeps
     * open between connections. NON_KEYWORDS=VALUE lets VALUE be used as an identifier, and the
     * schema is created for the factory and dropped with it.
     */
    @Shared
    EntityManagerFactory entityManagerFactory = Persistence.createEntityManagerFactory('fluxengine', [
            'javax.persistence.jdbc.url': 'jdbc:h2:mem:flux;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE',
            'hibernate.hbm2ddl.auto'    : 'create-drop'
    ])

    /**
     * The run has two states: check has the events ok and no, and ship declares a carrier input.
     * The run waits at ship with input, output, tags, attributes and one history entry.
     */
    FluxContext run() {
        def flux = new Flux([new FluxState('check'), new FluxState('ship')])
        flux.states[0].transitions = [new FluxStateTransition('ok', null, 'ship'), new FluxStateTransition('no', null, 'check')]
        flux.states[1].input.addChild(new GloopString('carrier'))
        // The context is created from the states, which gives it one state context per state. The
        // later asserts on stateContexts and transitionContexts rest on this.
        def context = new FluxContext('order', flux.states)
        context.status = FluxStatus.WAITING
        context.currentState = 'ship'
        context.input = GloopUtils.toGloopModel([orderId: 'A1', amount: 5, address: [city: 'Cebu']])
        // A GloopDate is added so the features see how dates are stored. It comes back written
        // with a +0000 offset.
        context.input.addChild(new GloopDate('at', '2030-01-02T03:04:05Z'))
        context.output.addChild(new GloopString('tracking', 'T9'))
        // The state context copies ship's declared carrier input, so a value can be put into it.
        context.getStateContext('ship').input.put('carrier', 'post')
        context.tags = ['shop', 'web', 'eu'] as Set
        context.attributes = [channel: 'web', region: 'eu']
        // executionHistory works as a stack: push adds an entry and peek reads the newest.
        context.executionHistory.push(new FluxStackTraceElement('order', 'check', 'ok', 0))
        context
    }

    def 'a run is saved and loaded back with all its records'() {
        given:
        def context = run()
        def entityManager = entityManagerFactory.createEntityManager()
        entityManager.transaction.begin()
        entityManager.persist(context)
        entityManager.transaction.commit()
        entityManager.close()

        when:
        def loaded = entityManagerFactory.createEntityManager().find(FluxContext, context.id)

        then:
        loaded.fluxName == 'order' && loaded.currentState == 'ship'
        loaded.status == FluxStatus.WAITING
        // The key order is kept, and the date set with Z is written back with a +0000 offset.
        loaded.input.asJson(false, false) == '{"orderId":"A1","amount":5,"address":{"city":"Cebu"},"at":"2030-01-02T03:04:05+0000"}'
        loaded.output.get('tracking') == 'T9'
        loaded.tags == ['shop', 'web', 'eu'] as Set
        // attributes is copied into a plain map first, so the comparison does not depend on the
        // map type that loading returns.
        [:] + loaded.attributes == [channel: 'web', region: 'eu']
        loaded.stateContexts*.name == ['check', 'ship']
        loaded.stateContexts.every { it.fluxContext.is(loaded) }
        // Transition contexts keep the order of the state's transitions.
        loaded.getStateContext('check').transitionContexts*.event == ['ok', 'no']
        loaded.getStateContext('ship').input.get('carrier') == 'post'
        loaded.executionHistory as List == [new FluxStackTraceElement('order', 'check', 'ok', 0)]
    }

    def 'a run without a status is saved and loaded back without one'() {
        given:
        def context = new FluxContext('bare')
        def entityManager = entityManagerFactory.createEntityManager()
        entityManager.transaction.begin()
        entityManager.persist(context)
        entityManager.transaction.commit()

        expect:
        entityManagerFactory.createEntityManager().find(FluxContext, context.id).status == null
    }

    /**
     * One runtime mapper writes the whole run and reads it into a new FluxContext.
     * StateContextConverter is then tried alone on the state contexts.
     */
    def 'the runtime mapper writes a run and its state contexts to JSON and reads them back'() {
        given:
        def mapper = FluxRuntimeMapper.instance
        def converter = new StateContextConverter()

        when:
        def copy = mapper.readValue(mapper.writeValueAsString(run()), FluxContext)
        def states = converter.convertToEntityAttribute(converter.convertToDatabaseColumn(run().stateContexts))

        then:
        copy.input.asJson(false, false) == run().input.asJson(false, false)
        // The '$Gloop' suffix on get returns the property object instead of its value, which shows
        // the date kept its type.
        copy.input.get('at$Gloop') instanceof GloopDate
        // ship has no transitions, so its list of events is empty.
        copy.stateContexts*.transitionContexts*.event == [['ok', 'no'], []]
        copy.getStateContext('ship').input.get('carrier') == 'post'
        copy.executionHistory.peek().transition == 'ok'
        states*.name == ['check', 'ship']
        states[1].input.get('carrier') == 'post'
    }

    def 'the converters keep status and history and give an empty model for what cannot be read'() {
        given:
        def lob = new LobGloopModelConverter()
        def status = new FluxStatusConverter()
        def history = new ExecutionHistoryConverter()
        def trace = new ArrayDeque([new FluxStackTraceElement('f', 's', 'go', 1)])

        expect:
        FluxStatus.values().every { status.convertToEntityAttribute(status.convertToDatabaseColumn(it)) == it }
        history.convertToEntityAttribute(history.convertToDatabaseColumn(trace)) as List == trace as List
        // Bytes that are not JSON give an empty model instead of an error.
        lob.convertToEntityAttribute('not json'.bytes).gloopProperties.empty
        // A stored string named 'text' comes back as a model named 'model'.
        lob.convertToEntityAttribute(FluxRuntimeMapper.instance.writeValueAsBytes(new GloopString('text', 'x'))).name == 'model'
    }

    def 'requests take their input as an object or as JSON text'() {
        given:
        def mapper = FluxRuntimeMapper.instance

        expect:
        FluxExecutionRequest.builder('order').input([amount: 5]).tags('a', 'a', 'b').breakpoints('s').build().with {
            fluxName == 'order' && inputAsGloopModel.get('amount') == 5L && tags == ['a', 'b'] as Set && breakpoints == ['s']
        }
        mapper.readValue('{"fluxName":"order","input":{"amount":5}}', FluxExecutionRequest).inputAsGloopModel.get('amount') == 5L
        // Input given as JSON text inside a string is parsed the same as an object.
        mapper.readValue('{"fluxName":"order","input":"{\\"amount\\":5}"}', FluxExecutionRequest).inputAsGloopModel.get('amount') == 5L
        // A number as input gives a model named 'input' instead of an error. A string that is not
        // JSON does the same on the next line.
        mapper.readValue('{"fluxName":"order","input":7}', FluxExecutionRequest).inputAsGloopModel.name == 'input'
        new FluxExecutionRequest('order').with { input = 'x'; inputAsGloopModel.name == 'input' }
    }

    def 'events carry their input as JSON text and summaries keep copies'() {
        given:
        def mapper = FluxRuntimeMapper.instance
        def transitions = [new PostEventState(1, 'ship')]

        when:
        def event = mapper.readValue('{"event":"paid","tags":["t"],"input":{"amount":5}}', FluxEvent)
        def summary = new FluxEventSummary(transitions, [])
        // The list grows after the summary was built, yet the summary still holds one entry, so
        // the constructor keeps its own copy.
        transitions << new PostEventState(2, 'done')

        then:
        event.event == 'paid' && event.tags == ['t'] as Set && event.input.get('amount') == 5L
        // The event's input is written as a JSON string, not as a nested object, and it reads back
        // from that string.
        mapper.readTree(mapper.writeValueAsString(event)).get('input').asText() == '{"amount":5}'
        mapper.readValue(mapper.writeValueAsString(event), FluxEvent).input.get('amount') == 5L
        summary.transitions*.state == ['ship']
    }

    def 'the debugger gathers the variables a state sees and the last event'() {
        given:
        def debug = new FluxDebugContext(1)
        def context = run()
        context.executionHistory.push(new FluxStackTraceElement('order', 'ship', 'sent', 1))

        when:
        debug.setVariableContext(context, 'ship')
        // The call is repeated, and the names below still appear once each, so a second call
        // replaces the variables instead of adding to them.
        debug.setVariableContext(context, 'ship')

        then:
        debug.variableContext.gloopProperties*.name == ['orderId', 'amount', 'address', 'at', 'tracking', 'carrier', '$fluxEvent']
        debug.variableContext.get('$fluxEvent') == 'sent'

        when:
        debug.setVariableContext([name: 'vars', type: 'model', gloopProperties: [[name: 'x', type: 'long', value: 3]]])

        then:
        debug.variableContext.get('x') == 3L

        // A map that describes a single string, not a model, is refused.
        when:
        debug.setVariableContext([name: 'x', type: 'string', value: 'y'])

        then:
        thrown(IllegalArgumentException)
    }
}
