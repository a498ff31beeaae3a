/*
 * Builds one slide of the image slider from a Resource. The constructor copies the image and
 * description into the base slide. getView inflates the slide layout and sets the title from the
 * resource and the description from the base slide. It then shows the close control or hides it,
 * depending on whether a listener was given. Finally bindEventAndShow hands the image view to the
 * base class, which loads the picture into it.
 */
package views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import res.LayoutIds;
import res.ViewIds;

import lannero.mscp4e.models.Resource;

/**
 * A slide of the image slider that shows a Resource: its image, title and description. A slide
 * built with an OnCloseListener also shows a close control that reports to that listener.
 */
public class ResourceSliderView extends BaseSliderView {

    public interface OnCloseListener {
        void onClose();
    }

    private final Resource resource;
    private final OnCloseListener onCloseListener;

    public ResourceSliderView(Context context, Resource resource) {
        // With no listener, the close control stays hidden.
        this(context, resource, null);
    }

    public ResourceSliderView(Context context, Resource resource, OnCloseListener onCloseListener) {
        super(context);
        this.resource = resource;
        this.onCloseListener = onCloseListener;
        image(resource.getImage());
        description(resource.getDescription());
    }

    public Resource getResource() {
        return resource;
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(LayoutIds.resourceSlide, null);
        ImageView imageView = v.findViewById(ViewIds.resourceSlideImage);
        ((TextView) v.findViewById(ViewIds.resourceSlideTitle)).setText(resource.getTitle());
        ((TextView) v.findViewById(ViewIds.resourceSlideDescription)).setText(getDescription());

        ImageView closeView = v.findViewById(ViewIds.resourceSlideClose);
        if (onCloseListener != null) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(view -> onCloseListener.onClose());
        } else {
            // GONE rather than INVISIBLE, so the hidden control takes up no space in the slide.
            closeView.setVisibility(View.GONE);
        }

        bindEventAndShow(v, imageView);
        return v;
    }
}
