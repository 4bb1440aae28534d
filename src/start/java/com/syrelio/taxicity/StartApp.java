/*
 * Runs as a Robolectric JUnit test. It launches MainActivity through AppTest, then opens the
 * address picker and the Aferta screen that the app started, in that order. For each screen it
 * prints the visible non-empty texts of the view tree, then tries to render the window at 480x800
 * into a PNG under target/screens.
 */
package com.syrelio.taxicity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrelio.taxicity.autocomplete.AutoCompleteString_yandex;
import com.syrelio.taxicity.tools.Aferta;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host here: the taxi server's stand-in on a local port, then MainActivity
 * and the screens it opens, as Android would start them. Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// The server picks a free port at start, so the port is printed for manual requests.
		System.out.println("Server stand-in: http://127.0.0.1:" + server.port() + "/api_client/");
		show(launch());
		show(open(AutoCompleteString_yandex.class));
		// open fails with AssertionError unless the app has started that activity.
		show(open(Aferta.class));
	}

	static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName() + " (" + a.getTitle() + ")");
		print(root);
		try {
			// EXACTLY specs force the 480x800 size whatever the content wants; drawing needs this
			// measure and the layout that follows.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + a.getClass().getSimpleName() + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   saved " + file);
		} catch (Throwable e) {
			System.out.println("   no picture: " + e);
		}
	}

	static void print(View v) {
		// Hidden or gone views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("   " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
