// Stand-in for the PhotoPicker library's PhotoPicker: the builder that opens PhotoPickerActivity for request 233.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_GRID_COLUMN = "column";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Bundle extras = new Bundle();

        public PhotoPickerBuilder setPhotoCount(int count) {
            extras.putInt(EXTRA_MAX_COUNT, count);
            return this;
        }

        public PhotoPickerBuilder setGridColumnCount(int columns) {
            extras.putInt(EXTRA_GRID_COLUMN, columns);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            extras.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            extras.putBoolean(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            extras.putStringArrayList(EXTRA_ORIGINAL_PHOTOS, selected);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class).putExtras(extras), REQUEST_CODE);
        }
    }
}
