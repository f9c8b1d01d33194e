/*
 * The status of a flux run kept on its FluxContext, stored as its text by FluxStatusConverter.
 */
package io.toro.fluxengine.constant

enum FluxStatus {
  RUNNING('running'),
  WAITING('waiting'),
  FINISHED('finished'),
  FAILED('failed')

  final String text

  FluxStatus(String text) {
    this.text = text
  }

  /**
   * Returns the status written as the given text, or null when no status is.
   */
  static FluxStatus fromString(String text) {
    values().find { it.text == text }
  }

  @Override
  String toString() {
    text
  }
}
