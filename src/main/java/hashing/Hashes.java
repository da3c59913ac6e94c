// The shrinker's outlined data-class hash step under a readable name: mix gives (x + s.hashCode()) * m,
// and a null s adds 0.
package hashing;

public final class Hashes {
    private Hashes() {
    }

    public static int mix(int x, int m, String s) {
        return (x + (s != null ? s.hashCode() : 0)) * m;
    }
}
