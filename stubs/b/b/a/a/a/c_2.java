package b.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the in-app billing library's processor (billing is not rebuilt here). It answers
 * unpaid: it reports itself initialised on the main thread after construction, as a service
 * binding would call back, and a purchase of a product that is not in the owned list (e.b)
 * completes nothing and reports an error to the handler. Only a test's own call that puts a
 * product into e.b marks it paid; a purchase of it then completes through the handler.
 */
public class c_2 {

    /** Callbacks of the billing processor. */
    public interface c_3 {
        /** A purchase of productId completed. */
        void a(String productId, h details);

        /** Billing reported an error. */
        void b(String error);

        /** Billing is initialised. */
        void b();
    }

    public final b_2 e = new b_2();
    private final c_3 handler;

    public c_2(Context context, String licenseKey, String merchantId, c_3 handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                c_2.this.handler.b();
            }
        });
    }

    /** Whether the billing service is there; the stand-in always is. */
    public static boolean k(Context context) {
        return true;
    }

    /** Whether productId is owned. */
    public boolean h(String productId) {
        return e.b.containsKey(productId);
    }

    /** Purchases productId. */
    public void q(Activity activity, String productId) {
        if (h(productId)) {
            handler.a(productId, e.b.get(productId));
        } else {
            handler.b("Purchase of " + productId + " not completed");
        }
    }

    /** Handles a purchase screen's result; the stand-in opens none, so it handles nothing. */
    public boolean n(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the processor. */
    public void m() {
    }
}
