// Replacement for the photo selector library's picker: lists the pictures on the device's
// storage, newest first, lets the user tick up to the extra "key_max", and "完成" answers
// RESULT_OK with the extra "photos", an ArrayList<PhotoModel>.
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoSelectorActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<String>();
    private final ArrayList<String> picked = new ArrayList<String>();
    private int max;
    private int cell;
    private TextView tvTitle;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra("key_max", 6);
        cell = getResources().getDisplayMetrics().widthPixels / 3;
        loadPaths();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        tvTitle = new TextView(this);
        tvTitle.setTextSize(18);
        tvTitle.setPadding(20, 0, 0, 0);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button btnDone = new Button(this);
        btnDone.setText("完成");
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
                for (String path : picked) {
                    PhotoModel photo = new PhotoModel();
                    photo.setOriginalPath(path);
                    photos.add(photo);
                }
                Intent data = new Intent();
                data.putExtra("photos", photos);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bar.addView(btnDone);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() < max) {
                    picked.add(path);
                } else {
                    Toast.makeText(PhotoSelectorActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                }
                updateTitle();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateTitle();
    }

    // The file paths of the device's pictures, newest first. The query answers null when no
    // media provider is there.
    private void loadPaths() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void updateTitle() {
        tvTitle.setText("选择图片 " + picked.size() + "/" + max);
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout item = (FrameLayout) convertView;
            if (item == null) {
                item = new FrameLayout(PhotoSelectorActivity.this);
                ImageView iv = new ImageView(PhotoSelectorActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.addView(iv, new FrameLayout.LayoutParams(cell, cell));
                // The tick only shows the state; taps go to the grid item.
                CheckBox cb = new CheckBox(PhotoSelectorActivity.this);
                cb.setClickable(false);
                cb.setFocusable(false);
                item.addView(cb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            String path = paths.get(position);
            ((ImageView) item.getChildAt(0)).setImageBitmap(PhotoPreviewActivity.decode(path, cell));
            ((CheckBox) item.getChildAt(1)).setChecked(picked.contains(path));
            return item;
        }
    }
}
