/*
 * Persists the runtime record of one flux run: the current, starting and in-flight transition
 * names, wait and scheduling flags, status, input and output models, tags, string attributes, one
 * context per state, and an execution history. The constructors start from a flux name and can
 * wrap each given state in a state context linked back to this record. The state-context, input
 * and output setters add to the values already held rather than replacing them.
 */
package io.toro.fluxengine.model

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString
import groovy.transform.builder.Builder

import io.toro.fluxengine.constant.FluxStatus
import io.toro.fluxengine.debugger.FluxStackTraceElement
import io.toro.fluxengine.debugger.FluxStateContext
import io.toro.fluxengine.model.converter.ExecutionHistoryConverter
import io.toro.fluxengine.model.converter.FluxStatusConverter
import io.toro.fluxengine.model.converter.LobGloopModelConverter
import io.toro.fluxengine.model.serde.GloopRuntimeJacksonModule
import io.toro.gloop.object.property.GloopModel

import java.util.concurrent.ConcurrentLinkedDeque

import javax.persistence.CascadeType
import javax.persistence.CollectionTable
import javax.persistence.Column
import javax.persistence.Convert
import javax.persistence.ElementCollection
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.GeneratedValue
import javax.persistence.Id
import javax.persistence.Lob
import javax.persistence.MapKeyColumn
import javax.persistence.OneToMany
import javax.persistence.OrderColumn

import org.hibernate.annotations.Cache
import org.hibernate.annotations.CacheConcurrencyStrategy

@Builder
@EqualsAndHashCode
@ToString
@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
class FluxContext {

    @Id @GeneratedValue long id
    String fluxName

    String currentState
    String currentTransition
    String startState

    boolean waiting
    boolean debugged
    long nextRun

    @Convert(converter = FluxStatusConverter.class)
    FluxStatus status

    /**
     * Input is stored as a single large object through the converter, and Jackson uses the runtime
     * serializers. It starts as an empty model named 'input', so the setter below always has a
     * target to merge into.
     */
    @Column(length=Integer.MAX_VALUE)
    @Lob
    @Convert(converter = LobGloopModelConverter.class)
    @JsonSerialize(using = GloopRuntimeJacksonModule.GloopObjectRuntimeSerializer.class)
    @JsonDeserialize(using = GloopRuntimeJacksonModule.GloopObjectRuntimeDeserializer.class)
    GloopModel input = new GloopModel('input', true)

    @Column(length=Integer.MAX_VALUE)
    @Lob
    @Convert(converter = LobGloopModelConverter.class)
    @JsonSerialize(using = GloopRuntimeJacksonModule.GloopObjectRuntimeSerializer.class)
    @JsonDeserialize(using = GloopRuntimeJacksonModule.GloopObjectRuntimeDeserializer.class)
    GloopModel output = new GloopModel('output', true)

    @CollectionTable
    @ElementCollection(fetch= FetchType.EAGER)
    @MapKeyColumn(name="id")
    Set<String> tags = []

    @ElementCollection(fetch= FetchType.EAGER)
    @MapKeyColumn(name="attribute")
    @Column(name="value")
    Map<String, String> attributes = [:]

    @Column(name = "FluxStateContext", length = Integer.MAX_VALUE)
    @OneToMany(mappedBy="fluxContext", fetch = FetchType.EAGER, cascade=CascadeType.ALL)
    @OrderColumn
    List<FluxStateContext> stateContexts = []

    /**
     * A concurrent deque lets history entries be pushed or polled from several threads without
     * outside locking.
     */
    @Column(length=Integer.MAX_VALUE)
    @Lob
    @Convert(converter = ExecutionHistoryConverter.class)
    Deque<FluxStackTraceElement> executionHistory = new ConcurrentLinkedDeque<FluxStackTraceElement>()

    // No-arg constructor used by the builder and the persistence layer
    protected FluxContext() {
    }

    /**
     * Jackson builds the object from the flux name alone. Any other property it sets through a
     * setter goes through the merging setters below.
     */
    @JsonCreator
    FluxContext(@JsonProperty("fluxName") String fluxName) {
        this()
        this.fluxName = fluxName
    }

    /**
     * Each non-null state is wrapped in a new state context and added in list order. A null list
     * leaves no contexts.
     */
    FluxContext(String fluxName, List<FluxState> states) {
        this(fluxName)
        states?.each {
            this.addStateContext(new FluxStateContext(it))
        }
    }

    /**
     * Returns the first context whose name matches, or null when none does.
     */
    FluxStateContext getStateContext(String stateName) {
        stateContexts.find {
            it.name == stateName
        }
    }

    /**
     * Groovy's findIndexOf returns -1 when no context has the name.
     */
    int getStateIndex(String stateName) {
        stateContexts.findIndexOf {
            it.name == stateName
        }
    }

    /**
     * The parameter shadows the field. Every context in it is appended to the existing list, so a
     * second call adds to it rather than replacing it.
     */
    void setStateContexts(List<FluxStateContext> stateContexts) {
        stateContexts?.each {
            addStateContext(it)
        }
    }

    /**
     * Null is skipped. The back-reference is set because the mappedBy side means the state
     * context's fluxContext field drives the stored link.
     */
    void addStateContext(FluxStateContext stateContext) {
        if(stateContext) {
            stateContext.fluxContext = this
            this.stateContexts << stateContext
        }
    }

    /**
     * Only the given model's child properties are copied into the existing input model. A null
     * model adds nothing.
     */
    void setInput(GloopModel input) {
        this.input.addChildren(input?.gloopProperties ?: [])
    }

    void setOutput(GloopModel output) {
        this.output.addChildren(output?.gloopProperties ?: [])
    }
}
