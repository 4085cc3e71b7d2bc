/*
 * Wraps a native ID card detector reached through IDCardDetect and keeps its handle in one field.
 * Callers are expected to call init, then loadModel, then setConfig and detect; the getters then
 * read the results of the last detection. While the handle is zero, every instance method returns
 * a failure value (false, -1 or null) or does nothing. release frees the handle and sets it back
 * to zero, so init can run again. The result getters pass no handle to IDCardDetect; the handle
 * only decides whether they run. cropAndScale is static and turns a region of an NV21 frame into a
 * bitmap without needing a handle.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.megvii.idcardquality.bean.IDCardAttr;
import com.megvii.sdk.jni.IDCardDetect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class IdCardDetector {

    /**
     * 检测器实例ID
     */
    private long handle;

    /**
     * 初始化
     *
     * @return 结果
     */
    public final boolean init() {
        // A handle is created only when none exists, so a second init on a live handle returns
        // false even though the detector is usable. Any Throwable from the native call, including
        // Errors such as a link failure, is printed and reported as false.
        try {
            if (handle == 0) {
                handle = IDCardDetect.createApiHandle();
                if (handle != 0) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 加载模型
     *
     * @return 结果
     */
    public final boolean loadModel(byte[] model) {
        // Fails without calling native code if init has not succeeded; the model bytes are passed
        // through unchanged.
        if (handle == 0) {
            return false;
        }
        boolean value;
        value = IDCardDetect.loadModel(this.handle, model);
        return value;
    }

    /**
     * 释放检测器
     */
    public final void release() {
        // Setting the handle to zero makes a second release a no-op. It also makes every other
        // instance method return its failure value until init succeeds again.
        if (handle != 0) {
            IDCardDetect.releaseApiHandle(handle);
            handle = 0;
        }
    }

    /**
     * 返回检测结果
     */
    public final int detect(byte[] imageData, int width, int height, int detectMode,
                            int direction) {
        // -1 is the not-initialized result. IdCardQualityChecker maps it, like any code outside 0
        // to 8, to an unknown failure.
        if (handle == 0) {
            return -1;
        }
        int value;
        value = IDCardDetect.doDetect(handle, imageData, width, height, detectMode, direction);
        return value;
    }

    /**
     * 获取图片属性
     *
     * @return 返回结果
     */
    public final float[] getAttributes() {
        // null here means the detector is not initialized; otherwise the array comes from the
        // native side after detection.
        if (handle == 0) {
            return null;
        }
        float[] value;
        value = IDCardDetect.getAttr();
        return value;
    }

    public final void setConfig(Rect rect, IDCardAttr.IDCardSide cardSide, float blurThreshold,
                                float glareThreshold, float shadowThreshold, boolean isHighlightEnable,
                                boolean isShadowEnable) {
        if (handle == 0) {
            return;
        }
        // The native side takes the card side as an int: 0 for the back and 1 for anything else,
        // including null.
        int side = 1;
        if (IDCardAttr.IDCardSide.IDCARD_SIDE_BACK == cardSide) {
            side = 0;
        }
        // The region is flattened as left, top, right, bottom in that order; a null rect throws
        // NullPointerException here.
        int[] roiRect = new int[]{
                rect.left,
                rect.top,
                rect.right,
                rect.bottom
        };
        IDCardDetect.setConfig(this.handle, side, roiRect, blurThreshold, glareThreshold, shadowThreshold, isHighlightEnable, isShadowEnable);
    }

    /**
     * 获取关键点信息
     *
     * @param i 标识符
     * @return 结果
     */
    public final ArrayList<PointF> getPoints(int i) {
        // The index is passed straight through. IdCardQualityChecker uses 1 for the card and 2 for
        // the face.
        if (handle == 0) {
            return null;
        }
        ArrayList<PointF> value;
        value = IDCardDetect.getPoints(i);
        return value;
    }


    /**
     * 获取所有关键位置信息
     *
     * @param i 标识符
     * @return 结果
     */
    public final ArrayList<Rect> getRects(int i) {
        // IdCardQualityChecker asks for index 2 when the highlight attribute is set and index 1
        // when the shadow attribute is set.
        if (handle == 0) {
            return null;
        }
        ArrayList<Rect> value;
        value = IDCardDetect.getRects(i);
        return value;
    }

    /**
     * 获取位置
     *
     * @param i 标识符
     * @return 结果
     */
    public final int[] getRect(int i) {
        // IdCardQualityChecker reads the four ints as left, top, right, bottom.
        if (handle == 0) {
            return null;
        }
        int[] value;
        value = IDCardDetect.getRect(i);
        return value;
    }

    /**
     * 裁剪图片
     *
     * @param image  输入图片
     * @param width  输入图片宽
     * @param height 输入图片高
     * @param rect   读取的边框
     * @param graph  最终最长边大小
     * @return 返回结果
     */
    public static Bitmap cropAndScale(byte[] image, int width, int height, Rect rect, int graph) {
        // The byte array must hold an NV21 frame of exactly the given width and height.
        YuvImage yuvImage = new YuvImage(image, ImageFormat.NV21, width, height, null);

        // Clamps the crop to the frame and changes the caller's rect in place. Right and bottom
        // clamp to width - 1 and height - 1, so on a 640x480 frame a rect of (-10, 0, 700, 500)
        // becomes (0, 0, 639, 479).
        rect.left = Math.max(0, rect.left);
        rect.top = Math.max(0, rect.top);
        rect.right = Math.min(rect.right, width - 1);
        rect.bottom = Math.min(rect.bottom, height - 1);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // At quality 100 the JPEG loses as little as possible; it serves only as an intermediate
        // form that BitmapFactory can decode.
        yuvImage.compressToJpeg(rect, 100, outputStream);

        try {
            outputStream.close();
        } catch (IOException ignored) {
        }

        byte[] jpegData = outputStream.toByteArray();
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

        // Scales down only when graph is positive and smaller than the longer side, and keeps the
        // aspect ratio. For example, a 1000x600 crop with graph 500 gives a ratio of 2.0 and a
        // 500x300 bitmap; with graph 0 or 1200 the bitmap is returned unscaled.
        if (graph > 0 && graph < Math.max(bitmap.getWidth(), bitmap.getHeight())) {
            float radio = Math.max(bitmap.getHeight(), bitmap.getWidth()) * 1.0F / graph;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / radio),
                    (int) (bitmap.getHeight() / radio), true);
        }
        return bitmap;
    }

}
