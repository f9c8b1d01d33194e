/*
 * Records a flux state as a persistable debugger snapshot: its name, its input and output Gloop
 * models, and the transition contexts that leave it. The FluxState constructor copies the state's
 * input and output properties into freshly created models and wraps each transition in a
 * FluxTransitionContext. The input and output setters pass the given properties to addChildren on
 * the existing models instead of swapping the models. Every transition goes through
 * addTransitionContext, which sets its back-reference so the mapped side of the one-to-many is
 * filled in before persisting.
 */
package io.toro.fluxengine.debugger

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize

import io.toro.fluxengine.model.FluxContext
import io.toro.fluxengine.model.FluxState
import io.toro.fluxengine.model.converter.LobGloopModelConverter
import io.toro.fluxengine.model.serde.GloopRuntimeJacksonModule
import io.toro.gloop.object.property.GloopModel

import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.Convert
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.GeneratedValue
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.Lob
import javax.persistence.ManyToOne
import javax.persistence.OneToMany
import javax.persistence.OrderColumn

@Entity
public class FluxStateContext {

    @Id
    @Column
    @GeneratedValue
    protected long id

    @Column
    String name

    /**
     * Stored as a large object through LobGloopModelConverter and written to JSON with the Gloop
     * runtime serializers. It starts as an empty model named input, so setInput and the FluxState
     * constructor always have a model to add to.
     */
    @Column(length = Integer.MAX_VALUE)
    @Lob
    @Convert(converter=LobGloopModelConverter)
    @JsonSerialize(using = GloopRuntimeJacksonModule.GloopObjectRuntimeSerializer)
    @JsonDeserialize(using = GloopRuntimeJacksonModule.GloopObjectRuntimeDeserializer)
    GloopModel input = new GloopModel("input", true)

    @Column(length = Integer.MAX_VALUE)
    @Lob
    @Convert(converter=LobGloopModelConverter)
    @JsonSerialize(using = GloopRuntimeJacksonModule.GloopObjectRuntimeSerializer)
    @JsonDeserialize(using = GloopRuntimeJacksonModule.GloopObjectRuntimeDeserializer)
    GloopModel output = new GloopModel("output", true)

    /**
     * The relationship is owned by FluxTransitionContext.fluxStateContext. Eager fetch loads all
     * transitions with the state, the order column keeps their order, and cascade ALL persists and
     * removes them together with it.
     */
    @Column(name = "FluxTransitionContext", length = Integer.MAX_VALUE)
    @OneToMany(mappedBy = "fluxStateContext", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @OrderColumn
    List<FluxTransitionContext> transitionContexts = []

    /**
     * This parent link is required. It is left out of JSON so that serializing a context does not
     * walk back up to its FluxContext.
     */
    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "FluxContext_id")
    FluxContext fluxContext

    protected FluxStateContext() {
    }

    @JsonCreator
    FluxStateContext(@JsonProperty("name") String name) {
        this.name = name
    }

    /**
     * Builds from a live state, keeping the state's order of transitions.
     */
    FluxStateContext(FluxState state) {
        this(state.getName())
        input.addChildren state.input.getGloopProperties()
        output.addChildren state.output.getGloopProperties()
        state.transitions.each {
            addTransitionContext new FluxTransitionContext(it)
        }
    }

    // Copies the given model's properties into the existing input model
    void setInput(GloopModel input) {
        // A null argument adds an empty list, which leaves the model unchanged.
        this.input.addChildren input?.getGloopProperties() ?: []
    }

    // Copies the given model's properties into the existing output model
    void setOutput(GloopModel output) {
        this.output.addChildren output?.getGloopProperties() ?: []
    }

    /**
     * Returns the first context whose event equals the argument, or null if none matches. When
     * events are duplicated, only the earliest added is found.
     */
    FluxTransitionContext getTransitionContext(String event) {
        transitionContexts.find { it.event == event }
    }

    // Appends the given contexts, linking each back to this state context
    void setTransitionContexts(List<FluxTransitionContext> transitionContexts) {
        // A null list is ignored. Each entry goes through addTransitionContext, so it gets its
        // back-reference and null entries are dropped.
        transitionContexts?.each {
            addTransitionContext(it)
        }
    }

    void addTransitionContext(FluxTransitionContext transitionContext) {
        // Null contexts are skipped by Groovy truth. The parent is set first because, with
        // mappedBy, the database link is written from the transition's fluxStateContext field.
        if (transitionContext) {
            transitionContext.fluxStateContext = this
            this.transitionContexts << transitionContext
        }
    }
}
