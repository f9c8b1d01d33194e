/*
 * Teaches Jackson to write Gloop objects and steps as raw JSON taken from their own marshall
 * output, and to read them back either through GloopObjectUtils or by picking a concrete step
 * class from the JSON 'type' field. The constructor also registers a GloopJsonMarshaller closure
 * for FluxStateTransition, which starts from the shared step fields and then adds the
 * transition-specific keys. The static marshall method looks up registered closures through
 * reflection on GloopJsonMarshaller's private 'marshallers' map. That field is only set in the
 * constructor, so a module must be built before marshall is called.
 */
package io.toro.fluxengine.model.serde

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.Module
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.jsontype.TypeSerializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.ser.std.StdSerializer

import groovy.json.JsonBuilder

import io.toro.fluxengine.model.FluxStateTransition
import io.toro.gloop.object.GloopObjectUtils
import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.object.property.GloopObject
import io.toro.gloop.service.step.AbstractGloopStep
import io.toro.gloop.service.step.Step
import io.toro.gloop.service.step.contextediting.AbstractContextEditingStep
import io.toro.gloop.service.step.contextediting.DeclaredVariable
import io.toro.gloop.service.step.gloovy.GloovyStep
import io.toro.gloop.service.step.invoke.InvokeCodeStep
import io.toro.gloop.service.step.invoke.InvokeFluxStep
import io.toro.gloop.service.step.invoke.InvokeGloopStep
import io.toro.gloop.service.step.invoke.InvokeStep
import io.toro.gloop.service.step.map.MapStep
import io.toro.gloop.util.GloopJsonMarshaller

import java.lang.reflect.Field

/**
 * Tells Jackson how to Serialize and Deserialize Gloop.
 *
 * The AbstractContextEditingStepDeserializer resolves the concrete step class
 * by interpreting the 'type' field of the json.
 */
class GloopJacksonModule extends SimpleModule {

  GloopJacksonModule() {
    addSerializer(new GloopObjectSerializer(GloopObject))
    addSerializer(new StepSerializer(Step))

    addDeserializer(AbstractContextEditingStep, new AbstractContextEditingStepDeserializer(AbstractContextEditingStep))
    addDeserializer(GloopObject, new GloopObjectDeserializer(GloopObject))

    // GloopJsonMarshaller calls this closure for each transition. Each optional key is added only
    // when it is Groovy-true, so null values, empty lists and empty strings are left out of the
    // output.
    GloopJsonMarshaller.registerObjectMarshaller(FluxStateTransition) { FluxStateTransition transition ->
      def base = gloopStepMarshaller(transition)
      if (transition.declare()) {
        // The list is non-empty here, but it can still marshal to an empty list if every
        // declaration has no variables.
        base.declare = marshallStepVariables(transition.declare())
      }
      if (transition.unload()) {
        base.unload = transition.unload()
      }
      if (transition.lines) {
        // Each nested line goes back through marshall, so it is written by whatever closure is
        // registered for its own class.
        base.lines = marshallGloopSteps(transition.lines)
      }

      if (transition.event) {
        base.event = transition.event
      }

      if (transition.wait) {
        base.wait = transition.wait
      }

      if (transition.to) {
        base.to = transition.to
      }

      return base
    }

    // reflective access to the registered marshallers of GloopJsonMarshaller
    marshallers = GloopJsonMarshaller.getDeclaredField('marshallers')
    // marshall reads this static Field with get(null), and it needs setAccessible because the
    // field is private.
    marshallers.setAccessible(true)
  }

  /**
   * The type key is left out for 'mapline', 'map' and transitions. On the way back in, the
   * deserializer treats a missing type as the default case and uses 'to' to choose
   * FluxStateTransition or MapStep. enabled is written only when false, so the usual true value
   * adds no key.
   */
  private static def gloopStepMarshaller(AbstractGloopStep step) {
    def root = new JsonBuilder().root {
      if (step.type != 'mapline' && step.type != 'map' && !(step instanceof FluxStateTransition)) {
        type step.type
      }

      if (step.key) {
        key step.key
      }


      if (!step.enabled) {
        enabled step.enabled
      }

      if (step.comments) {
        comments step.comments
      }
    }

    // The builder call returns a map keyed 'root', so .root yields the inner field map.
    return root.root
  }

  private static Field marshallers

  public static def marshall(def obj) {
    // The lookup is by exact runtime class, so a subclass without its own entry gets no closure
    // and is returned unchanged.
    Closure closure = marshallers.get(null)[obj.getClass()]
    if (closure) {
      return closure.call(obj)
    }
    else {
      return obj
    }
  }

  private static List marshallGloopSteps(List<AbstractGloopStep> gloopSteps) {
    def marshalledSteps = [] as LinkedList
    gloopSteps
      .each { AbstractGloopStep step ->
      marshalledSteps << marshall(step)
    }
    // A LinkedList keeps the steps in their original order.
    return marshalledSteps
  }

