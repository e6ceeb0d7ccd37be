// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.d.n;

import java.util.concurrent.CountDownLatch;

/** Handler for "ad assets failed to load" (never called here). */
public class x {
    public x(CountDownLatch latch) {
    }
}
