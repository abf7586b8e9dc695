/*
 * Runs the converter library on sample text. It parses four bound texts into integer bounds and
 * tests 4 and 7 against each. It splits "3:4.5" into an int and a double and multiplies them. It
 * then unescapes one string and prints the failure of another.
 */
import java.util.List;
import java.util.regex.Pattern;

import net.zalrotix.convert.Bounds;
import net.zalrotix.convert.Context;
import net.zalrotix.convert.Escape;
import net.zalrotix.convert.StringConverters;
import net.zalrotix.convert.TupleResult;

/**
 * Uses the library as a caller would: parses bounds, a sequence and an escaped string.
 */
public class Example {
    public static void main(String[] args) {
        var ctx = new Context();

        var bounds = Bounds.bounds(StringConverters.ofInt());
        for (String text : List.of("1..=5", "..10", "3..", "2, 4, 6")) {
            // get() throws ResultException, wrapping the failure, if any sample does not parse.
            Bounds<Integer> bound = bounds.tryConvert(ctx, text).get();
            System.out.println(text + " parses to " + bound + ": 4 " + (bound.test(4) ? "fits" : "does not fit")
                + ", 7 " + (bound.test(7) ? "fits" : "does not fit"));
        }

        var count = StringConverters.ofInt();
        var size = StringConverters.ofDouble();
        // The converter instances double as keys for read.get, so count and size must be reused.
        // Here 3 * 4.5 prints 13.5.
        TupleResult read = StringConverters.sequence(Pattern.compile(":"), count, size).tryConvert(ctx, "3:4.5").get();
        System.out.println("3:4.5 reads as " + read.get(count) + " items of " + read.get(size) + ", "
            + read.get(count) * read.get(size) + " in all");

        System.out.println("unescaped: " + Escape.unescape("caf\\u00e9 \\x41\\tB").get());

        // getError() throws NoSuchElementException if this unescape succeeds.
        var failure = Escape.unescape("bad \\xZZ").getError();
        System.out.println("failure: " + failure.getClass().getSimpleName() + ": " + failure.exception().getMessage());
    }
}
