/*
 * Defines the engine's reserved event names and checks events against them.
 */
package io.toro.fluxengine.constant

public class ReservedEvent {

  public static final String TERMINATE = "\$fluxTerminate"
  public static final String AUTO_TRANSITION = "\$fluxAutoTransition"

  public static boolean isReservedEvent(String event) {
    // Reads every public static field reflectively and compares its value without regard to case.
    return Arrays.stream(ReservedEvent.fields).anyMatch { field ->
      return event.equalsIgnoreCase(field.get(null) as String)
    }
  }

}
