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
    /**
     * Static, so the last newInstance call sets the path for every instance, not just the one it
     * returns.
     */
    private static String imagePath;
    private View rootView;
    protected ImageView shareImageView;
    private Bitmap capturedBitmap;

    public static ImagePreviewFragment newInstance(String path) {
        ImagePreviewFragment f = new ImagePreviewFragment();
        ImagePreviewFragment.imagePath = path;
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void capturePreview() {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    System.out.println(rootView.getWidth() + "  view  " +
                            rootView.getHeight());
                    // The bitmap takes its size from shareImageView but draws rootView
                    // (R.id.container), so anything beyond that size is cut off. A zero width or
                    // height makes createBitmap throw.
                    Bitmap b = Bitmap.createBitmap(shareImageView.getWidth(), shareImageView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(b);
                    rootView.draw(c);
                    capturedBitmap = b;
                }
            };
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view.findViewById(R.id.container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        shareImageView = (ImageView) rootView.findViewById(R.id.share_imageview);
        // Only paths ending in lowercase ".png" are decoded. Any other path leaves the image view
        // empty.
        if (imagePath.endsWith(".png")) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
            shareImageView.setImageBitmap(myBitmap);
        }
        return rootView;
    }

}
