/*
 * Gives every screen a private "user" SharedPreferences and its editor, set in onCreate, so
 * subclasses can use them only after calling super.onCreate. It also offers a short toast, a
 * cancelable loading dialog built from loading_dialog, and helpers that start another screen with
 * optional extras, with or without a request code.
 */
package com.bradano.dianshang;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.tsz.afinal.FinalActivity;

/**
 * Base of the app's screens: the "user" preferences, toasts, the loading dialog and the
 * shortcuts to open other screens. FinalActivity fills the @ViewInject fields at setContentView.
 */
public class BaseActivity extends FinalActivity {
	protected SharedPreferences preferences;
	/**
	 * Shared by the screen's code; changes made through it are stored only once commit or apply is
	 * called.
	 */
	protected SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = View.inflate(context, R.layout.loading_dialog, null);
		((TextView) view.findViewById(R.id.loading_text)).setText(msg);
		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Cancelable, so back dismisses the dialog while the request itself keeps running.
		dialog.setCancelable(true);
		dialog.setContentView(view);
		return dialog;
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the screen with no extras.
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	public void openActivityForResult(Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	public int getWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
}
