/*
 * Splash screen that shows a remote image, fades the layout in over three seconds and checks the
 * server's version name at the same time. The shared flag decides the hand-off. It starts true, so
 * the end of the fade opens MainActivity unless a version mismatch has already set it false. In
 * that case the update dialog's cancel button opens MainActivity instead. A failed check only
 * shows a toast and leaves flag true.
 */
package com.bradano.dianshang;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class StartActivity extends BaseActivity {

	@ViewInject(id = R.id.index_image)
	ImageView index_image;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View startView = View.inflate(this, R.layout.splash, null);

		setContentView(startView);

		imageLoader.displayImage("http://shop-host.example/home.jpg", index_image);

		update();
		// 有播放动画
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(3000);
		startView.setAnimation(aa);

		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The hand-off happens only if no version mismatch has been recorded by the time
				// the fade ends.
				if (flag) {
					openActivity(MainActivity.class);
					StartActivity.this.finish();
				}
			}
		});
	}

	private void update() {

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://shop-host.example/version.php", new AjaxCallBack<Object>() {

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				if (t.toString().equals(""))
					return;
				try {
					PackageManager packageManager = getPackageManager();
					PackageInfo packInfo = null;
					try {
						packInfo = packageManager.getPackageInfo(getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// Compares plain strings with the installed versionName, so any non-empty body
					// that differs counts as an update.
					if (t.toString().equals(packInfo.versionName)) {
						flag = true;
					} else {
						// flag is cleared before the dialog is shown, so the end of the fade no
						// longer opens MainActivity and the dialog's buttons decide instead.
						flag = false;
						showUpdateDialog(t.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showToast(StartActivity.this, getString(R.string.net_error));
			}
		});

	}

	private void showUpdateDialog(String version_name) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();

		// The custom layout is set after show() so that it replaces the AlertDialog's own content.
		window.setContentView(R.layout.board_down);
		TextView version = (TextView) window.findViewById(R.id.version);
		version.setText("有新的版本 V" + version_name + "建议Wifi下载");
		TextView ok = (TextView) window.findViewById(R.id.exit_confirm);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm opens the APK address and does not start MainActivity or finish the
				// splash.
				dlg.cancel();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://shop-host.example/DianShang.apk");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		TextView cancel = (TextView) window.findViewById(R.id.exit_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				openActivity(MainActivity.class);
				StartActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the whole ImageLoader memory cache as the splash is destroyed, including the
		// splash image.
		imageLoader.clearMemoryCache();
	}

}
