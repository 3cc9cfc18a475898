// Stand-in for the PhotoPicker library's PhotoPickerActivity: a grid of the device's images (MediaStore) to pick from.
package me.iwf.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.iwf.photopicker.utils.ImageCaptureManager;

public class PhotoPickerActivity extends Activity {
    private static final int REQUEST_TAKE_PHOTO = 1;
    private final ArrayList<String> photos = new ArrayList<>();
    private ArrayList<String> selected;
    private int maxCount, cellSize;
    private ImageCaptureManager captureManager;
    private BaseAdapter adapter;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxCount = in.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        int columns = in.getIntExtra(PhotoPicker.EXTRA_GRID_COLUMN, 3);
        ArrayList<String> original = in.getStringArrayListExtra(PhotoPicker.EXTRA_ORIGINAL_PHOTOS);
        selected = original != null ? new ArrayList<>(original) : new ArrayList<String>();
        cellSize = getResources().getDisplayMetrics().widthPixels / columns;
        captureManager = new ImageCaptureManager(this);
        loadPhotos(in.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        // The camera is a button in the top bar here, where the library puts it as the first grid
        // cell.
        if (in.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    takePhoto();
                }
            });
            bar.addView(camera);
        }
        doneButton = new Button(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, selected));
                finish();
            }
        });
        bar.addView(doneButton);

        GridView grid = new GridView(this);
        grid.setNumColumns(columns);
        grid.setAdapter(adapter = new PhotoAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(photos.get(position));
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        refresh();
    }

    /**
     * Queries MediaStore on the main thread into one flat list; the library loads images in the
     * background and groups them by folder.
     */
    private void loadPhotos(boolean showGif) {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?",
                showGif ? null : new String[]{"image/gif"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) return;
        while (cursor.moveToNext()) photos.add(cursor.getString(0));
        cursor.close();
    }

    private void toggle(String path) {
        if (!selected.remove(path)) {
            if (maxCount == 1) selected.clear();
            if (selected.size() >= maxCount) {
                Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        refresh();
    }

    private void refresh() {
        doneButton.setText("完成(" + selected.size() + "/" + maxCount + ")");
        doneButton.setEnabled(!selected.isEmpty());
        adapter.notifyDataSetChanged();
    }

    private void takePhoto() {
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
            return;
        }
        try {
            startActivityForResult(captureManager.dispatchTakePictureIntent(), REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) takePhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            captureManager.galleryAddPic();
            photos.add(0, captureManager.getCurrentPhotoPath());
            toggle(photos.get(0));
        }
    }

    private class PhotoAdapter extends BaseAdapter {
        public int getCount() {
            return photos.size();
        }

        public String getItem(int position) {
            return photos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout item = (FrameLayout) convertView;
            if (item == null) {
                item = new FrameLayout(PhotoPickerActivity.this);
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                item.addView(new SimpleDraweeView(PhotoPickerActivity.this));
                CheckBox check = new CheckBox(PhotoPickerActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                item.addView(check, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            }
            SimpleDraweeView image = (SimpleDraweeView) item.getChildAt(0);
            image.setController(Fresco.newDraweeControllerBuilder().setOldController(image.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(getItem(position))))
                            .setResizeOptions(new ResizeOptions(cellSize, cellSize)).build()).build());
            ((CheckBox) item.getChildAt(1)).setChecked(selected.contains(getItem(position)));
            return item;
        }
    }
}
