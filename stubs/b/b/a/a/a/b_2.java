package b.b.a.a.a;

import java.util.HashMap;

/**
 * Stand-in for the billing library's cache of owned products: b maps a product id to its
 * purchase. It starts empty; nothing but a test's own call fills it.
 */
public class b_2 {

    public final HashMap<String, h> b = new HashMap<>();

    /** Reloads the owned products; the stand-in has no store to reload from. */
    public void j() {
    }
}
