// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import android.net.Uri;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/** An ad image. */
public interface ft0 {
    Uri getUri() throws RemoteException;

    IObjectWrapper p1() throws RemoteException;
}
