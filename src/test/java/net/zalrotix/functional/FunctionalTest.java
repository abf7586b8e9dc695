/*
 * Tests the functional interfaces P2, R and S and the Sets helpers: composing two-input
 * predicates, wrapping runnables and suppliers, and building ordered read-only sets. Side effects
 * go into the shared log so a test can check which wrapped functions ran and in what order, and
 * the predicate lt, true when the first input is less than the second, is the base of most
 * predicate tests.
 */
package net.zalrotix.functional;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SequencedSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class FunctionalTest {
    private final List<Object> log = new ArrayList<>();
    private final P2<Integer, Integer> lt = (a, b) -> a < b;

    @Test
    void twoInputPredicates() {
        assertSame(lt, P2.of(lt));
        assertTrue(P2.<Integer, Integer>of(Integer::equals).test(1, 1));
        assertFalse(lt.flip().test(1, 2));
        assertTrue(lt.not().test(2, 1));
        assertFalse(lt.and2((a, b) -> a > 0).test(-1, 2));
        assertTrue(lt.or2((a, b) -> a.equals(b)).test(2, 2));
        assertEquals("yes", lt.map(b -> b ? "yes" : "no").apply(1, 2));
        // prePeek sees the inputs before the test and mapUnit drops the boolean, so only 1 is
        // logged.
        lt.prePeek((a, b) -> log.add(a)).mapUnit().accept(1, 2);
        // Both strings are parsed first, so 9 < 10 is compared as numbers and is true.
        assertTrue(lt.<String, String>preMap(Integer::parseInt, Integer::parseInt).test("9", "10"));
        assertTrue(lt.preMapEntry().test(Map.entry(1, 2)));
        assertTrue(lt.filter(b -> !b).test(2, 1));
        assertFalse(lt.preFilter((a, b) -> a > 0).test(-1, 2));
        // The second input's predicate rejects 2, so the result is false.
        assertFalse(lt.preFilter(a -> true, b -> b < 0).test(1, 2));
        // prePeek logs the inputs before the test and peek logs its result after, so the log ends
        // with 1, "1,2", true.
        assertTrue(lt.peek(log::add).prePeek((a, b) -> log.add(a + "," + b)).test(1, 2));
        assertEquals(List.of(1, "1,2", true), log);
        assertTrue(lt.with(1).test(2));
        assertTrue(lt.withS(() -> 1).test(2));
        // withF fixes the second input: withF(1).test(0) checks 0 < 1.
        assertTrue(lt.withF(1).test(0));
        assertTrue(lt.withFS(() -> 1).test(0));
        assertTrue(lt.with(1, 2).get());
        assertTrue(lt.withS(() -> 1, () -> 2).get());
    }

    @Test
    void runnables() {
        R a = () -> log.add("a");
        assertSame(a, R.of(a));
        R.noop().run();
        // The lazy wrapper runs a only on its first run, so two calls log one "a".
        R lazy = a.lazy();
        lazy.run();
        lazy.run();
        assertEquals("x", a.map(() -> "x").get());
        a.<String>preMap(log::add).accept("p");
        a.preFilter(() -> false).run();
        a.preFilter(() -> true).run();
        a.flatMap(() -> () -> log.add("next")).run();
        a.preFlatMap(() -> () -> log.add("first")).run();
        a.peek(() -> log.add("after")).run();
        a.prePeek(() -> log.add("before")).run();
        a.ignore().accept(1);
        a.ignore2().accept(1, 2);
        // Traced: lazy "a", map "a", preMap "p" then "a", the false preFilter skips a, the true
        // one runs it, flatMap "a" then "next", preFlatMap "first" then "a", peek "a" then
        // "after", prePeek "before" then "a", and each ignore form "a".
        assertEquals(List.of("a", "a", "p", "a", "a", "a", "next", "first", "a", "a", "after", "before", "a",
            "a", "a"), log);
    }

    @Test
    void suppliers() {
        AtomicInteger calls = new AtomicInteger();
        S<Integer> counter = calls::incrementAndGet;
        assertSame(counter, S.of(counter));
        LazySupplier<Integer> lazy = counter.lazy();
        // The counter is called once, on the first get, and its 1 is reused after that.
        assertEquals(1, lazy.get());
        assertEquals(1, lazy.get());
        assertEquals("2", counter.map(String::valueOf).get());
        counter.mapUnit().run();
        // The counter is called only once here, giving 4, since the next call yields 5.
        assertEquals(8, counter.flatMap(o -> i -> o + i).get());
        assertEquals(5, counter.preFlatMap(() -> () -> log.add("before")).get());
        assertEquals(6, counter.peek(log::add).get());
        assertEquals(7, counter.prePeek(() -> log.add("pre")).get());
        assertEquals(List.of("before", 6, "pre"), log);
        assertEquals("c", S.with("c").get());
        assertEquals(8, S.withS(counter).get());
        // Both applies return 9, so the counter is called once for this wrapper, and ignore2 below
        // likewise returns 10 twice.
        F<Object, Integer> ignore = counter.ignore();
        assertEquals(9, ignore.apply("x"));
        assertEquals(9, ignore.apply("y"));
        F2<Object, Object, Integer> ignore2 = counter.ignore2();
        assertEquals(10, ignore2.apply(1, 2));
        assertEquals(10, ignore2.apply(3, 4));
    }

    @Test
    void sets() {
        // The duplicate 3 is dropped and the first-seen order kept; the set and its reversed view
        // reject changes.
        SequencedSet<Integer> set = Sets.sequenced(3, 1, 3, 2);
        assertEquals(List.of(3, 1, 2), List.copyOf(set));
        assertEquals(List.of(2, 1, 3), List.copyOf(set.reversed()));
        assertThrows(UnsupportedOperationException.class, () -> set.add(4));
        assertThrows(UnsupportedOperationException.class, () -> set.reversed().remove(3));
        assertEquals(List.of("b", "a"), List.copyOf(Sets.sequenced(List.of("b", "a", "b"))));
        assertEquals(Set.of(2), Sets.intersection(Set.of(1, 2), Set.of(2, 3)));
        assertEquals(Set.of(1, 2, 3), Sets.union(Set.of(1, 2), Set.of(2, 3)));
    }

    @Test
    void andOrStopAtTheFirstDecidingAnswer() {
        // counted logs a and returns true, so the log shows whether it was reached: and2 skips it
        // when lt is false, or2 when lt is true.
        P2<Integer, Integer> counted = (a, b) -> log.add(a);
        assertFalse(lt.and2(counted).test(2, 1));
        assertTrue(lt.or2(counted).test(1, 2));
        assertTrue(log.isEmpty());
        assertTrue(lt.and2(counted).test(1, 2));
        assertEquals(List.of(1), log);
    }

    @Test
    void filtersRejectWithoutTesting() {
        P2<Integer, Integer> counted = (a, b) -> log.add(a);
        // Each rejecting filter yields false before counted can run.
        assertFalse(counted.preFilter((a, b) -> false).test(1, 2));
        assertFalse(counted.preFilter(a -> true, b -> false).test(1, 2));
        assertFalse(counted.preFilter(a -> false, b -> true).test(1, 2));
        assertTrue(log.isEmpty());
    }

    @Test
    void suppliedInputsAreAskedOnEachTest() {
        AtomicInteger calls = new AtomicInteger();
        // The supplier is called on each test: 1 < 5 is true, then 2 < 2 is false, then the
        // two-supplier form gives 3 < 4 and 4 < 4.
        P<Integer> fromSupplier = lt.withS(calls::incrementAndGet);
        assertTrue(fromSupplier.test(5));
        assertFalse(fromSupplier.test(2));
        assertEquals(2, calls.get());
        S<Boolean> both = lt.withS(calls::incrementAndGet, () -> 4);
        assertTrue(both.get());
        assertFalse(both.get());
    }
}
