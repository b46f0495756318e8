// Replacement for the photo selector library's preview: shows the bundle's "photos"
// (ArrayList<PhotoModel>) one at a time from "position"; a tap moves to the next one.
package com.photoselector.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.photoselector.model.PhotoModel;

import java.util.List;

public class PhotoPreviewActivity extends Activity {
    private List<PhotoModel> photos;
    private int position;
    private TextView tvTitle;
    private ImageView ivPhoto;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        photos = (List<PhotoModel>) extras.getSerializable("photos");
        position = extras.getInt("position");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tvTitle = new TextView(this);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(18);
        tvTitle.setPadding(0, 20, 0, 20);
        root.addView(tvTitle);
        ivPhoto = new ImageView(this);
        ivPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(ivPhoto, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position = (position + 1) % photos.size();
                showPhoto();
            }
        });
        setContentView(root);
        showPhoto();
    }

    private void showPhoto() {
        tvTitle.setText((position + 1) + "/" + photos.size());
        ivPhoto.setImageBitmap(decode(photos.get(position).getOriginalPath(), 1024));
    }

    // Decodes the file scaled down by powers of two until its longer side is at most maxSide;
    // null when the path is not a readable picture.
    static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
