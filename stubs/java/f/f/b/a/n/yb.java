// Stand-in for the mobile ads library (not rebuilt: ads show nothing)
package f.f.b.a.n;

import android.view.View;

/** The ad web view. */
public interface yb {
    View getView();

    Handlers l();

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadData(String data, String mimeType, String encoding);

    interface Handlers {
        void a(String path, Object handler);

        void a(Object listener);
    }
}
