/*
 * Turns a wait expression of the form "type:argument" into an absolute time in epoch milliseconds.
 * computeForWait splits off the type and passes the argument to the duration or the date path. A
 * duration is a number of seconds, or an expression evaluated against the input model, added to
 * the current time. A date is parsed as a date literal first and evaluated as an expression only
 * if that fails. Expressions that cannot be parsed or evaluated end as IllegalArgumentException.
 */
package io.toro.fluxengine.util

import io.toro.fluxengine.constant.WaitType
import io.toro.gloop.object.property.GloopDate
import io.toro.gloop.object.property.GloopModel

/**
 * Utility class for handling wait operations for Waiter
 */
class WaitUtils {

    /**
     * Computes for wait time or date, depending on input wait value
     *
     * @param input Input GloopModel, that has necessary data for computation
     * @param wait Wait expression
     * @return Computed value for this wait expression
     * @throws IllegalArgumentException if wait format is invalid
     */
    static long computeForWait(GloopModel input, String wait) {
        // A limit of 2 splits only at the first colon, so an argument may itself contain colons;
        // "duration:1.5" gives ["duration", "1.5"], and a text with no colon is rejected.
        String[] strings = wait.split(":", 2)
        if (strings.length != 2) {
            throw new IllegalArgumentException("Invalid expression '$wait' for wait.")
        }

        WaitType type = WaitType.fromString(strings.first())
        // Any type other than DURATION or DATE is rejected below.
        if (type == WaitType.DURATION) {
            return computeForDuration(strings.last(), input)
        } else if (type == WaitType.DATE) {
            return computeForDate(strings.last(), input)
        } else {
            throw new IllegalArgumentException("Invalid wait type.")
        }
    }

    /**
     * Computes for date
     *
     * @param date Date expression, could be a ISO formatted date or an EL expression
     * @param input Input gloop model, that will be used for evaluating expression
     * @return Computed epoch time for given date expression
     * @throws IllegalArgumentException if date expression is invalid
     */
    private static long computeForDate(String date, GloopModel input) {
        try {
            // Any exception on the literal path, including a null value failing at getTime, falls
            // back to evaluating the text as an expression.
            GloopDate gloopDate = new GloopDate("date", date)
            return (gloopDate.value as Date).getTime()
        } catch (Exception ignored) {
            return evaluateDate(input, date).getTime()
        }
    }

    /**
     * Evaluates EL expression for date
     *
     * @param fluxScope Flux scope that will be used for evaluation
     * @param date Date expression
     * @return Computed date
     * @throws IllegalArgumentException if date expression is invalid
     */
    private static Date evaluateDate(GloopModel fluxScope, String date) {
        try {
            // Wrapping the evaluated result in a GloopDate reuses its conversion to Date.
            return new GloopDate("date",
                    FluxEvaluateUtils.evaluate(fluxScope, date)
            ).value as Date
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid expression '$date' for date.", e)
        }
    }

    /**
     * Computes for duration
     *
     * @param time Duration expression, could be an double value of seconds or
     * an EL expression
     * @param input Input gloop model, that will be used for evaluation for EL
     * @return Computed duration for expression
     * @throws IllegalArgumentException if duration expression is invalid
     */
    private static long computeForDuration(String time, GloopModel input) {
        double duration
        try {
            // Only a NumberFormatException leads to evaluation; a numeric text is used directly.
            duration = time.toDouble()
        } catch (NumberFormatException ignored) {
            duration = evaluateTime(input, time)
        }

        // Seconds become milliseconds added to now: "1.5" at 1,000,000 ms gives 1,001,500; the
        // cast drops fractional milliseconds, and a negative duration gives a past time.
        return (long) (duration*1000 + System.currentTimeMillis())
    }

    /**
     * Evaluates EL expression for duration
     *
     * @param input Input gloop model, that will be used for evaluation
     * @param time Duration expression
     * @return Duration computed from expression
     */
    private static double evaluateTime(GloopModel input, String time) {
        try {
            // The evaluated result is coerced to double; failure to evaluate or coerce is rethrown
            // with the expression in the message.
            return FluxEvaluateUtils.evaluate(input, time) as double
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid expression '$time' for duration.", e)
        }
    }
}
