/*
 * Tests the flux definition model against example/order.flux. The spec reads every kind of action
 * and transition into the model, writes it back as JSON that reads into an equal flux, and picks
 * an action class by its type field or its keys. It also walks states and transitions by name and
 * event, clones a state, and builds a flux through the builders. One shared mapper with the Gloop
 * and invoke-step modules parses the file once, and every feature reads that parsed flux.
 */
package io.toro.fluxengine.model

import com.fasterxml.jackson.databind.ObjectMapper

import io.toro.fluxengine.model.serde.GloopJacksonModule
import io.toro.fluxengine.model.serde.InputOutputInvokeStepModule
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep
import io.toro.gloop.service.step.gloovy.GloovyStep
import io.toro.gloop.service.step.invoke.InvokeCodeStep
import io.toro.gloop.service.step.invoke.InvokeFluxStep
import io.toro.gloop.service.step.invoke.InvokeGloopStep
import io.toro.gloop.service.step.map.MapStep
import io.toro.gloop.service.step.mapline.MaplineStep
import io.toro.gloop.service.step.set.SetStep

import spock.lang.Shared
import spock.lang.Specification

class FluxDefinitionSpec extends Specification {

    @Shared
    ObjectMapper mapper = new ObjectMapper()
            .registerModule(new GloopJacksonModule())
            .registerModule(new InputOutputInvokeStepModule())

    /**
     * The file is parsed once for the whole spec, so a file that does not read fails every
     * feature.
     */
    @Shared
    Flux flux = mapper.readValue(new File('example/order.flux'), Flux)

    def 'reads every kind of action, transition and model of a flux file'() {
        expect:
        flux.name == 'order'
        flux.tags == ['shop', 'orders'] as Set
        flux.triggers == ['order.created'] as Set
        flux.startState == 'check'
        flux.input.gloopProperties*.name == ['orderId', 'amount']
        // There is one action per state, in file order, so this also fixes the order of the states
        // in order.flux.
        flux.states*.action*.class == [MapStep, MapStep, InvokeGloopStep, InvokeFluxStep, GloovyStep, InvokeCodeStep]
        // is() tests identity. Every state must point back at this flux and every transition at
        // its own state, so reading sets these back-references.
        flux.states.every { it.flux.is(flux) && it.transitions.every { t -> t.state.is(it) } }

        def check = flux.getStateByName('check')
        // The check state picks its own event: its first map line sets $fluxEvent to the literal
        // 'approve'.
        def eventLine = (check.action as MapStep).lines[0]
        eventLine instanceof SetStep
        eventLine.to == ['$fluxEvent'] as String[]
        eventLine.expression == 'approve'

        def payment = flux.getStateByName('payment')
        payment.waiting
        payment.input.gloopProperties*.name == ['paymentId']
        // Transition lines read as MaplineStep with a from path given as a String array.
        payment.transitions[0].lines[0].class == MaplineStep
        payment.transitions[0].lines[0].from == ['orderId'] as String[]
        // The second transition of payment carries a wait in the type:value form.
        payment.transitions[1].wait == 'duration:86400'

        def ship = flux.getStateByName('ship').action as InvokeGloopStep
        ship.inputModel.gloopProperties*.name == ['shipmentOrder']
        ship.outputModel.gloopProperties*.name == ['carrier']
        (flux.getStateByName('notify').action as InvokeFluxStep).namespace == 'notifications.customer'
        (flux.getStateByName('done').action as InvokeCodeStep).outputModel.get('receipt$Gloop').gloopProperties*.type == ['date']
    }

    /**
     * The JSON is written, read and written again, and both texts must match exactly. This shows
     * that reading keeps everything that writing emits.
     */
    def 'writes JSON that reads back into the same flux'() {
        when:
        String json = mapper.writeValueAsString(flux)
        Flux copy = mapper.readValue(json, Flux)

        then:
        mapper.writeValueAsString(copy) == json
        copy.states*.name == flux.states*.name
        copy.states*.action*.class == flux.states*.action*.class
        // Invoke-step models are written as lists of properties, not as a nested model object.
        json.contains('"inputModel":[{"name":"shipmentOrder","type":"string"}]')
        // A transition is written as its lines, event and target, and each line carries a type tag
        // such as mapline.
        json.contains('{"lines":[{"type":"mapline","from":["orderId"],"to":["shipmentOrder"]}],"event":"paid","to":"ship"}')
    }

