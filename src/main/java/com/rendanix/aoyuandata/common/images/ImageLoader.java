/*
 * Loads images into Fresco SimpleDraweeViews from URIs, web or local paths, and app resources.
 * Path-based calls resolve to a URI and funnel into loadImage, which plays GIFs as animations and
 * decodes everything else at the requested size. loadUriImage is the variant without resizing.
 */
package com.rendanix.aoyuandata.common.images;

import android.net.Uri;
import android.text.TextUtils;

import com.rendanix.aoyuandata.common.AppSession;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class ImageLoader {
    public static void loadImage(SimpleDraweeView iv, Uri uri, int iv_w, int iv_h) {
        if (uri == null) {
            return;
        }

        // Any URI whose text contains .gif anywhere gets an autoplaying animated controller, and
        // the resize options are skipped.
        if (uri.toString().contains(".gif")) {
            iv.setController(Fresco
                    .newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build());
        } else {
            // Resize options make Fresco decode near the target size rather than at full
            // resolution.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(iv_w, iv_h))
                    .build();

            // Passing the view's current controller lets Fresco reuse it instead of starting from
            // scratch.
            DraweeController controller = Fresco
                    .newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(iv.getController())
                    .build();
            iv.setController(controller);
        }
    }

    public static void loadThumbnail(SimpleDraweeView view, String imagePath) {
        int w = AppSession.getInstance(view.getContext()).getScreenWidth();
        // Produces a square thumbnail one fifth of the screen width; for example, 1080 px gives
        // 216 by 216.
        w /= 5;
        loadImageFromSource(view, imagePath, w, w);
    }

    public static void loadImageFromSource(SimpleDraweeView iv, String path, int iv_w, int iv_h) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The http prefix also matches https. Anything else is treated as a local file path and is
        // ignored when the file is missing.
        if (path.startsWith("http")) {
            loadImage(iv, Uri.parse(path), iv_w, iv_h);
        } else {
            File image = new File(path);
            if (image.exists()) {
                loadImage(iv, Uri.fromFile(image), iv_w, iv_h);
            }
        }
    }

    public static void loadResourceImage(SimpleDraweeView iv, int resourceId) {
        // Builds a Fresco res-scheme URI from the package name followed by the numeric resource
        // id.
        iv.setImageURI(Uri.parse("res://" + iv.getContext().getPackageName() + "/" + resourceId));
    }

    public static void loadUriImage(Uri uri, SimpleDraweeView iv) {
        if (uri == null) {
            return;
        }

        if (uri.toString().contains(".gif")) {
            iv.setController(Fresco
                    .newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build());
        } else {
            // Non-GIF URIs load at full size with no resize options.
            iv.setImageURI(uri);
        }
    }
}
