package net.zalrotix.convert;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Pattern;

import net.zalrotix.convert.CollectionConverters.EntriesFailure;
import net.zalrotix.convert.CollectionConverters.EntryDescription;
import net.zalrotix.convert.CollectionConverters.SizeOutOfBoundsException;
import net.zalrotix.convert.CollectionConverters.TupleFailure;
import net.zalrotix.convert.Escape.UnescapeFailure;
import net.zalrotix.convert.NumberConverters.NumberConvertFailure;
import net.zalrotix.error.Failure;
import net.zalrotix.error.Infallible;
import net.zalrotix.error.Result;
import net.zalrotix.functional.Unit;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConvertTest {
    private static final Context CTX = new Context();

    private static <O> O ok(Converter<String, O, ?> converter, String text) {
        return converter.tryConvert(CTX, text).get();
    }

    private static Exception failure(Converter<String, ?, ?> converter, String text) {
        return converter.tryConvert(CTX, text).getError().exception();
    }

    @Test
    void composeConverters() {
        Converter<String, String, Failure> chain = Converter.of(StringConverters.ofInt())
            .<Failure>mapError(e -> e)
            .map(Converter.<Integer>identity())
            .mapOk(i -> i * 2)
            .mapOk((ctx, i) -> "n=" + i)
            .filter(s -> s.length() < 6, () -> Failure.Of(new Exception("too long")));
        assertEquals("n=42", ok(chain, "21"));
        assertInstanceOf(NumberFormatException.class, failure(chain, "x"));
        assertEquals("too long", failure(chain, "500").getMessage());

        AtomicInteger calls = new AtomicInteger();
        Converter<String, Integer, Failure> stopped = Converter
            .<String, String, Failure>failing(() -> Failure.Of(new Exception("stop")))
            .map(Converter.infallible((ctx, s) -> calls.incrementAndGet()))
            .mapError((ctx, e) -> Failure.Of(new Exception("mapped " + e.exception().getMessage())));
        assertEquals("mapped stop", failure(stopped, "a").getMessage());
        assertEquals(0, calls.get());
        assertSame(Unit.unit(), ok(Converter.ignore(), "a"));
    }

    @Test
    void pickAmongAlternatives() {
        Converter<String, Number, Failure.Multi<Failure.Of<NumberFormatException>>> number =
            Converter.either(StringConverters.ofInt(), StringConverters.ofDouble());
        assertEquals(3, ok(number, "3"));
        assertEquals(2.5, ok(number, "2.5"));
        Failure.Multi<Failure.Of<NumberFormatException>> multi = number.tryConvert(CTX, "x").getError();
        assertEquals(2, multi.causes().size());
        assertEquals(2, multi.exception().getSuppressed().length);

        Converter<String, String, Converter.VariantFailure<String>> color = Converter.variant("red", "green");
        assertEquals("green", ok(color, "green"));
        assertEquals("blue", color.tryConvert(CTX, "blue").getError().value());
    }

    @Test
    void feedContext() {
        Context.Key<Integer> base = new Context.Key<>();
        Context.Key<String> tag = new Context.Key<>();
        Converter<String, String, Infallible> show = Converter.infallible(
            (ctx, s) -> s + ctx.find(base).map(b -> ":" + b).orElse("") + ctx.find(tag).orElse(""));
        Context two = CTX.with(base, 2);
        assertEquals("a:1", ok(show.withContext(base, 1), "a"));
        assertEquals("a:2", show.withContextIfAbsent(base, 1).tryConvert(two, "a").get());
        Function<Context, Integer> five = ctx -> 5;
        Function<Context, String> hash = ctx -> "#" + ctx.get(base);
        assertEquals("a:5", ok(show.withContextIfAbsent(base, five), "a"));
        assertEquals("a:2#2", show.withContext(tag, hash).tryConvert(two, "a").get());
        assertEquals("a", show.withoutContext(base).tryConvert(two, "a").get());
        assertTrue(two.without(base).find(base).isEmpty());
        assertEquals(2, two.get(base));
    }

    @Test
    void parseText() {
        assertEquals(true, ok(StringConverters.ofBoolean(), "TRUE"));
        assertEquals((byte) -5, ok(StringConverters.ofByte(), "-5"));
        assertEquals((byte) -56, ok(StringConverters.unsignedByte(), "200"));
        assertEquals((short) -300, ok(StringConverters.ofShort(), "-300"));
        assertEquals((short) -1, ok(StringConverters.unsignedShort(), "65535"));
        assertEquals('x', ok(StringConverters.ofChar(), "x"));
        assertEquals(42, ok(StringConverters.ofInt(), "42"));
        assertEquals(-1, ok(StringConverters.unsignedInt(), "4294967295"));
        assertEquals(-7L, ok(StringConverters.ofLong(), "-7"));
        assertEquals(-1L, ok(StringConverters.unsignedLong(), "18446744073709551615"));
        assertEquals(1.5f, ok(StringConverters.ofFloat(), "1.5"));
        assertEquals(0.25, ok(StringConverters.ofDouble(), "0.25"));
        UUID uuid = UUID.randomUUID();
        assertEquals(uuid, ok(StringConverters.uuid(), uuid.toString()));
        assertEquals("123456789012345678901234567890",
            ok(StringConverters.bigInteger(), "123456789012345678901234567890").toString());
        assertEquals("1.50", ok(StringConverters.bigDecimal(), "1.50").toString());
        assertEquals(TimeUnit.SECONDS, ok(StringConverters.ofEnum(TimeUnit.class), "SECONDS"));

        assertInstanceOf(NumberFormatException.class, failure(StringConverters.ofInt(), "x"));
        assertInstanceOf(IllegalArgumentException.class, failure(StringConverters.uuid(), "x"));
        assertInstanceOf(IllegalArgumentException.class, failure(StringConverters.ofEnum(TimeUnit.class), "x"));
    }

    @Test
    void splitAndReadSequence() {
        assertEquals(List.of("a", "b"), ok(StringConverters.split(Pattern.compile(",")), ",a,,b,"));
        var count = StringConverters.ofInt();
        var size = StringConverters.ofDouble();
        var sequence = StringConverters.sequence(Pattern.compile(":"), count, size);
        TupleResult read = ok(sequence, "3:4.5");
        assertEquals(3, read.get(count));
        assertEquals(4.5, read.find(size).orElseThrow());
        assertInstanceOf(TupleFailure.Size.class, sequence.tryConvert(CTX, "3").getError());
        assertInstanceOf(TupleFailure.Conversions.class, sequence.tryConvert(CTX, "x:1").getError());
        Converter<Collection<String>, TupleResult, TupleFailure<Failure.Of<NumberFormatException>>> tuple =
            CollectionConverters.tuple(count, size);
        assertEquals(4.5, tuple.tryConvert(CTX, List.of("1", "4.5")).get().get(size));
    }

    private static <I, O> void narrows(
        Converter<I, O, NumberConvertFailure> converter, I min, O minOut, I max, O maxOut, I below, I above
    ) {
        assertEquals(minOut, converter.tryConvert(CTX, min).get());
        assertEquals(maxOut, converter.tryConvert(CTX, max).get());
        assertEquals(below, converter.tryConvert(CTX, below).getError().source());
        assertEquals(above, converter.tryConvert(CTX, above).getError().source());
    }

    @Test
    void narrowNumbersAtTheirEdges() {
        narrows(NumberConverters.longToInteger(),
            -2147483648L, Integer.MIN_VALUE, 2147483647L, Integer.MAX_VALUE, -2147483649L, 2147483648L);
        narrows(NumberConverters.longToUnsignedInteger(), 0L, 0, 4294967295L, -1, -1L, 4294967296L);
        narrows(NumberConverters.longToShort(), -32768L, (short) -32768, 32767L, (short) 32767, -32769L, 32768L);
        narrows(NumberConverters.longToUnsignedShort(), 0L, (short) 0, 65535L, (short) -1, -1L, 65536L);
        narrows(NumberConverters.longToByte(), -128L, (byte) -128, 127L, (byte) 127, -129L, 128L);
        narrows(NumberConverters.longToUnsignedByte(), 0L, (byte) 0, 255L, (byte) -1, -1L, 256L);
        narrows(NumberConverters.integerToShort(), -32768, (short) -32768, 32767, (short) 32767, -32769, 32768);
        narrows(NumberConverters.integerToUnsignedShort(), 0, (short) 0, 65535, (short) -1, -1, 65536);
        narrows(NumberConverters.integerToByte(), -128, (byte) -128, 127, (byte) 127, -129, 128);
        narrows(NumberConverters.integerToUnsignedByte(), 0, (byte) 0, 255, (byte) -1, -1, 256);
        narrows(NumberConverters.shortToByte(),
            (short) -128, (byte) -128, (short) 127, (byte) 127, (short) -129, (short) 128);
        narrows(NumberConverters.shortToUnsignedByte(),
            (short) 0, (byte) 0, (short) 255, (byte) -1, (short) -1, (short) 256);
        assertEquals("Input `300` does not fit into signed byte",
            NumberConverters.integerToByte().tryConvert(CTX, 300).getError().exception().getMessage());
    }

    @Test
    void convertCollections() {
        var each = CollectionConverters.each(StringConverters.ofInt());
        assertEquals(List.of(1, 2), each.tryConvert(CTX, List.of("1", "2")).get());
        assertEquals(2, each.tryConvert(CTX, List.of("1", "x", "y")).getError().causes().size());
        Converter<List<String>, List<String>, Failure.Of<SizeOutOfBoundsException>> sized =
            CollectionConverters.sized(Bounds.Inclusive(1, 2));
        List<String> one = List.of("a");
        assertSame(one, sized.tryConvert(CTX, one).get());
        assertInstanceOf(SizeOutOfBoundsException.class, sized.tryConvert(CTX, List.of()).getError().exception());
    }

    private final EntryDescription<String, String, Integer, Failure.Of<NumberFormatException>> port =
        EntryDescription.required("port", StringConverters.ofInt());
    private final EntryDescription<String, String, String, Infallible> host =
        EntryDescription.optional(List.of("host", "h"), Converter.identity());
    private final EntryDescription<String, String, String, Infallible> flag =
        EntryDescription.optionalEntry("flag", Converter.infallible((ctx, e) -> e.getKey() + "=" + e.getValue()));
    private final Converter<Iterable<Entry<String, String>>, EntriesResult, EntriesFailure<String, String, Failure>>
        config = CollectionConverters.entries(port, host, flag);

    @SafeVarargs
    private static <E extends Failure> EntriesFailure<String, String, E> entriesFailure(
        Converter<Iterable<Entry<String, String>>, EntriesResult, EntriesFailure<String, String, E>> converter,
        Entry<String, String>... entries
    ) {
        return converter.tryConvert(CTX, List.of(entries)).getError();
    }

    @Test
    void convertEntries() {
        EntriesResult read = config.tryConvert(CTX, List.of(Map.entry("port", "80"), Map.entry("h", "x"))).get();
        assertEquals(80, read.get(port));
        assertEquals("x", read.get(host));
        assertTrue(read.find(flag).isEmpty());
        var joined = EntryDescription.requiredEntry("k", Converter.<Entry<String, String>, String>infallible(
            (ctx, e) -> e.getKey() + e.getValue()));
        var whole = EntryDescription.ofEntry(List.of("n"), Converter.<Entry<String, String>>identity(), true);
        var entries = CollectionConverters.entries(joined, whole);
        EntriesResult both = entries.tryConvert(CTX, List.of(Map.entry("k", "v"), Map.entry("n", "m"))).get();
        assertEquals("kv", both.get(joined));
        assertEquals(Map.entry("n", "m"), both.get(whole));
        assertInstanceOf(EntriesFailure.UnsatisfiedItems.class, entriesFailure(entries, Map.entry("k", "v")));
    }

    @Test
    void entriesFailEachWay() {
        var extraneous = (EntriesFailure.ExtraneousKey<String, String, Failure>)
            entriesFailure(config, Map.entry("port", "1"), Map.entry("other", "1"));
        assertEquals("other", extraneous.key());
        var twice = CollectionConverters.entries(port, EntryDescription.of("port", StringConverters.ofInt(), false));
        var ambiguous = (EntriesFailure.AmbiguousKey<String, String, ?>) entriesFailure(twice, Map.entry("port", "1"));
        assertEquals("port", ambiguous.key());
        var clashing = (EntriesFailure.ClashingKeys<String, String, Failure>)
            entriesFailure(config, Map.entry("host", "a"), Map.entry("h", "b"));
        assertEquals(List.of("host", "h"), List.of(clashing.a(), clashing.b()));
        var conversion = (EntriesFailure.Conversion<String, String, Failure>)
            entriesFailure(config, Map.entry("port", "x"));
        assertInstanceOf(NumberFormatException.class, conversion.cause().exception());
        var unsatisfied = (EntriesFailure.UnsatisfiedItems<String, String, Failure>)
            entriesFailure(config, Map.entry("flag", "on"));
        assertEquals(List.of(port), unsatisfied.items());
    }

    @Test
    void bounds() {
        assertTrue(Bounds.<Integer>Any().test(null));
        assertTrue(Bounds.Exactly(1, 3).test(3));
        assertFalse(Bounds.Exactly(List.of(1, 3)).test(2));
        assertTrue(Bounds.From(3).test(3));
        assertFalse(Bounds.From(3).test(2));
        assertTrue(Bounds.To(3).test(2));
        assertFalse(Bounds.To(3).test(3));
        assertTrue(Bounds.ToInclusive(3).test(3));
        assertFalse(Bounds.ToInclusive(3).test(4));
        assertTrue(Bounds.Exclusive(1, 5).test(1));
        assertFalse(Bounds.Exclusive(1, 5).test(5));
        assertFalse(Bounds.Exclusive(1, 5).test(0));
        assertTrue(Bounds.Inclusive(1, 5).test(5));
        assertFalse(Bounds.Inclusive(1, 5).test(6));
        assertFalse(Bounds.Inclusive(1, 5).test(0));
        assertThrows(IllegalArgumentException.class, () -> Bounds.Exclusive(3, 3));
        assertThrows(IllegalArgumentException.class, () -> Bounds.Inclusive(4, 3));

        var item = StringConverters.ofInt();
        assertEquals(Bounds.From(3), ok(Bounds.From.parser(item), " 3 .. "));
        assertEquals(Bounds.To(5), ok(Bounds.To.parser(item), ".. 5"));
        assertEquals(Bounds.ToInclusive(5), ok(Bounds.ToInclusive.parser(item), "..= 5"));
        assertEquals(Bounds.Exclusive(1, 5), ok(Bounds.Exclusive.parser(item), "1 .. 5"));
        assertEquals(Bounds.Inclusive(5, 5), ok(Bounds.Inclusive.parser(item), "5..=5"));
        assertEquals(Bounds.Exactly(1, 2, 3), ok(Bounds.Exactly.parser(item), "1 , 2;3"));
        assertEquals(Bounds.Inclusive(1, 5), ok(Bounds.bounds(item), "1..=5"));
    }

    @Test
    void boundParsersFailWithoutThrowing() {
        var item = StringConverters.ofInt();
        var bounds = Bounds.bounds(item);
        Map<String, Bounds<Integer>> forms = Map.of("-2..=7", Bounds.Inclusive(-2, 7), "1..5", Bounds.Exclusive(1, 5),
            "..=5", Bounds.ToInclusive(5), "..5", Bounds.To(5), "3..", Bounds.From(3), "1;2", Bounds.Exactly(1, 2));
        forms.forEach((text, expected) -> assertEquals(expected, ok(bounds, text)));
        assertEquals(6, bounds.tryConvert(CTX, "7..3").getError().causes().size());
        assertInstanceOf(Bounds.From.ParserFailure.NotMatching.class,
            Bounds.From.parser(item).tryConvert(CTX, "3").getError());
        assertInstanceOf(Bounds.From.ParserFailure.Conversions.class,
            Bounds.From.parser(item).tryConvert(CTX, "x..").getError());
        assertInstanceOf(Bounds.To.ParserFailure.NotMatching.class,
            Bounds.To.parser(item).tryConvert(CTX, "5").getError());
        assertInstanceOf(Bounds.ToInclusive.ParserFailure.NotMatching.class,
            Bounds.ToInclusive.parser(item).tryConvert(CTX, "..5").getError());
        assertInstanceOf(Bounds.Exclusive.ParserFailure.WrongOrder.class,
            Bounds.Exclusive.parser(item).tryConvert(CTX, "5..5").getError());
        assertInstanceOf(Bounds.Inclusive.ParserFailure.WrongOrder.class,
            Bounds.Inclusive.parser(item).tryConvert(CTX, "7..=3").getError());
        assertInstanceOf(Bounds.Inclusive.ParserFailure.Sequence.class,
            Bounds.Inclusive.parser(item).tryConvert(CTX, "1..=x").getError());
        assertEquals(1, Bounds.Exactly.parser(item).tryConvert(CTX, "1,x").getError().causes().size());
    }

    @Test
    void tupleChecksSizeFirstAndKeysByConverter() {
        AtomicInteger calls = new AtomicInteger();
        Converter<String, Integer, Infallible> counting = Converter.infallible((ctx, s) -> calls.incrementAndGet());
        var tuple = CollectionConverters.tuple(counting, counting);
        var size = (TupleFailure.Size<Infallible>) tuple.tryConvert(CTX, List.of("a", "b", "c")).getError();
        assertInstanceOf(SizeOutOfBoundsException.class, size.cause().exception());
        assertEquals(0, calls.get());
        assertEquals(2, tuple.tryConvert(CTX, List.of("a", "b")).get().get(counting));
    }

    @Test
    void escapeAndUnescape() {
        String text = "a\"b\\c\n\t\r\b\f";
        assertEquals("a\\\"b\\\\c\\n\\t\\r\\b\\f", Escape.escape(text));
        assertEquals(text, Escape.unescape(Escape.escape(text)).get());
        assertEquals("AéA", Escape.unescape("\\x41\\u00e9\\X41").get());
        assertInstanceOf(UnescapeFailure.InvalidEscapeLength.class, Escape.unescape("ab\\").getError());
        assertInstanceOf(UnescapeFailure.InvalidEscapeHex.class, Escape.unescape("\\xZZ").getError());
        assertEquals("a\\qb", Escape.unescape("a\\qb").get());
    }

    @Test
    void unescapeLongEscapesAndBadOnes() {
        assertEquals("\uD83D\uDE00!", Escape.unescape("\\U0001F600!").get());
        assertEquals("\n", Escape.unescape("\\N").get());
        assertInstanceOf(UnescapeFailure.InvalidEscapeLength.class, Escape.unescape("\\u12").getError());
        assertInstanceOf(UnescapeFailure.InvalidEscapeLength.class, Escape.unescape("\\U0001F60").getError());
        var hex = (UnescapeFailure.InvalidEscapeHex) Escape.unescape("ok\\xZZ").getError();
        assertEquals("\\xZZ", hex.escape());
        assertInstanceOf(NumberFormatException.class, hex.cause().exception());
        for (String text : List.of("\\U00110000", "\\x-1"))
            assertInstanceOf(UnescapeFailure.InvalidEscapeHex.class, Escape.unescape(text).getError());
    }

    @Test
    void parseHelpersAtTheirEdges() {
        assertEquals((byte) -1, ok(StringConverters.unsignedByte(), "255"));
        for (String text : List.of("256", "-1"))
            assertInstanceOf(NumberFormatException.class, failure(StringConverters.unsignedByte(), text));
        assertInstanceOf(NumberFormatException.class, failure(StringConverters.unsignedShort(), "65536"));
        assertEquals(false, ok(StringConverters.ofBoolean(), "False"));
        assertInstanceOf(NumberFormatException.class, failure(StringConverters.ofBoolean(), "yes"));
        for (String text : List.of("", "ab"))
            assertInstanceOf(NumberFormatException.class, failure(StringConverters.ofChar(), text));
    }
}
