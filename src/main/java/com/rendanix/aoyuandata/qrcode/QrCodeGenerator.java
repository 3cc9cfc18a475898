package com.rendanix.aoyuandata.qrcode;

import android.graphics.Bitmap;

import com.google.a.a_2;
import com.google.a.b_2;
import com.google.a.c_2;
import com.google.a.f;

import java.util.Hashtable;

/**
 * 二维码生成器
 *
 */
public final class QrCodeGenerator {

    /**
     * 输入内容生成二维码Bitmap
     *
     * @param content        内容
     * @param reqWidth  二维码图片大小
     * @return bitmap
     * @throws f
     */
    public static Bitmap encodeQrCode(String content, int reqWidth)
            throws f {

        // Pixels left at 0 are fully transparent in ARGB_8888. Only set cells become opaque black.
        Hashtable<b_2, String> hst = new Hashtable<b_2, String>();
        hst.put(b_2.b, "utf-8");
        c_2 writer = new c_2();
        com.google.a.a.b_2 encode = writer.a(content,
                a_2.a, reqWidth, reqWidth);
        // The bitmap size is read from the encoder result rather than assumed to equal reqWidth.
        int reWidth = encode.a();
        int height = encode.b();
        int[] pixels = new int[reWidth * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < reWidth; x++) {
                if (encode.a(x, y)) {
                    // Row-major index. For a width of 200, cell (5, 2) lands at 2 * 200 + 5 = 405.
                    pixels[y * reWidth + x] = 0xff000000;
                }
            }
        }
        Bitmap mBitmap = Bitmap.createBitmap(reWidth, height,
                Bitmap.Config.ARGB_8888);
        mBitmap.setPixels(pixels, 0, reWidth, 0, 0, reWidth, height);
        return mBitmap;
    }

}
