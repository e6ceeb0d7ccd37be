// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface qy0 {
    IObjectWrapper getView() throws RemoteException;
}
