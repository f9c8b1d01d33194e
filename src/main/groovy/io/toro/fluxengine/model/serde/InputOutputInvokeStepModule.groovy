/*
 * Serializes an InvokeStep to JSON by starting from the step's own marshalled JSON and adding its
 * input and output model properties as arrays. The module registers this serializer, so any mapper
 * that has the module writes steps this way.
 */
package io.toro.fluxengine.model.serde

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.databind.ser.std.StdSerializer

import io.toro.gloop.object.property.GloopModel
import io.toro.gloop.service.step.invoke.InvokeStep

class InputOutputInvokeStepModule extends SimpleModule {

    class InputOutputInvokeStepSerializer extends StdSerializer<InvokeStep> {

        InputOutputInvokeStepSerializer(Class<InvokeStep> t) {
            super(t)
        }

        // Writes the marshalled step, adding its input and output model properties when there are any
        @Override
        void serialize(InvokeStep value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            String json = value.marshall()
            // Reusing the generator's codec means each property is turned into a tree by the same
            // mapper and configuration.
            ObjectMapper mapper = gen.codec as ObjectMapper
            // The text is parsed into a mutable object node so fields can be added before writing.
            ObjectNode stepNode = mapper.readTree(json) as ObjectNode

            ArrayNode inputNode = modelToArrayNode(mapper, value.getInputModel())
            ArrayNode outputNode = modelToArrayNode(mapper, value.getOutputModel())

            // An empty array leaves any inputModel field from marshall untouched; otherwise set
            // replaces it.
            if (!inputNode.isEmpty(provider)) {
                stepNode.set("inputModel", inputNode)
            }
            if (!outputNode.isEmpty(provider)) {
                stepNode.set("outputModel", outputNode)
            }
            gen.writeTree(stepNode)
        }

        private ArrayNode modelToArrayNode(ObjectMapper mapper, GloopModel model) {
            ArrayNode node = mapper.createArrayNode()
            // The ?. operators leave the array empty when the model or its property list is null.
            model?.getGloopProperties()?.each { node.add(mapper.valueToTree(it)) }
            return node
        }
    }

    InputOutputInvokeStepModule() {
        super()
        addSerializer(new InputOutputInvokeStepSerializer(InvokeStep))
    }

}
