/*
 * Reads T from the anonymous subclass's generic superclass at construction, so new
 * TypeReference<List<X>>(){}.getType() returns List<X>.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type for JsonHelper.fromJson: new TypeReference&lt;List&lt;X&gt;&gt;(){}.getType().
 */
public abstract class TypeReference<T> {

    private final Type type;

    protected TypeReference() {
        Type superclass = getClass().getGenericSuperclass();
        type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
