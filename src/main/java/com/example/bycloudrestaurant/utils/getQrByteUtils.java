/*
 * Packs a bitmap into one raster command: an 8-byte header, then one bit per pixel, with each row
 * padded to whole bytes.
 */
package com.example.bycloudrestaurant.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 把图片转成 ESC/POS 光栅位图指令（GS v 0），暗的像素打印为黑点
 */
public class getQrByteUtils {

    public static byte[] draw2PxPoint(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Ceiling of width/8: width 250 needs 32 bytes, and the last 6 bits of each row stay 0.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1d;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0;
        // The header stores bytes per row and height low byte first, so height 300 gives 44 then
        // 1.
        data[4] = (byte) (rowBytes % 256);
        data[5] = (byte) (rowBytes / 256);
        data[6] = (byte) (height % 256);
        data[7] = (byte) (height / 256);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // Weighted luma with weights 30, 59 and 11 out of 100; alpha is ignored.
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                if (gray < 128) {
                    // The leftmost pixel maps to the high bit, so x=9 sets 0x40 in byte 1 of its
                    // row.
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
