/*
 * Stand-in for the Gloop library (see README): a date property. It takes a Date or a date text:
 * an ISO date-time with an offset, an ISO date (midnight UTC), the form that groovy.json writes
 * dates in, or the form of Date.toString. Other texts are rejected.
 */
package io.toro.gloop.object.property

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

class GloopDate extends GloopObject {

    private static final List<DateTimeFormatter> DATE_TIME_FORMATS = [
            DateTimeFormatter.ISO_OFFSET_DATE_TIME,
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ"),
            DateTimeFormatter.ofPattern('EEE MMM dd HH:mm:ss zzz yyyy', Locale.US)
    ]

    GloopDate(String name, Object value = null) {
        super(name, value)
    }

    @Override
    String getType() {
        'date'
    }

    @Override
    protected Object convert(Object value) {
        if (value == null || value instanceof Date) {
            return value
        }
        String text = value.toString()
        for (DateTimeFormatter format : DATE_TIME_FORMATS) {
            try {
                return Date.from(Instant.from(format.parse(text)))
            } catch (DateTimeParseException ignored) {
                // the next format is tried
            }
        }
        try {
            return Date.from(LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant())
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Invalid date '$text'", e)
        }
    }
}
