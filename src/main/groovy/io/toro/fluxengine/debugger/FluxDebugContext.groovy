/*
 * Holds one flux context's debugger state: breakpoints, step history, status, current state and
 * transition, and a GloopModel snapshot of visible variables. The two-argument setter rebuilds
 * that snapshot from a live FluxContext, and the one-argument setter installs a ready model or one
 * built from a map.
 */
package io.toro.fluxengine.debugger

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

import io.toro.fluxengine.constant.ReservedVariables
import io.toro.fluxengine.model.FluxContext
import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.object.property.GloopString

class FluxDebugContext {
  long id

  Set<String> breakpoints = []

  List<StepType> stepHistory = [StepType.RESUME]

  StepType currentStep = StepType.RESUME

  boolean skipNextBreakpoint

  DebugStatus debugStatus = DebugStatus.RESUMED

  String currentState

  String currentTransition
  GloopModel variableContext = new GloopModel("variableContext", true)

  @JsonCreator
  FluxDebugContext(@JsonProperty("fluxName") long id) {
    this.id = id
  }

  void setVariableContext(FluxContext context, String stateName) {
    if (context) {
      // A populated model is swapped for a fresh one, so variables from an earlier state don't
      // carry over.
      if (variableContext.getGloopProperties().size() > 0) {
        variableContext = new GloopModel("variableContext", true)
      }

      // add all the input and output from flux context
      variableContext.addChildren(context.input.getGloopProperties())
      variableContext.addChildren(context.output.getGloopProperties())

      // add all the input and output from state context
      FluxStateContext stateContext = context.getStateContext(stateName)
      if (stateContext) {
        variableContext.addChildren(stateContext.input.getGloopProperties())
        variableContext.addChildren(stateContext.output.getGloopProperties())
      }

      // fluxEvent
      String lastEvent = context.executionHistory.peek()?.transition
      if (lastEvent) {
        variableContext.addChild(new GloopString(ReservedVariables.EVENT, lastEvent))
      }
    }
  }

  void setVariableContext(Object model) {
    // A map becomes a GloopModel and is passed back through this method; input that is neither a
    // map nor a model is ignored.
    if (model instanceof Map) {
      GloopObject mapModel = GloopObjectUtils.buildGloopObjectFromMap(model)
      if (mapModel instanceof GloopModel) {
        setVariableContext(mapModel)
      } else {
        throw new IllegalArgumentException("Cannot set variable context for type: " + mapModel.getClass())
      }
    } else if (model instanceof GloopModel) {
      variableContext = model
    }
  }
}
