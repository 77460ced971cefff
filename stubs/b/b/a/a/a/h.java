package b.b.a.a.a;

/**
 * Stand-in for the billing library's purchase details, handed to c_2.c_3.a with a completed
 * purchase. The app reads none of its fields.
 */
public class h {
}
