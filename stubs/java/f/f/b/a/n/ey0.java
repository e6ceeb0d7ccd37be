// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import android.os.RemoteException;

/** An ad response. */
public class ey0 {
    public xx0 b;
    public Mapper c;

    public interface Mapper {
        xy0 Z0() throws RemoteException;

        az0 j1() throws RemoteException;
    }
}
