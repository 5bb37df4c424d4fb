/*
 * Scans QR codes from the camera preview using two loops driven from the main thread. A one-shot
 * preview callback hands each frame to a background decode thread, and the result comes back as a
 * message that either requests the next frame or shows the result. Separately, each autofocus
 * callback queues the next focus attempt 1.5 seconds later. onResume starts the decode thread and
 * opens the camera once a surface exists; onPause stops the loops and releases everything.
 */
package com.welsatix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.BaseUtils;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描二维码
 * 
 * 打开摄像头预览, 逐帧在解码线程用 zxing 识别, 识别成功后响铃震动并显示内容(网址可用浏览器打开)
 */
@SuppressLint("HandlerLeak")
public class FragmentScanTwoCode extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/** 主线程消息 */
	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;
	private static final int AUTO_FOCUS = 3;
	private static final long AUTO_FOCUS_INTERVAL = 1500L;
	private static final long VIBRATE_DURATION = 200L;

	private SurfaceView capture_preview = null;
	private View capture_scan_line = null;
	private boolean hasSurface = false;
	private Camera camera = null;
	private HandlerThread decodeThread = null;
	private Handler decodeHandler = null;
	/** 显示结果时暂停取帧 */
	private boolean showingResult = false;
	private MediaPlayer mediaPlayer = null;
	private AlertDialog resultDialog = null;

	/**
	 * Built without a looper, so it handles messages on the thread that creates the fragment,
	 * where the camera is also driven.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DECODE_SUCCEEDED:
				handleDecode((String) msg.obj);
				break;
			case DECODE_FAILED:
				// A frame with no code just asks for the next one, so frames are decoded one at a
				// time and never queue up.
				requestPreviewFrame();
				break;
			case AUTO_FOCUS:
				requestAutoFocus();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mx_scan_fragment_view, null);
		TextView titleView = (TextView) view.findViewById(R.id.titleView);
		titleView.setText("扫一扫");
		view.findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		ViewGroup scanLayout = (ViewGroup) view.findViewById(R.id.scan_two_code_relative);
		View scanView = inflater.inflate(R.layout.activity_qr_scan_view, scanLayout, false);
		scanLayout.addView(scanView);
		capture_preview = (SurfaceView) scanView.findViewById(R.id.capture_preview);
		capture_scan_line = scanView.findViewById(R.id.capture_scan_line);

		// 扫描线在取景框内上下移动
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.95f);
		// The line moves from the top to 95% of its parent's height in 1500 ms, and RESTART snaps
		// it back to the top on each cycle instead of reversing.
		animation.setDuration(1500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		capture_scan_line.startAnimation(animation);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// A new decode thread is created on each resume because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		initBeep();
		SurfaceHolder holder = capture_preview.getHolder();
		// hasSurface is still true when the surface outlived the pause, so the camera can open at
		// once; otherwise opening waits for surfaceCreated.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	public void onPause() {
		// Pending focus ticks and decode results are dropped first, so none of them reaches the
		// camera after it is released.
		handler.removeCallbacksAndMessages(null);
		closeCamera();
		if (decodeThread != null) {
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Dismissing runs the dialog's listener, whose frame request finds the camera already
		// closed because closeCamera ran just before.
		if (resultDialog != null && resultDialog.isShowing()) {
			resultDialog.dismiss();
		}
		showingResult = false;
		if (!hasSurface) {
			capture_preview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void initCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			// Camera.open() returns null when there is no back-facing camera; an exception, such
			// as a busy camera or a missing permission, releases whatever was opened.
			camera = Camera.open();
			if (camera == null) {
				C.showToast(mActivity, "没有找到摄像头!");
				return;
			}
			camera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview for portrait use; frames passed to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			C.showToast(mActivity, "无法打开摄像头,请检查相机权限!");
			return;
		}
		requestPreviewFrame();
		requestAutoFocus();
	}

	private void closeCamera() {
		if (camera != null) {
			// The pending one-shot callback is cleared before release, so no frame is delivered
			// for a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 取下一帧 */
	private void requestPreviewFrame() {
		// The callback is one-shot, so each frame must be requested again; showingResult holds the
		// loop while a result is on screen.
		if (camera != null && !showingResult) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	private void requestAutoFocus() {
		if (camera == null) {
			return;
		}
		// A RuntimeException here, as on cameras without autofocus, ends the focus loop, while
		// frame decoding goes on.
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// Whether or not focus succeeded, the next attempt is queued 1500 ms later
					// through the main handler, which onPause clears.
					handler.sendEmptyMessageDelayed(AUTO_FOCUS, AUTO_FOCUS_INTERVAL);
				}
			});
		} catch (RuntimeException e) {
			// 不支持自动对焦
		}
	}

	/** 预览帧(NV21), 交给解码线程 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The field is read once, so the null check and the post use the same handler even if
		// onPause clears the field.
		Handler decoder = decodeHandler;
		if (decoder == null || data == null || cam == null) {
			return;
		}
		// The size is read here and captured as ints, so the decode thread never touches the
		// camera, which may be released before the runnable runs.
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decoder.post(new Runnable() {
			@Override
			public void run() {
				String text = decode(data, width, height);
				if (text != null) {
					Message.obtain(handler, DECODE_SUCCEEDED, text).sendToTarget();
				} else {
					handler.sendEmptyMessage(DECODE_FAILED);
				}
			}
		});
	}

	/**
	 * 识别一帧 YUV(NV21/YV12 等, 前 width*height 字节为亮度)图像中的二维码
	 * 
	 * @return 二维码文字, 没有识别到时为 null
	 */
	public static String decode(byte[] data, int width, int height) {
		// Only the luminance plane is used, so the buffer needs at least width*height bytes: a
		// 640x480 frame needs 307,200.
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			// ReaderException covers a frame with no code as well as checksum and format errors;
			// each is treated as an unreadable frame.
			return new MultiFormatReader().decode(bitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** 识别成功: 响铃震动, 显示内容 */
	public void handleDecode(final String text) {
		// This is set first to keep requestPreviewFrame idle; no frame was requested after this
		// success, so scanning stays paused until the dialog goes away.
		showingResult = true;
		playBeepSoundAndVibrate();
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("扫描结果");
		builder.setMessage(text);
		if (isUrl(text)) {
			builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BaseUtils.goToBrowser(mActivity, text.trim());
				}
			});
		}
		builder.setNegativeButton("继续扫描", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		resultDialog = builder.create();
		// Either button closes the dialog, so scanning resumes after opening the browser as well
		// as after choosing to continue.
		resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showingResult = false;
				requestPreviewFrame();
			}
		});
		resultDialog.show();
	}

	private static boolean isUrl(String text) {
		String t = text.trim().toLowerCase();
		return t.startsWith("http://") || t.startsWith("https://");
	}

	/** 静音或震动模式下不响铃 */
	private void initBeep() {
		AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		// The beep is prepared only in normal ringer mode; in silent or vibrate mode mediaPlayer
		// stays null and the device only vibrates.
		if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}
		try {
			mediaPlayer = MediaPlayer.create(mActivity, R.raw.beep);
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(0.10f, 0.10f);
			}
		} catch (RuntimeException e) {
			mediaPlayer = null;
		}
	}

	private void playBeepSoundAndVibrate() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
