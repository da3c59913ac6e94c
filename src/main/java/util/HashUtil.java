// The shrinker's outlined hash and string-join steps: mixHash/combine give (x + s.hashCode()) * m.
package util;

/**
 * Integer overflow wraps silently, and a null s throws NullPointerException. Example: x = 0, s =
 * "a" (hashCode 97), m = 31 gives 3007.
 */
public final class HashUtil {
    private HashUtil() {
    }

    public static int mixHash(int x, int m, String s) {
        return (x + s.hashCode()) * m;
    }

    public static int combine(int x, int m, String s) {
        return (x + s.hashCode()) * m;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * The int goes between the two strings, not after suffix: join("Tập ", "!", 3) gives "Tập 3!".
     */
    public static String join(String prefix, String suffix, int n) {
        return prefix + n + suffix;
    }
}
