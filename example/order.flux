{
  "name": "order",
  "comment": "Takes an order, checks it, waits for payment and ships it.",
  "tags": ["shop", "orders"],
  "triggers": ["order.created"],
  "input": [
    {"name": "orderId", "type": "string"},
    {"name": "amount", "type": "long"}
  ],
  "output": [
    {"name": "trackingNumber", "type": "string"}
  ],
  "states": [
    {
      "name": "check",
      "action": {
        "type": "map",
        "lines": [
          {"type": "set", "to": ["$fluxEvent"], "expression": "approve"}
        ]
      },
      "transitions": [
        {"event": "approve", "to": "payment"},
        {"event": "reject", "to": "rejected"}
      ]
    },
    {
      "name": "payment",
      "waiting": true,
      "input": [{"name": "paymentId", "type": "string"}],
      "transitions": [
        {"event": "paid", "to": "ship", "lines": [{"from": ["orderId"], "to": ["shipmentOrder"]}]},
        {"wait": "duration:86400", "to": "rejected"}
      ]
    },
    {
      "name": "ship",
      "input": [{"name": "shipmentOrder", "type": "string"}],
      "output": [{"name": "carrier", "type": "string"}],
      "action": {
        "type": "invokeGloop",
        "inputModel": [{"name": "shipmentOrder", "type": "string"}],
        "outputModel": [{"name": "carrier", "type": "string"}],
        "outputs": [
          {"type": "set", "to": ["$fluxEvent"], "expression": "shipped"}
        ]
      },
      "transitions": [
        {"event": "shipped", "to": "notify"},
        {"event": "$exception", "to": "rejected", "lines": [{"from": ["$fluxException", "message"], "to": ["reason"]}]}
      ]
    },
    {
      "name": "notify",
      "action": {
        "type": "invokeFlux",
        "namespace": "notifications.customer",
        "outputs": [
          {"type": "set", "to": ["$fluxEvent"], "expression": "${carrier ? 'sent' : 'skipped'}", "evaluate": true}
        ]
      },
      "transitions": [
        {"event": "sent", "to": "done"},
        {"event": "$else", "to": "done"}
      ]
    },
    {
      "name": "rejected",
      "input": [{"name": "reason", "type": "string"}],
      "action": {"type": "gloovy"},
      "transitions": [{"to": "done"}]
    },
    {
      "name": "done",
      "action": {
        "type": "invokeCode",
        "outputModel": [{"name": "receipt", "type": "model", "gloopProperties": [{"name": "sentAt", "type": "date"}]}]
      }
    }
  ]
}
