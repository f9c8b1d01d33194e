/*
 * Lists the engine's reserved variable names and gathers their values into one immutable set.
 */
package io.toro.fluxengine.constant

final class ReservedVariables {
  /**
   * The backslash keeps `$` literal in a double-quoted string; the single-quoted constants need no
   * escape.
   */
  public static final String EVENT = "\$fluxEvent"
  public static final String EVENT_ELSE = '$else'
  public static final String EVENT_EXCEPTION = '$exception'
  public static final String EXCEPTION = "\$fluxException"
  public static final String CONTEXT_ID = "\$fluxContextId"
  public static final String FLUX_NAME = "\$fluxName"
  public static final String STATE_NAME = "\$fluxStateName"
  public static final String TRIGGER = "\$triggerFluxEvent"

  public static final Set<String> VALUES

  static {
    // Built by reflection, so any constant added to this class is picked up automatically.
    VALUES = ReservedVariables.declaredFields
      .findAll { !it.synthetic && it.name != "VALUES" }  // skip synthetic fields and VALUES itself
      .collect { this."$it.name" } // the values of the remaining constants
      .asImmutable()
  }
}