  private static List marshallStepVariables(List<DeclaredVariable> gloopStepVariables) {
    def marshalledVariables = [] as LinkedList
    gloopStepVariables
        .each { DeclaredVariable declaration ->
      if (!declaration.variables.isEmpty()) {
        marshalledVariables << marshall(declaration)
      }
    }
    return marshalledVariables
  }

  @Override
  void setupModule(Module.SetupContext context) {
    super.setupModule(context)
    context.setMixInAnnotations(InvokeFluxStep, InvokeFluxStepMixin)
  }


  static class GloopObjectSerializer extends StdSerializer<GloopObject> {

    GloopObjectSerializer() {
      super(GloopObject)
    }

    private GloopObjectSerializer(Class<? extends GloopObject> t) {
      super(t)
    }

    @Override
    void serialize(GloopObject value, JsonGenerator gen, SerializerProvider serializers) throws IOException, JsonProcessingException {
      // marshall output is inserted verbatim as the JSON value, with no re-encoding by Jackson.
      gen.writeRawValue(value.marshall())
    }
  }

  static class GloopObjectDeserializer extends StdDeserializer<GloopObject> {

    GloopObjectDeserializer() {
      super(GloopObject)
    }

    private GloopObjectDeserializer(Class<? extends GloopObject> vc) {
      super(vc)
    }

    @Override
    GloopObject deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
      // The whole subtree is read and turned back into text so GloopObjectUtils can parse it with
      // its own rules.
      String json = p.readValueAsTree().toString()
      return GloopObjectUtils.from(json)
    }
  }

  static class AbstractContextEditingStepDeserializer extends StdDeserializer<AbstractContextEditingStep> {
    AbstractContextEditingStepDeserializer(Class<? extends AbstractContextEditingStep> vc) {
      super(vc)
    }

    @Override
    AbstractContextEditingStep deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
      ObjectNode node = p.readValueAsTree() as ObjectNode

      Class clazz = null
      // A missing 'type' gives null and falls to the default case. For example, {"to":"x"} becomes
      // FluxStateTransition, while {"type":"map"} without 'to' becomes MapStep.
      switch(node.get('type')?.asText('')) {
        case 'invokeCode':
          clazz = InvokeCodeStep
          break
        case 'invokeGloop':
          clazz = InvokeGloopStep
          break
        case 'invokeFlux':
          try {
            // Loads this class by name when it is on the classpath, and falls back to the imported
            // InvokeFluxStep otherwise.
            clazz = Class.forName('io.toro.fluxengine.gloop.InvokeFluxStep')
          } catch (Exception ex) {
            clazz = InvokeFluxStep
          }
          break
        case 'gloovy': clazz = GloovyStep
          break
        case 'map':
        default: clazz = node.has('to') ? FluxStateTransition : MapStep
      }

      // Both models are removed before binding so that treeToValue never sees them. They are
      // rebuilt below through GloopObjectUtils, but only for InvokeStep results; other steps drop
      // them.
      JsonNode inputModel = node.remove('inputModel')
      JsonNode outputModel = node.remove('outputModel')

      AbstractContextEditingStep step = p.getCodec().treeToValue(node, clazz)

      if(step instanceof InvokeStep) {
        if(inputModel != null) {
          String json = ((ObjectMapper)p.getCodec()).writeValueAsString(inputModel)
          def result = GloopObjectUtils.from(json)
          // The parser may return a single GloopModel or a list of children. A list is wrapped in
          // a new model named 'inputModel', and any other result leaves the input model unset.
          if(result instanceof GloopModel) {
            step.setInputModel(result)
          } else if(result instanceof List) {
            GloopModel model = new GloopModel('inputModel')
            model.addChildren(result)
            step.setInputModel(model)
          }
        }

        if(outputModel != null) {
          // Works the same way as the input model, with 'outputModel' as the wrapper name.
          String json = ((ObjectMapper)p.getCodec()).writeValueAsString(outputModel)
          def result = GloopObjectUtils.from(json)
          if(result instanceof GloopModel) {
            step.setOutputModel(result)
          } else if(result instanceof List) {
            GloopModel model = new GloopModel('outputModel')
            model.addChildren(result)
            step.setOutputModel(model)
          }
        }
      }

      return step
    }
  }

  class StepSerializer extends StdSerializer<Step> {
    protected StepSerializer(Class<Step> t) {
      super(t)
    }

    @Override
    void serialize(Step value, JsonGenerator gen, SerializerProvider provider) throws IOException {
      gen.writeRawValue(value.marshall())
    }

    @Override
    void serializeWithType(Step value, JsonGenerator gen, SerializerProvider serializers, TypeSerializer typeSer) throws IOException {
      // The type serializer is ignored, so polymorphic serialization writes the same raw marshall
      // output with no type id.
      serialize(value, gen, serializers)
    }
  }

  /**
   * Jackson mix-in that creates an InvokeFluxStep from its 'namespace' property.
   */
  abstract static class InvokeFluxStepMixin extends InvokeFluxStep {
    /**
     * Lets Jackson build the step through its one-argument constructor, taking the value from the
     * 'namespace' property.
     */
    @JsonCreator
    InvokeFluxStepMixin(@JsonProperty("namespace") String namespace) {
      super(namespace)
    }
  }
}
