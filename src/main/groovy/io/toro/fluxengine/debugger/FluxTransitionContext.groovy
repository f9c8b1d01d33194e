/*
 * Persists one outgoing transition of a debugged state, recording only its event name and the
 * FluxStateContext it belongs to.
 */
package io.toro.fluxengine.debugger

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

import io.toro.fluxengine.model.FluxStateTransition

import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.ManyToOne

@Entity
public class FluxTransitionContext {

    @Id
    @Column
    @GeneratedValue
    protected long id

    @Column
    String event

    /**
     * Foreign key to the owning state context. FluxStateContext.addTransitionContext sets it, and
     * JSON skips it to avoid a cycle back to the parent.
     */
    @JsonIgnore
    @ManyToOne(optional = false)
    @JoinColumn(name = "FluxStateContext_id")
    FluxStateContext fluxStateContext

    protected FluxTransitionContext() {
    }

    @JsonCreator
    FluxTransitionContext(@JsonProperty("event") String event) {
        this.event = event
    }

    /**
     * Keeps only the event of a live transition. The parent link stays unset until this context is
     * added to a FluxStateContext.
     */
    FluxTransitionContext(FluxStateTransition transition) {
        this(transition.getEvent())
    }
}
