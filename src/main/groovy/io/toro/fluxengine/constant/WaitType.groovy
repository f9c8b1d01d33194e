/*
 * The kinds of wait a transition can declare, written as the text before the colon of its wait
 * expression.
 */
package io.toro.fluxengine.constant

enum WaitType {
  DURATION('duration'),
  DATE('date')

  final String text

  WaitType(String text) {
    this.text = text
  }

  /**
   * Returns the type written as the given text, or null when no type is.
   */
  static WaitType fromString(String text) {
    values().find { it.text == text }
  }
}
