// The shrinker's outlined hash and concat steps under its name: d gives (x + s.hashCode()) * m, h and r join two strings.
package a1;

public final class d {
    private d() {
    }

    public static int d(int x, int m, String s) {
        return (x + s.hashCode()) * m;
    }

    public static String h(String a, String b) {
        return a + b;
    }

    public static String r(String a, String b) {
        return a + b;
    }
}