    /**
     * JSON is read as the abstract step type. A type field decides the class. Without one, a lines
     * key gives MapStep and a to key gives FluxStateTransition.
     */
    def 'an action is picked by its type, else by whether it has a target'() {
        expect:
        mapper.readValue(json, AbstractContextEditingStep).class == type

        where:
        json                         | type
        '{"lines":[]}'               | MapStep
        '{"to":"next","event":"go"}' | FluxStateTransition
        '{"type":"map"}'             | MapStep
    }

    def 'walks states and transitions'() {
        given:
        def notify = flux.getStateByName('notify')
        def check = flux.getStateByName('check')

        expect:
        flux.getStateIndex('ship') == 2
        flux.getStateIndex('missing') == -1
        flux.definesState('done') && flux.doesNotDefineState('missing')
        notify.getFluxStateTransitionByEvent('sent').event == 'sent'
        // An unknown event on notify falls back to its '$else' transition, so definesEvent is true
        // for it.
        notify.getFluxStateTransitionByEvent('other').event == '$else'
        notify.definesEvent('other')
        check.getTransition('reject') == 'rejected'
        // check has no '$else' transition, so the same unknown event gives null there.
        check.getFluxStateTransitionByEvent('other') == null
        check.doesNotDefineEvent('other')
        flux.getStateByName('done').terminalState
        // check has no auto-transition, rejected has one leading to done, and payment's
        // auto-transition is the one that holds the wait.
        !check.actionState && check.autoTransition == null
        flux.getStateByName('rejected').actionState
        flux.getStateByName('rejected').autoTransition.to == 'done'
        flux.getStateByName('payment').autoTransition.wait == 'duration:86400'

        when:
        String text = check.toString()
        // A state built from a name, with its action set to null, checks that toString still works
        // without an action.
        String withoutAction = new FluxState('idle').with { action = null; it }.toString()

        then:
        text.contains('transitions=[io.toro.fluxengine.model.FluxStateTransition(approve, null, payment')
        withoutAction.contains('action=null')
    }

    /**
     * A clone copies action and models as new instances, but its flux is null and its transitions
     * are empty.
     */
    def 'a clone copies the state without flux and transitions'() {
        given:
        def ship = flux.getStateByName('ship')

        when:
        def clone = ship.clone()

        then:
        clone.name == 'ship' && clone.flux == null && clone.transitions.empty
        !clone.action.is(ship.action) && clone.action.class == InvokeGloopStep
        !clone.input.is(ship.input)
        clone.input.gloopProperties*.name == ['shipmentOrder']
        clone.output.gloopProperties*.name == ['carrier']
    }

    /**
     * The builders also set back-references: each transition points at its state and each state at
     * its flux.
     */
    def 'builds a flux in code through the builders'() {
        when:
        def check = FluxState.builder().name('check').transitions([
                FluxStateTransition.builder().event('approve').to('done').build(),
                FluxStateTransition.builder().event('reject').to('done').build()]).build()
        def done = FluxState.builder().name('done').build()
        def built = Flux.builder().name('built').states([check, done]).build()

        then:
        check.getTransition('approve') == 'done'
        check.transitions.every { it.state.is(check) }
        built.states.every { it.flux.is(built) }
        // No startState was given, so the flux starts at its first state.
        built.startState == 'check'
    }

    /**
     * A null state list gives a null start state instead of an error. Otherwise the start is the
     * first state's name.
     */
    def 'an empty flux starts nowhere'() {
        expect:
        new Flux(null).startState == null
        new Flux([new FluxState('a'), new FluxState('b')]).startState == 'a'
    }
}
