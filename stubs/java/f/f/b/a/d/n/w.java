// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.d.n;

import java.util.concurrent.CountDownLatch;

/** Handler for "ad assets loaded" (no ad loads here, so it is never called). */
public class w {
    public w(CountDownLatch latch) {
    }
}
