/*
 * Holds one value of type T, created as an ArrayList. getOrNull reads it as a list and gives null
 * for an index outside 0 to size-1.
 */
package holder;

import java.util.ArrayList;
import java.util.List;

public class ListHolder<T> {

    public T list;

    @SuppressWarnings("unchecked")
    public ListHolder(int capacity) {
        list = (T) new ArrayList<Object>(capacity);
    }

    public Object getOrNull(int idx) {
        List<?> items = (List<?>) list;
        return idx >= 0 && idx < items.size() ? items.get(idx) : null;
    }
}
