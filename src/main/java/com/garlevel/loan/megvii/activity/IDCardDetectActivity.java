package com.garlevel.loan.megvii.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.megvii.idcardquality.IDCardQualityResult;
import com.megvii.idcardquality.bean.IDCardAttr;

import java.io.ByteArrayOutputStream;

import unnamed.IdCardDetector;
import unnamed.IdCardPrefs;
import unnamed.IdCardQualityChecker;
import unnamed.Logger;

/**
 * 身份证采集：相机预览的每一帧交给IdCardQualityChecker检测，合格后返回身份证图像（人像面另带头像），
 * 侧面取自IdCardPrefs。
 */
public class IDCardDetectActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private IdCardQualityChecker checker;
    private IDCardAttr.IDCardSide side;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
        side = IdCardPrefs.getCardSide(this) == 1 ? IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT
                : IDCardAttr.IDCardSide.IDCARD_SIDE_BACK;
        checker = new IdCardQualityChecker.QualityCheckerBuilder().build();
        if (!checker.initAndLoadModel(this, new byte[0])) {
            Logger.e("IDCardDetectActivity", "身份证检测模型加载失败");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Logger.e("IDCardDetectActivity", "相机打开失败:" + e.getMessage());
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        IDCardQualityResult result = checker.checkQuality(data, size.width, size.height, side, null);
        if (result == null || result.b != IDCardQualityResult.IDCardResultType.IDCARD_QUALITY_FAILED_NONE) {
            return;
        }
        Intent intent = new Intent();
        Rect card = result.a != null && result.a.d != null ? result.a.d : new Rect(0, 0, size.width, size.height);
        intent.putExtra("idcard_image", toJpeg(IdCardDetector.cropAndScale(data, size.width, size.height, card, 1280)));
        if (side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT && result.a.e != null) {
            intent.putExtra("portrait_image", toJpeg(IdCardDetector.cropAndScale(data, size.width, size.height, result.a.e, 400)));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        checker.release();
        super.onDestroy();
    }
}
