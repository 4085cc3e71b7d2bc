/*
 * Runs a quality check on an ID card image and packs the outcome into an IDCardQualityResult. Each
 * checker owns its own IdCardDetector. initAndLoadModel must succeed before checkQuality gives
 * real results, and release frees the native handle. checkQuality sends the region and thresholds
 * to the detector, runs detection and maps the numeric code to a result type. It then reads the
 * attributes and the highlight and shadow rectangles; only on a pass does it also read the card
 * and face boxes with their key points. The public fields hold the settings used on each call, and
 * the builder copies its values into them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.megvii.idcardquality.IDCardQualityResult;
import com.megvii.idcardquality.bean.IDCardAttr;

import java.util.ArrayList;
import java.util.List;

public class IdCardQualityChecker {

    /**
     * The thresholds are sent to the detector through setConfig on every checkQuality call, so
     * changing these fields takes effect on the next check.
     */
    public float blurThreshold = 0.5f;
    public float glareThreshold = 0.5f;
    public float shadowThreshold = 0.5f;
    public boolean highlightCheck = false;
    public boolean shadowCheck = false; // 是否检测阴影
    /**
     * Both constructors set this to 2 and pass it unchanged to detect; direction likewise starts
     * at 0.
     */
    public int detectMode;
    public int direction;
    private IdCardDetector detector;

    public IdCardQualityChecker() {
        this.detectMode = 2;
        this.direction = 0;
        detector = new IdCardDetector();
    }

    /**
     * The builder path copies the three thresholds and the two check switches; detectMode and
     * direction get the same fixed values as in the public constructor.
     */
    private IdCardQualityChecker(QualityCheckerBuilder builder) {
        this.detectMode = 2;
        this.direction = 0;
        this.blurThreshold = builder.blurThreshold;
        this.glareThreshold = builder.glareThreshold;
        this.shadowThreshold = builder.shadowThreshold;
        this.shadowCheck = builder.shadowCheck;
        this.highlightCheck = builder.highlightCheck;
        detector = new IdCardDetector();
    }

    /**
     * 初始化算法
     * 同步操作
     *
     * @param context 上下文
     * @param assets  模型数据
     * @return 结果
     */
    public boolean initAndLoadModel(Context context, byte[] assets) {
        // context is not used. Returns false if the handle cannot be created or the model fails to
        // load; a thrown exception is printed and also reported as false.
        try {
            boolean ret = detector.init();
            if (ret) {
                return detector.loadModel(assets);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 释放对象
     */
    public void release() {
        detector.release();
    }

    /**
     * 检测身份证图像质量
     *
     * @param image      输入图像
     * @param imageWidth 输入图片宽
     * @param imageHight 输入图片高
     * @param side       身份证正反面
     * @param rectroi    检测区域，为null时使用整张图片
     * @return 结果
     */
    public IDCardQualityResult checkQuality(byte[] image, int imageWidth, int imageHight,
                                            IDCardAttr.IDCardSide side, Rect rectroi) {
        int detectMode = this.detectMode;
        // The result always carries the input image and its size, even when the call is rejected.
        IDCardQualityResult result = new IDCardQualityResult(image, imageWidth, imageHight);

        // 验证参数
        if (image == null || imageWidth == 0 || imageHight == 0 || side == null) {
            // A null image, a zero width or height, or a null side returns before any native call,
            // with no attributes attached.
            result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_ERRORARGUMENT;
            return result;
        }

        if (rectroi == null) {
            // A null region means the whole frame, from (0, 0) to (imageWidth, imageHight).
            rectroi = new Rect(0, 0, imageWidth, imageHight);
        }
        // The region and thresholds are set on every call, before detect, which runs with them.
        detector.setConfig(rectroi, side, blurThreshold, glareThreshold, shadowThreshold, highlightCheck, shadowCheck);
        // A detector that is not initialized returns -1 here, which the switch below maps to an
        // unknown failure.
        int detectCode = detector.detect(image, imageWidth, imageHight, detectMode, this.direction);

        // 检测完成
        switch (detectCode) {
            // Codes 0 to 8 map one to one onto result types, with 0 meaning the check passed; any
            // other code, such as -1, becomes unknown.
            case 0:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NONE;
                break;
            case 1:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTIDCARD;
                break;
            case 2:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTINBOUND;
                break;
            case 3:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NOTCLEAR;
                break;
            case 4:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_HAVEHIGHLIGHT;
                break;
            case 5:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_HAVESHADOW;
                break;
            case 6:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NEEDFRONT;
                break;
            case 7:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NEEDBACK;
                break;
            case 8:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_CONVERT;
                break;
            default:
                result.b = IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_UNKNOWN;
                break;
        }

        IDCardAttr idcardAttr = new IDCardAttr();
        // Attributes are copied only when the native array has exactly ten entries; otherwise
        // idcardAttr keeps whatever defaults IDCardAttr gives it.
        float[] attrs = detector.getAttributes();
        if (attrs != null) {
            if (attrs.length == 10) {
                // Layout by index: 0, 1, 2 and 9 are copied as floats. 3 and 5 are flags, true
                // when non-zero. 4 and 6 are truncated to ints. 7 chooses back when 0 and front
                // otherwise. 8 chooses NORMAL when 0 and MONGOL otherwise.
                idcardAttr.bu = attrs[0];
                idcardAttr.bt = attrs[1];
                idcardAttr.bs = attrs[2];
                // d_3 is set to three zeros rather than filled from the array.
                idcardAttr.d_3 = new float[]{0.0F, 0.0F, 0.0F};
                idcardAttr.cw = attrs[3] != 0.0F;
                idcardAttr.cZ = (int) attrs[4];
                idcardAttr.cv = attrs[5] != 0.0F;
                idcardAttr.da = (int) attrs[6];
                idcardAttr.b = attrs[7] == 0.0f ? IDCardAttr.IDCardSide.IDCARD_SIDE_BACK : IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT;
                idcardAttr.a = attrs[8] == 0.0f ? IDCardAttr.IDCardType.NORMAL : IDCardAttr.IDCardType.MONGOL;
                idcardAttr.br = attrs[9];
            }
        }

        // When the flag at index 3 is non-zero, rectangles are read with index 2; the flag at
        // index 5 reads index 1 below.
        if (idcardAttr.cw) {
            ArrayList<Rect> rects = detector.getRects(2);
            idcardAttr.m = rects;
        }

        if (idcardAttr.cv) {
            ArrayList<Rect> listsr = detector.getRects(1);
            idcardAttr.n = listsr;
        }

        // 检测通过时获取卡片位置与关键点
        if (result.b == IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NONE) {
            // Card geometry is read only on a pass: index 1 gives the card box and its points, and
            // the box ints are taken as left, top, right, bottom.
            List<PointF> pointFList = detector.getPoints(1);
            int[] rect = detector.getRect(1);
            Rect cardRect = new Rect(rect[0], rect[1], rect[2], rect[3]);

            idcardAttr.d = cardRect;
            // Float coordinates are truncated toward zero, so (12.9, 7.6) becomes (12, 7).
            Point[] points = new Point[pointFList.size()];
            for (int j = 0; j < pointFList.size(); j++) {
                points[j] = new Point((int) pointFList.get(j).x, (int) pointFList.get(j).y);
            }
            idcardAttr.a_3 = points;

            // Face data at index 2 is added only when attribute 7 reported the front side, not
            // when the caller passed the front side.
            if (idcardAttr.b == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT) {
                List<PointF> pointFList2 = detector.getPoints(2);
                int[] rect2 = detector.getRect(2);
                Rect face_rect = new Rect(rect2[0], rect2[1], rect2[2], rect2[3]);
                idcardAttr.e = face_rect;
                Point[] points1 = new Point[pointFList2.size()];
                for (int j = 0; j < pointFList2.size(); j++) {
                    points1[j] = new Point((int) pointFList2.get(j).x, (int) pointFList2.get(j).y);
                }
                idcardAttr.b_3 = points1;
            }
        }
        // idcardAttr is attached on every path past the argument check, including failed
        // detections.
        result.a = idcardAttr;
        return result;
    }

    /**
     * Collects settings for the private constructor; each build call makes a new checker with its
     * own detector.
     */
    public static final class QualityCheckerBuilder {

        /**
         * 模糊度
         */
        private float blurThreshold = 0.5f;

        /**
         * 反光度
         */
        private float glareThreshold = 0.5f;

        /**
         * 阴影
         */
        private float shadowThreshold = 0.5f;

        private boolean highlightCheck = false;
        private boolean shadowCheck = false;

        public QualityCheckerBuilder() {
        }

        /**
         * 设置是否检测高亮
         *
         * @param higjlightCheck 是否检测
         */
        public final QualityCheckerBuilder setHighlightCheck(boolean higjlightCheck) {
            this.highlightCheck = higjlightCheck;
            return this;
        }

        /**
         * 设置是否检测阴影
         *
         * @param shadowCheck 是否检测
         */
        public final QualityCheckerBuilder setShadowCheck(boolean shadowCheck) {
            this.shadowCheck = shadowCheck;
            return this;
        }

        /**
         * 构造新对象
         *
         * @return 结果
         */
        public final IdCardQualityChecker build() {
            // The new checker is not yet initialized; initAndLoadModel still has to run on it.
            return new IdCardQualityChecker(this);
        }

    }

}
