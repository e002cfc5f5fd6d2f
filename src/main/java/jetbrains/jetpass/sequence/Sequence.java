package jetbrains.jetpass.sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterable that can be read in parts. Any iterator source is a Sequence, for example list::iterator.
 */
public interface Sequence<T> extends Iterable<T> {
    /**
     * Skips the first count elements; past the end the sequence is empty.
     */
    default Sequence<T> skip(final int count) {
        return () -> {
            Iterator<T> iterator = iterator();
            for (int i = 0; i < count && iterator.hasNext(); i++) {
                iterator.next();
            }
            return iterator;
        };
    }

    /**
     * Takes at most the first count elements.
     */
    default Sequence<T> take(final int count) {
        return () -> new Iterator<T>() {
            private final Iterator<T> iterator = Sequence.this.iterator();
            private int taken;

            public boolean hasNext() {
                return taken < count && iterator.hasNext();
            }

            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                taken++;
                return iterator.next();
            }
        };
    }
}
