package y6;

import e7.p_2;

/**
 * Static entry points that forward unchanged to c_2 and d_2.
 */
public abstract class b_2 extends d_2 {
    public static x6.d_2 a(p_2 format, Object input, x6.d_2 hints) {
        return c_2.a(format, input, hints);
    }

    public static x6.d_2 b(x6.d_2 content) {
        return c_2.b(content);
    }

    public static Object c() {
        return d_2.c();
    }
}
