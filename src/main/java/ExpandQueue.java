/*
 * Holds a binary max-heap of HeapEntry values keyed by float priority in an array that starts at 8
 * slots. removeTop returns the highest-priority value. Removal moves the hole at the root down to
 * a leaf, then sifts the former last entry up from there.
 */
import java.util.NoSuchElementException;

class ExpandQueue
{

    /**
     * Copies the larger child into the hole at each level until a leaf is reached, and returns
     * that leaf's index; on equal priorities child1 is taken.
     */
    private final int siftDown(int i)
    {
        int child0 = i + i + 1;
        if (child0 >= size)
            return i;
        int child1 = child0 + 1;
        int best = child1 == size ? child0 : heap[child0].priority > heap[child1].priority ? child0 : child1;

        heap[i] = heap[best];

        return siftDown(best);
    }

    final boolean isEmpty()
    {
        return size == 0;
    }

    final Object removeTop()
    {
        if (size == 0) {
            throw new NoSuchElementException("Attempt to remove from empty queue");
        }
        Object top = heap[0].value;
        // size shrinks first, so the last entry's slot is outside the range siftDown looks at.
        int newSize = --size;
        HeapEntry val = heap[newSize];
        int i = siftDown(0);
        siftUp(i, val);
        // Clearing the vacated slot drops the heap's reference to the moved entry.
        heap[newSize] = null;
        return top;
    }

    final void add(Object val, float pri)
    {
        if (size == heap.length)
        {
            HeapEntry old[] = heap;
            // Capacity doubles, for example from 8 to 16 slots.
            heap = new HeapEntry[old.length + old.length];
            for (int i = 0; i < size; i++)
                heap[i] = old[i];

        }
        siftUp(size, new HeapEntry(val, pri));
        size++;
    }

    private final void siftUp(int i, HeapEntry k)
    {
        if (i == 0)
        {
            heap[i] = k;
            return;
        }

        int parentIdx = (i - 1) / 2;
        HeapEntry ek = heap[parentIdx];

        // The test is strict, so an entry equal to its parent stays below it.
        if (k.priority > ek.priority)
        {
            heap[i] = ek;
            siftUp(parentIdx, k);
        }

        else
        {
            heap[i] = k;
        }
    }

    ExpandQueue()
    {
        size = 0;
        heap = new HeapEntry[8];
    }

    private HeapEntry heap[];
    private int size;
}
