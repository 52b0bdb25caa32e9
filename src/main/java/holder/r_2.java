package holder;

import java.util.ArrayList;
import java.util.List;

public class r_2<T> {

    public T a;

    @SuppressWarnings("unchecked")
    public r_2(int capacity) {
        a = (T) new ArrayList<Object>(capacity);
    }

    public Object e(int idx) {
        List<?> list = (List<?>) a;
        return idx >= 0 && idx < list.size() ? list.get(idx) : null;
    }
}
