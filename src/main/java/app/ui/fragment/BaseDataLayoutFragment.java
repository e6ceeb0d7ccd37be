package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.image.ImageViewLoader;
import app.prefs.LayoutIds;
import app.prefs.ViewIds;

/**
 * Wraps the subclass layout in a template with a loader view, a content frame and an optional
 * label stub, and switches between loading, content and empty states.
 */
public abstract class BaseDataLayoutFragment extends BaseFragment {

    public View loaderView;
    public FrameLayout contentFrame;
    public View labelView;
    public View contentView;


    public void startLoaderAnimation() {
        ImageView loaderImage = (ImageView) loaderView;
        // One ImageViewLoader instance is shared. It is created with the first loader image,
        // reset on every call and dropped when the view is destroyed.
        if (ImageViewLoader.instance == null) {
            ImageViewLoader.instance = new ImageViewLoader(loaderImage);
        }
        ImageViewLoader.instance.reset();
    }

    @Override
    public void onDestroyView() {
        ImageViewLoader.instance = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the basic layout + get references:
        View templateView = inflater.inflate(getBaseLayoutId(), container, false);

        onBeforeInflate();

        loaderView = templateView.findViewById(ViewIds.dataLoader);
        contentFrame = (FrameLayout) templateView.findViewById(ViewIds.dataContent);

        if (getLabelLayoutId() != 0) {

            // The stub is inflated only when a label layout is set; otherwise labelView stays
            // null.
            ViewStub templateViewStub = (ViewStub) templateView.findViewById(ViewIds.labelStub);
            templateViewStub.setLayoutResource(getLabelLayoutId());

            labelView = templateViewStub.inflate();
            // Hidden until showNothing reveals it.
            labelView.setVisibility(View.GONE);

        }

        // Inflate the layout for this fragment, inflating to the content frame
        inflater.inflate(getLayoutId(), contentFrame, true);

        // Get reference to the content view:
        contentView = contentFrame.getChildAt(contentFrame.getChildCount() - 1);

        // Show the loader:
        showLoader();

        return templateView;
    }

    public void showLoader() {

        // INVISIBLE rather than GONE keeps the content's space in the layout while loading.
        contentView.setVisibility(View.INVISIBLE);
        loaderView.setVisibility(View.VISIBLE);
        if (loaderView instanceof ImageView) {
            startLoaderAnimation();
        } else if (getLabelLayoutId() != 0 && labelView != null) {
            labelView.setVisibility(View.GONE);
        }
    };

    public void onBeforeInflate() {}

    // override to use custom loading
    public int getLabelLayoutId() {
        return 0;
    };

    public void showContent(){
        contentView.setVisibility(View.VISIBLE);
        loaderView.setVisibility(View.GONE);
        // Start animation if relevant:
        if (loaderView instanceof ImageView) {
            startLoaderAnimation();
        }
        // labelView is non-null here only if getLabelLayoutId returned the same non-zero id when
        // the view was created.
        if (getLabelLayoutId()!=0) {
            labelView.setVisibility(View.GONE);
        }
    };

    public void showNothing() {
        // Both views stay invisible so only the label shows, while their space is kept.
        contentView.setVisibility(View.INVISIBLE);
        loaderView.setVisibility(View.INVISIBLE);
        // Start animation if relevant:
        if (loaderView instanceof ImageView) {
            startLoaderAnimation();
        }
        if (getLabelLayoutId()!=0) {
            labelView.setVisibility(View.VISIBLE);
        }
    };

    // override to use custom layout
    public int getBaseLayoutId(){
        return LayoutIds.base_data_layout;
    }
}
