// Stand-in for the gateway framework's sequence generator, written from its callers in this project.
// Ids are digits from a logical clock (time-based, a counter keeps them unique within this process).
package kd.ebg.egf.common.framework.frame;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

public class Sequence {

    private static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")
            .withZone(ZoneOffset.ofHours(8));

    // microsecond ticks: never below the wall clock, one tick per id
    private static final AtomicLong MICROS = new AtomicLong();
    // millisecond ticks, for the short ids
    private static final AtomicLong MILLIS_TICK = new AtomicLong();

    public static String genSequence() {
        return gen(20);
    }

    public static String gen14Sequence() {
        return gen(14);
    }

    public static String gen16Sequence() {
        return gen(16);
    }

    public static String gen18Sequence() {
        return gen(18);
    }

    public static long gen16NumSequence() {
        return next(MICROS, System.currentTimeMillis() * 1000);
    }

    /**
     * length 14..20: the last digits of yyyyMMddHHmmssSSS + 3 counter digits;
     * shorter: the last digits of a millisecond counter (unique for 10^length ms).
     */
    public static String gen(int length) {
        if (length < 1 || length > 20) {
            throw new IllegalArgumentException("sequence length must be 1..20: " + length);
        }
        String digits;
        if (length >= 14) {
            long v = next(MICROS, System.currentTimeMillis() * 1000);
            digits = MILLIS.format(Instant.ofEpochMilli(v / 1000)) + String.format("%03d", v % 1000);
        } else {
            digits = String.format("%013d", next(MILLIS_TICK, System.currentTimeMillis()));
        }
        return digits.substring(digits.length() - length);
    }

    private static long next(AtomicLong clock, long now) {
        while (true) {
            long prev = clock.get();
            long value = Math.max(prev + 1, now);
            if (clock.compareAndSet(prev, value)) {
                return value;
            }
        }
    }
}
