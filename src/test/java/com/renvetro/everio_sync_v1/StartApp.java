package com.renvetro.everio_sync_v1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher does, MainActivity first, under Robolectric, and prints each
 * screen that opens: its activity and the texts it shows. Not a test: the README's start command
 * runs it. -Dapp.seconds sets how long it runs (default 5). What a user would do, each once:
 * -Dapp.agree=true presses OK on the licence screen, -Dapp.url=URL types the camera's URL on the
 * connection-failed screen and presses OK, -Dapp.auth=user:password answers the user/password
 * dialog, -Dapp.clicks=id,id,... taps the views of those ids one after another, a second apart,
 * as each shows (itemN: the list's item N; option_menu_settings: that item of the options menu;
 * a button's text: that button; back: the Back key; url: types -Dapp.url there, not on the first
 * connection-failed screen). Images show as [drawable name]. An intent
 * meant for another app prints as handed on, with its action, uri and type.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AndroidHost host = new AndroidHost();
		host.launch(MainActivity.class);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("app.seconds", 5);
		String shown = null;
		String agree = System.getProperty("app.agree");
		String url = System.getProperty("app.url");
		String auth = System.getProperty("app.auth");
		java.util.LinkedList<String> clicks = new java.util.LinkedList<>(java.util.Arrays.asList(
				System.getProperty("app.clicks", "").split(",")));
		clicks.remove("");
		long nextClick = 0;
		Toast toast = null;
		int handedOn = 0;
		while (System.currentTimeMillis() < end) {
			Activity top = host.top();
			String screen = describe(top);
			if (!screen.equals(shown)) {
				System.out.println(screen);
				shown = screen;
			}
			if (ShadowToast.getLatestToast() != toast) {
				toast = ShadowToast.getLatestToast();
				System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			}
			while (handedOn < host.handedOn.size()) {
				android.content.Intent intent = host.handedOn.get(handedOn++);
				Object uri = (intent.getData() != null) ? intent.getData() : intent.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
				System.out.println("   handed on to another app: " + intent.getAction() + " " + uri + ", type " + intent.getType());
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (agree != null && top instanceof EulaActivity && top.findViewById(R.id.eula_btn_ok).isShown()) {
				System.out.println("-- user presses OK");
				top.findViewById(R.id.eula_btn_ok).performClick();
				agree = null;
			} else if (url != null && top instanceof ConnectFailedActivity && top.findViewById(R.id.connect_failed_url_ok).isEnabled()
					&& (!clicks.contains("url") || "url".equals(clicks.peek()) && System.currentTimeMillis() > nextClick)) {
				clicks.remove("url");
				System.out.println("-- user types " + url + " and presses OK");
				((TextView) top.findViewById(R.id.connect_failed_url_text)).setText(url);
				top.findViewById(R.id.connect_failed_url_ok).performClick();
				url = null;
			} else if (auth != null && dialog != null && dialog.isShowing() && dialog.findViewById(R.id.input_user_pass_text_user) != null) {
				System.out.println("-- user types " + auth.replaceAll(":.*", "") + " and a password and presses OK");
				((TextView) dialog.findViewById(R.id.input_user_pass_text_user)).setText(auth.substring(0, auth.indexOf(':')));
				((TextView) dialog.findViewById(R.id.input_user_pass_text_pass)).setText(auth.substring(auth.indexOf(':') + 1));
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				auth = null;
			} else if (!clicks.isEmpty() && top != null && System.currentTimeMillis() > nextClick) {
				String click = clicks.peek();
				android.widget.ListView list = (top instanceof android.app.ListActivity) ? ((android.app.ListActivity) top).getListView() : null;
				View view = top.findViewById(top.getResources().getIdentifier(click, "id", top.getPackageName()));
				if (view == null) {
					view = withText(top.getWindow().getDecorView(), click);
				}
				if ("back".equals(click)) {
					System.out.println("-- user presses Back");
					top.onBackPressed();
				} else if (click.startsWith("item") && list != null && list.getCount() > Integer.parseInt(click.substring(4))) {
					int position = Integer.parseInt(click.substring(4));
					System.out.println("-- user taps list item " + position);
					list.performItemClick(list.getChildAt(position), position, position);
				} else if (click.startsWith("option_menu") && (top instanceof MonitorActivity || top instanceof IndexActivity)) {
					System.out.println("-- user picks menu item " + click);
					shadowOf(top).clickMenuItem(top.getResources().getIdentifier(click, "id", top.getPackageName()));
				} else if (view != null && view.isShown()) {
					System.out.println("-- user taps " + click);
					view.performClick();
				} else {
					click = null;
				}
				if (click != null) {
					clicks.remove();
					nextClick = System.currentTimeMillis() + 1000;
				}
			}
			host.run(50);
		}
	}

	static String describe(Activity activity) {
		if (activity == null) {
			return "== no screen: the app has ended";
		}
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		String screen = "== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.clear();
			if (dialog instanceof AlertDialog) {
				CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
				CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
				if (title != null && title.length() > 0) {
					texts.add(title.toString());
				}
				if (message != null && message.length() > 0) {
					texts.add(message.toString());
				}
			}
			collect(dialog.getWindow().getDecorView(), texts);
			screen += "\n   dialog: " + String.join(" | ", texts);
		}
		return screen;
	}

	/** The shown button whose text is text, or null. */
	private static View withText(View view, String text) {
		if (view instanceof android.widget.Button && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		android.graphics.drawable.Drawable image = (view instanceof android.widget.ImageView)
				? ((android.widget.ImageView) view).getDrawable() : null;
		if (image != null && !(image instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) image).getBitmap() == null)) {
			int id = shadowOf(image).getCreatedFromResId();
			texts.add("[" + (id > 0 ? view.getResources().getResourceEntryName(id)
					: "image " + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()) + "]");
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0 && !texts.contains(text.toString())) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
