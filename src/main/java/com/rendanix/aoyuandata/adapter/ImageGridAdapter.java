/*
 * Backs an AdapterView with the list of path strings it was given, reusing inflated tiles and
 * handing each tile to the caller's callback to fill. The list is kept by reference, so changes
 * the caller makes to it show after notifyDataSetChanged. When a path names an existing regular
 * file, getView hands it to QiniuUploader with a listener that ignores every report, so uploads
 * begin as tiles are drawn.
 */
package com.rendanix.aoyuandata.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rendanix.aoyuandata.common.upload.QiniuUploader;
import com.rendanix.aoyuandata.common.upload.UploadCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of media tiles, one per path; the caller's callback fills each tile. A tile that is a picked
 * file starts its upload (QiniuUploader keeps one task per file); callers check allUploaded on submit.
 */
public class ImageGridAdapter extends BaseAdapter {

    public interface ImageItemCallback {
        void bindImageItem(View itemView, int position);
    }

    private final Activity activity;
    private final ArrayList<String> paths;
    private final int layoutId;
    private final ImageItemCallback callback;
    /**
     * Shared listener that discards every progress and result report, so the grid itself never
     * reacts to how an upload goes.
     */
    private static final UploadCallback NO_PROGRESS = (file, progress, result) -> {
    };

    public ImageGridAdapter(Activity activity, ArrayList<String> paths, int layoutId, ImageItemCallback callback) {
        this.activity = activity;
        this.paths = paths;
        this.layoutId = layoutId;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against the parent without attaching, so the tile layout's params apply; a
        // recycled view keeps its old content and must be fully rebound by the callback.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutId, parent, false);
        }
        callback.bindImageItem(convertView, position);
        // Only strings that name a regular file on the device are uploaded; any other path is only
        // shown.
        if (new File(paths.get(position)).isFile()) {
            QiniuUploader.getInstance().upload(activity, paths.get(position), NO_PROGRESS);
        }
        return convertView;
    }
}
