/*
 * Stores a canonical type, its raw class and its hash, all fixed at construction; equals compares
 * types through Gson's structural equality, so tokens built by subclassing and by fromType for the
 * same type match.
 */
package typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// Captures a generic type, either from the type argument of an anonymous subclass or from a given type.
public class TypeToken<T> {

    final Type type;

    final Class<?> rawType;

    final int hash;

    /**
     * For use as new TypeToken<List<String>>() {}: the anonymous subclass keeps the type argument,
     * which is read back here, giving raw type List.
     */
    protected TypeToken() {
        type = getSuperclassTypeArgument(getClass());
        rawType = $Gson$Types.getRawType(type);
        hash = type.hashCode();
    }

    public static TypeToken<?> fromClass(Class<?> classType) {
        return new TypeToken<>(classType);
    }

    public static TypeToken<?> fromType(Type type) { return new TypeToken<Object>(type); }

    static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A subclass that extends the raw TypeToken has a plain Class as its superclass and no
        // argument to read, so construction fails.
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<?> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken<?>
                && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }

    TypeToken(Type type) {
        // A null type is rejected before canonicalizing.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }
}
