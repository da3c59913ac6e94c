// The shrinker's outlined data-class hash step under a readable name: mix gives (x + s.hashCode()) * m.
package hashing;

public final class Hashes {
    private Hashes() {
    }

    public static int mix(int x, int m, String s) {
        return (x + s.hashCode()) * m;
    }
}
