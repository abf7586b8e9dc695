/*
 * Tests the error package: Result values and the Results collector, Failure wrappers, merging of
 * CheckedThrowable, and opening and closing resources through Close, Deferrable and Deferrer. The
 * helpers below build closers, openers and deferrables that only append strings to the shared log,
 * so each test can check the order of every open and close with one assertion at its end. The log
 * is an instance field, and JUnit Jupiter creates a new test instance for each test method by
 * default, so each test starts with an empty log.
 */
package net.zalrotix.error;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ErrorTest {
    private final List<String> log = new ArrayList<>();

    /**
     * The closer cannot fail, since its failure type is Infallible, and it logs "close name" only
     * when closed, not when built.
     */
    private Close<Infallible> closer(String name) {
        return () -> log.add("close " + name);
    }

    /**
     * The supplier logs "open name" only when called and then hands back the matching closer, so
     * the log shows when Close.openAll calls each supplier.
     */
    private Supplier<Close<Infallible>> opener(String name) {
        return () -> {
            log.add("open " + name);
            return closer(name);
        };
    }

    private Deferrable deferred(String name) {
        return Deferrable.of(closer(name));
    }

    @Test
    void fallibleResults() {
        Result<Integer, String> ok = Result.Ok(2);
        Result<Integer, String> error = Result.Error("bad");
        assertTrue(ok.isOk());
        assertFalse(error.isOk());
        assertEquals(4, ok.mapOk(i -> i * 2).get());
        assertEquals("BAD", error.mapError(String::toUpperCase).getError());
        assertEquals(3, ok.flatMap(i -> Result.Ok(i + 1)).get());
        assertEquals("bad", error.flatMap(i -> Result.Ok(i + 1)).getError());
        // filter turns Ok(2) into an Error from the supplier when the predicate fails: 2 % 2 == 1
        // is false, so the result is Error("odd"), while the next line keeps the same Ok because 2
        // is even.
        assertEquals("odd", ok.filter(i -> i % 2 == 1, () -> "odd").getError());
        assertEquals(ok, ok.filter(i -> i % 2 == 0, () -> "odd"));
        assertEquals(Result.Ok(1), Result.check(true, () -> 1, () -> "no"));
        // get on an Error throws ResultException carrying the error value in its cause's message,
        // here "bad"; getError on an Ok throws NoSuchElementException instead.
        assertEquals("bad", assertThrows(ResultException.class, error::get).getCause().getMessage());
        assertThrows(NoSuchElementException.class, ok::getError);
        assertEquals(Result.Ok(7), Result.tryGet(NumberFormatException.class, d -> Integer.parseInt("7")));

        // The collector keeps the Ok values in order in oks(), and result() is an Error listing
        // every error once any is present; an all-Ok stream instead yields Ok of the values.
        Results<Integer, String> all = Stream.of(ok, error, Result.<Integer, String>Ok(5), Result.<Integer, String>Error("worse"))
            .collect(Results.toResults());
        assertEquals(List.of(2, 5), all.oks());
        assertEquals(List.of("bad", "worse"), all.result().getError());
        assertEquals(List.of(2, 5), Stream.of(ok, Result.<Integer, String>Ok(5)).collect(Results.toResults()).result().get());
        // 200 does not fit a signed byte, so it comes back as the byte with the same bits: 200 -
        // 256 = -56.
        assertEquals(Result.Ok((byte) -56), Results.parseUnsignedByte("200"));
        assertInstanceOf(NumberFormatException.class, Results.parseLong("1.5").getError());
    }

    @Test
    void failuresAndCaughtThrowables() {
        var io = new IOException("io");
        Failure.Of<IOException> of = Failure.Of(io);
        assertArrayEquals(io.getStackTrace(), of.stackTrace());
        var other = new IOException("other");
        // Multi attaches each cause's exception to the outer exception as suppressed, in list
        // order.
        var multi = Failure.Multi(new Exception("all"), List.of(of, Failure.Of(other)));
        assertArrayEquals(new Throwable[] {io, other}, multi.exception().getSuppressed());

        CheckedThrowable<IOException> checked = CheckedThrowable.from(io, IOException.class);
        CheckedThrowable<IOException> runtime = CheckedThrowable.from(new IllegalStateException(), IOException.class);
        assertSame(checked, CheckedThrowable.merge(null, checked));
        // merge keeps the first throwable as the one thrown and adds the second to it as
        // suppressed, which the next line confirms on io itself; merging with null returns the
        // other argument unchanged.
        assertSame(io, assertThrows(IOException.class, CheckedThrowable.merge(checked, runtime)::throwAll));
        assertSame(runtime.throwable(), io.getSuppressed()[0]);
        assertThrows(IllegalStateException.class, runtime::throwAll);
    }

    @Test
    void openAndCloseGroups() {
        assertEquals(2, Close.openAll(opener("a"), opener("b")).size());
        assertEquals(1, Close.<Close<Infallible>>openAll(List.of(opener("c"))).size());
        List<Close<Infallible>> opened = Close.openAll(Stream.of(opener("d")), Stream.of(opener("e")));
        // closeAll runs the closers in the order given, so d closes before e; deferrers below
        // close in the reverse order.
        Close.closeAll(Infallible.class, opened.getFirst(), opened.getLast());
        Close.closeAll(Infallible.class, List.of(closer("f")));
        Close.closeAll(Infallible.class, Stream.of(closer("g")));
        assertEquals(List.of("open a", "open b", "open c", "open d", "open e",
            "close d", "close e", "close f", "close g"), log);
    }

    @Test
    void deferredCleanUp() {
        var deferrer = new Deferrer();
        deferrer.defer(deferred("a")).defer(Deferrable.noop()).defer(deferred("b"));
        assertFalse(deferrer.isClosed());
        // Closing runs deferred items in reverse order of registration, b before a; the noop adds
        // nothing to the log.
        deferrer.close();
        assertTrue(deferrer.isClosed());
        // combine also closes in reverse, d before c, and so do its list, stream and collector
        // forms.
        Deferrable.combine(deferred("c"), deferred("d")).close();
        Deferrable.combine(List.of(deferred("e")), List.of(deferred("f"))).close();
        Deferrable.combine(Stream.of(deferred("g")), Stream.of(deferred("h"))).close();
        Result<Deferrable, String> combined = Stream.<Result<Deferrable, String>>of(Result.Ok(deferred("i")), Result.Ok(deferred("j")))
            .collect(Deferrable.combining());
        combined.get().close();
        assertEquals(List.of("close b", "close a", "close d", "close c", "close f", "close e",
            "close h", "close g", "close j", "close i"), log);
    }

    @Test
    void checkRunsOnlyTheChosenSupplier() {
        // With a false condition only the error supplier may run; fail would throw if the Ok
        // supplier were called.
        assertEquals(Result.Error("no"), Result.check(false, () -> fail("ok supplier ran"), () -> "no"));
    }

    @Test
    void tryGetCatchesItsTypeAndRethrowsTheRest() {
        assertInstanceOf(NumberFormatException.class,
            Result.tryGet(NumberFormatException.class, d -> Integer.parseInt("x")).getError());
        // An exception outside the named type is rethrown as the same instance, not wrapped.
        var thrown = new IllegalStateException("outside");
        assertSame(thrown, assertThrows(IllegalStateException.class,
            () -> Result.tryGet(NumberFormatException.class, d -> { throw thrown; })));
        // An Error passes through even when RuntimeException is caught, since AssertionError is
        // not a RuntimeException.
        var error = new AssertionError("error");
        assertSame(error, assertThrows(AssertionError.class,
            () -> Result.tryGet(RuntimeException.class, d -> { throw error; })));
        // What the block defers through d is closed even though the block throws, so "close block"
        // is logged and the IOException becomes the Error.
        Result<Object, IOException> io = Result.tryGet(IOException.class, d -> {
            d.defer(deferred("block"));
            throw new IOException("io");
        });
        assertEquals("io", io.getError().getMessage());
        assertEquals(List.of("close block"), log);
    }

    @Test
    void fromWrapsEachKindOfThrowable() {
        assertNull(CheckedThrowable.from(null, IOException.class));
        assertInstanceOf(CheckedThrowable.Generic.class, CheckedThrowable.from(new IOException(), IOException.class));
        assertInstanceOf(CheckedThrowable.Generic.class,
            CheckedThrowable.from(new IllegalStateException(), IllegalStateException.class));
        assertInstanceOf(CheckedThrowable.ErrorThrowable.class, CheckedThrowable.from(new Error(), IOException.class));
        assertInstanceOf(CheckedThrowable.RuntimeExceptionThrowable.class,
            CheckedThrowable.from(new IllegalStateException(), IOException.class));
        // A checked exception outside the given type is not wrapped: from throws
        // IllegalStateException with it as the cause.
        var outside = new Exception("outside");
        assertSame(outside, assertThrows(IllegalStateException.class,
            () -> CheckedThrowable.from(outside, IOException.class)).getCause());
    }

    @Test
    void openAllClosesWhatItOpenedOnFailure() {
        var failure = new IllegalStateException("c fails");
        Supplier<Close<Infallible>> failing = () -> { throw failure; };
        // When the third supplier throws, openAll closes the two closers it already opened, a then
        // b, never calls the fourth, and rethrows the same exception.
        assertSame(failure, assertThrows(IllegalStateException.class,
            () -> Close.openAll(opener("a"), opener("b"), failing, opener("d"))));
        assertEquals(List.of("open a", "open b", "close a", "close b"), log);
        var error = new AssertionError("fails");
        Supplier<Close<Infallible>> erring = () -> { throw error; };
        assertSame(error, assertThrows(AssertionError.class, () -> Close.openAll(opener("e"), erring)));
        assertEquals("close e", log.getLast());
    }

    @Test
    void closeAllClosesEveryCloserAndMergesFailures() {
        var first = new IOException("first");
        var second = new IllegalStateException("second");
        Close<IOException> a = () -> { throw first; };
        Close<IOException> b = () -> log.add("close b");
        Close<IOException> c = () -> { throw second; };
        // A closer that throws does not stop the rest: b still runs, the first failure is thrown,
        // and the later one is attached to it as suppressed.
        assertSame(first, assertThrows(IOException.class, () -> Close.closeAll(IOException.class, a, b, c)));
        assertArrayEquals(new Throwable[] {second}, first.getSuppressed());
        assertEquals(List.of("close b"), log);
    }

    @Test
    void deferrersCloseInReverseAndLeaveTheirParent() {
        var parent = new Deferrer();
        var child = new Deferrer(parent);
        child.defer(deferred("a")).defer(deferred("b"));
        child.close();
        // Closing the child removes it from its parent's deferrables.
        assertTrue(parent.deferrables.isEmpty());
        var kept = new Deferrer(parent);
        kept.defer(deferred("c"));
        var item = deferred("d");
        parent.defer(item);
        // "close d" appears only once in the log, so closing the parent afterwards does not run d
        // again; the parent then closes the still open child kept, logging "close c".
        item.close();
        parent.close();
        assertTrue(kept.isClosed());
        // An item deferred onto an already closed deferrer is closed at once, logging "close e".
        Deferrer.closed().defer(deferred("e"));
        assertEquals(List.of("close b", "close a", "close d", "close c", "close e"), log);
    }

    @Test
    void combiningClosesTheOpenedOnesOnFailure() {
        Result<Deferrable, String> combined = Stream.<Result<Deferrable, String>>of(
            Result.Ok(deferred("a")), Result.Error("first"), Result.Ok(deferred("b")), Result.Error("second")
        ).collect(Deferrable.combining());
        // The combined result is the first error, and every Ok deferrable gathered is closed, a
        // before b.
        assertEquals("first", combined.getError());
        assertEquals(List.of("close a", "close b"), log);
    }
}
