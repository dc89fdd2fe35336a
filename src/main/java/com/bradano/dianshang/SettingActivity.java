/*
 * Settings screen that sends every tapped row through one click handler, which acts on the view's
 * id: closing, clearing the image caches, opening web pages or the suggestion screen, dialling the
 * service number, opening a rating page, checking for a new version, or logging out. The user id
 * and the service phone number come from the shared preferences field. They are read in onCreate
 * and read again when a row is tapped. The version check is an asynchronous GET. Its callback owns
 * a loading dialog and opens a custom update dialog when the returned text differs from the
 * installed versionName.
 */
package com.bradano.dianshang;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class SettingActivity extends BaseActivity
{

	@ViewInject(id = R.id.topText)
	TextView topText;
	@ViewInject(id = R.id.back, click = "clickEvent")
	TextView back;
	@ViewInject(id = R.id.right, click = "clickEvent")
	TextView right;

	@ViewInject(id = R.id.setting_phone, click = "clickEvent")
	View setting_phone;
	@ViewInject(id = R.id.setting_use_help, click = "clickEvent")
	View setting_use_help;
	@ViewInject(id = R.id.setting_suggestion, click = "clickEvent")
	View setting_suggestion;
	@ViewInject(id = R.id.setting_comment_view, click = "clickEvent")
	View setting_comment_view;
	@ViewInject(id = R.id.setting_about_us, click = "clickEvent")
	View setting_about_us;
	@ViewInject(id = R.id.setting_clean_image, click = "clickEvent")
	View setting_clean_image;

	@ViewInject(id = R.id.setting_login_btn, click = "clickEvent")
	Button setting_login_btn;
	@ViewInject(id = R.id.update_view, click = "clickEvent")
	View update_view;
	@ViewInject(id = R.id.service_phone_phone, click = "clickEvent")
	TextView service_phone_phone;
	HttpHandler<File> handler;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		topText.setText("设置");
		right.setVisibility(View.GONE);

		// A missing userid reads as the empty default, so the logout button shows only when a
		// non-empty id is stored.
		if (preferences.getString("userid", "").equals(""))
		{
			setting_login_btn.setVisibility(View.GONE);
		}
		else
		{
			setting_login_btn.setVisibility(View.VISIBLE);
		}

		// The number is shown in parentheses; with no stored number the text is just "()".
		service_phone_phone
				.setText("(" + preferences.getString("service_phone", "") + ")");

	}

	/**
	 * Every injected view declared with click = "clickEvent" lands here, and its id picks the
	 * action; ids not listed fall to default and do nothing.
	 */
	public void clickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.setting_clean_image:
			// Clears both the disk and the memory cache of the ImageLoader singleton, which the
			// splash screen also obtains through getInstance().
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
			showToast(this, "清除缓存成功");
			break;
		case R.id.setting_use_help:
			Bundle bundle = new Bundle();
			bundle.putString("url", "http://shop-host.example/article.php?id=169");
			bundle.putString("title","使用帮助");
			openActivity(WebViewActivity.class, bundle);
			break;
		case R.id.setting_suggestion:
			openActivity(SuggetActivity.class);
			break;
		case R.id.setting_phone:
			// Hyphens are stripped before the tel: URI is built, so "400-123-4567" dials
			// 4001234567. ACTION_CALL places the call directly and needs the CALL_PHONE
			// permission.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:"
							+ preferences.getString("service_phone", "")
									.replace("-", "")));
			startActivity(phoneIntent);
			break;
		case R.id.setting_comment_view:

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri
					.parse("http://apk.hiapk.com/appinfo/com.bradano.dianshang/1");
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.update_view:
			update();

			break;
		case R.id.setting_about_us:
			Bundle bundle2 = new Bundle();
			bundle2.putString("url", "http://shop-host.example/article.php?id=11");
			bundle2.putString("title", "关于我们");
			openActivity(WebViewActivity.class, bundle2);
			break;
		case R.id.setting_login_btn:
			// old_name and location are read before clear() and written back after it, so logout
			// wipes every other preference but keeps these two. Reading them after the clear would
			// return the defaults.
			String old_name = preferences.getString("old_name", "");
			boolean location = preferences.getBoolean("location", false);
			editor.clear().commit();
			editor.putString("old_name", old_name).commit();
			editor.putBoolean("location", location).commit();
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches the latest version name as plain text. The anonymous callback creates the loading
	 * dialog in onStart and dismisses it in onSuccess or onFailure, so it relies on onStart
	 * running before either of them.
	 */
	private void update()
	{

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://shop-host.example/version.php",
				new AjaxCallBack<Object>()
				{
					Dialog dialog = null;

					@Override
					public void onStart()
					{

						super.onStart();
						dialog = createLoadingDialog(SettingActivity.this,
								"检查中...");
						dialog.show();
					}

					@Override
					public void onSuccess(Object t)
					{
						super.onSuccess(t);
						dialog.dismiss();

						// An empty body ends the check with no message, after the loading dialog
						// has been dismissed.
						if (t.toString().equals(""))
							return;
						try
						{
							PackageManager packageManager = getPackageManager();
							PackageInfo packInfo = null;
							try
							{
								packInfo = packageManager
										.getPackageInfo(getPackageName(), 0);
							}
							catch (PackageManager.NameNotFoundException e)
							{
								e.printStackTrace();
							}
							// Compares the two as plain strings. A body of "1.2" with versionName
							// "1.2" shows the up-to-date toast, while "1.3", or even "1.2.0",
							// opens the update dialog.
							if (t.toString().equals(packInfo.versionName))
							{
								showToast(SettingActivity.this, "当前已是最新版 V"
										+ packInfo.versionName);
							}
							else
							{
								showUpdateDialog(t.toString());
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg)
					{
						super.onFailure(t, errorNo, strMsg);
						dialog.dismiss();
						showToast(SettingActivity.this,
								getString(R.string.net_error));
					}
				});

	}

	/**
	 * Builds the update prompt from the board_down layout. show() is called before setContentView
	 * so that the custom layout replaces the content the AlertDialog installs when it is first
	 * shown.
	 */
	private void showUpdateDialog(String version_name)
	{
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();

		window.setContentView(R.layout.board_down);
		TextView version = (TextView) window.findViewById(R.id.version);
		version.setText("有新的版本 V" + version_name);
		TextView ok = (TextView) window.findViewById(R.id.exit_confirm);
		// Confirm closes the dialog and passes the APK download address to whichever app handles
		// ACTION_VIEW for it.
		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dlg.cancel();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://shop-host.example/DianShang.apk");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		TextView cancel = (TextView) window.findViewById(R.id.exit_cancle);
		// Cancel only closes the dialog, and the settings screen stays open.
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.cancel();
			}
		});
	}

}
