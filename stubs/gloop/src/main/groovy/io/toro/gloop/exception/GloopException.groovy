/*
 * Stand-in for the Gloop library (see README): the error that Gloop raises, often wrapping a cause.
 */
package io.toro.gloop.exception

class GloopException extends RuntimeException {

    GloopException(String message, Throwable cause = null) {
        super(message, cause)
    }
}
