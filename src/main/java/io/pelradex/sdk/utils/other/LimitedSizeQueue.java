package io.pelradex.sdk.utils.other;

import java.util.ArrayList;

/**
 * A list of the latest entries: adding past the maximum size drops the oldest. The list itself is
 * public, so whatever is assigned to it directly is kept whole.
 */
public class LimitedSizeQueue<E> {

    public ArrayList<E> list = new ArrayList<>();
    private final int maxSize;

    public LimitedSizeQueue(int maxSize) {
        this.maxSize = maxSize;
    }

    public boolean add(E element) {
        list.add(element);
        // This is a loop rather than a single removal. With a maximum of zero or less, every add
        // leaves the list empty.
        while (list.size() > maxSize) {
            list.remove(0);
        }
        return true;
    }
}
