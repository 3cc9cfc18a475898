/*
 * Encodes text as a square QR code with ZXing, using UTF-8 for the characters. The resulting bit
 * matrix is copied into an ARGB_8888 bitmap: set modules become opaque black, and all others stay
 * 0, which is fully transparent.
 */
package com.rendanix.aoyuandata.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;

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
     * @throws WriterException
     */
    public static Bitmap encodeQrCode(String content, int reqWidth)
            throws WriterException {

        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        MultiFormatWriter writer = new MultiFormatWriter();
        com.google.zxing.common.BitMatrix encode = writer.encode(content,
                BarcodeFormat.QR_CODE, reqWidth, reqWidth, hst);
        // The bitmap size follows the matrix, which ZXing can make larger than reqWidth when the
        // code needs more modules.
        int reWidth = encode.getWidth();
        int height = encode.getHeight();
        int[] pixels = new int[reWidth * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < reWidth; x++) {
                if (encode.get(x, y)) {
                    // The row-major index y × width + x matches the stride passed to setPixels
                    // below.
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
