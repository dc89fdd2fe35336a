/*
 * Scans a QR code from the camera preview. The camera is opened in onResume and released in
 * onPause; the preview starts once both the camera and the surface exist, whichever comes second,
 * tracked by hasSurface. Each preview frame is decoded with zxing's QRCodeReader; the first
 * success returns the text as the "result" extra with RESULT_OK and finishes, while frames without
 * a code are skipped.
 */
package com.bradano.dianshang;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 扫一扫：相机预览，每帧NV21数据用zxing解码二维码，解出后setResult(RESULT_OK, "result")并关闭。
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;
	@ViewInject(id = R.id.capture_preview)
	SurfaceView capture_preview;
	@ViewInject(id = R.id.capture_hint)
	TextView capture_hint;

	Camera camera;
	Camera.Size size;
	/**
	 * Set and cleared by the surface callbacks, so onResume knows whether to start the preview now
	 * or leave it to surfaceCreated.
	 */
	boolean hasSurface = false;
	final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		topText.setText("扫一扫");
		right.setVisibility(View.GONE);
		capture_preview.getHolder().addCallback(this);
	}

	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() opens the first back-facing camera and throws when it can't; both this
			// and a null return leave camera null and only the hint is shown.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			capture_hint.setText("无法打开相机");
			return;
		}
		// Read once per resume; every frame is decoded with this width and height.
		size = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview(capture_preview.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared first so no frame arrives during release, and nulling camera
			// lets onResume open it again.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			// Rotates only what is drawn; the bytes passed to onPreviewFrame keep the sensor's
			// orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (Exception e) {
			capture_hint.setText("无法打开相机");
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// isFinishing stops a frame that arrives after a successful decode from setting the result
		// a second time.
		if (data == null || size == null || isFinishing()) {
			return;
		}
		try {
			// Takes the first width*height bytes of the NV21 frame, its luminance plane, as the
			// whole image, with no crop and no mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			// no QR code in this frame; wait for the next one
		} finally {
			// Clears the reader's state between frames whether or not decoding succeeded.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera keeps running here; onPause stops and releases it.
		hasSurface = false;
	}
}
