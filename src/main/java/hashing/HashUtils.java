/*
 * Static helper that returns the value of the object's own hash method.
 */
package hashing;

import com.yandex.div.data.Hashable;

public abstract class HashUtils {
    /**
     * A null argument throws NullPointerException when hash is called.
     */
    public static int computeHash(Hashable hashable) {
        return hashable.hash();
    }
}
