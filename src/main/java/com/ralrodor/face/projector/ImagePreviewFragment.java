/*
 * Shows the image at a path passed in through newInstance and can snapshot its container view into
 * a bitmap. newInstance stores the path in the arguments, onCreateView reads it back and decodes
 * it, onViewCreated keeps the container view, and capturePreview later renders that container into
 * capturedBitmap. capturePreview relies on onViewCreated having run first, because it posts to
 * that stored view.
 */
package com.ralrodor.face.projector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import share.menu.widget.ShareablePreview;

public class ImagePreviewFragment extends Fragment implements ShareablePreview {
    private String imagePath;
    private View rootView;
    protected ImageView shareImageView;
    /**
     * Replaced by each capture that finds the container with a non-zero size, and left as it was
     * otherwise.
     */
    private Bitmap capturedBitmap;

    public static ImagePreviewFragment newInstance(String path) {
        ImagePreviewFragment f = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString("image_path", path);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void capturePreview() {
        try {
            // Posting moves the size check and the drawing onto the view's message queue, so they
            // run on the UI thread after the current work rather than at call time.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    System.out.println(rootView.getWidth() + "  view  " +
                            rootView.getHeight());
                    // Not laid out yet: there is nothing to capture.
                    if (rootView.getWidth() == 0 || rootView.getHeight() == 0) {
                        return;
                    }
                    Bitmap b = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    rootView.draw(c);
                    capturedBitmap = b;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field holds the container found inside the inflated layout, not the layout's root,
        // and this container is what capturePreview draws.
        rootView = view.findViewById(R.id.container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This local shadows the field, which is set only in onViewCreated.
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        shareImageView = rootView.findViewById(R.id.share_imageview);
        // Requires the arguments set by newInstance; a fragment created any other way has none,
        // and this call fails.
        imagePath = getArguments().getString("image_path");
        // Only paths ending in lowercase ".png" are decoded. Any other path leaves the image view
        // empty.
        if (imagePath.endsWith(".png")) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
            shareImageView.setImageBitmap(myBitmap);
        }
        return rootView;
    }

}
