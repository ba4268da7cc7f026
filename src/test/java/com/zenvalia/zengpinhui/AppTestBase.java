package com.zenvalia.zengpinhui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;


import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Starts the server stand-in for each test and points the JVM's proxy at it, as the README's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The demo user of the server stand-in's data (README). */
	protected static final String PHONE = "13800138000";
	protected static final String PASSWORD = "123456";
	protected static final String PAY_PASSWORD = "654321";
	protected StubServer server;
	private HttpServer broken;
	private TimeZone zone;

	@Before
	public void startServer() {
		zone = TimeZone.getDefault();
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Lets this test's calls be answered within it and takes its windows down, so that nothing a screen left running reaches the next test. */
	@After
	public void stopServer() {
		settle();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames())
			windows.removeView(windows.getRootView(name), true);
		server.stop();
		if (broken != null)
			broken.stop(0);
		System.setProperty("http.proxyPort", "9");
		TimeZone.setDefault(zone);
	}

	/** From now on the call at this path (after /custom/v1/) is answered with this body, as by a faulty server; the stand-in answers the rest. */
	protected void breakAnswer(String path, String body) throws IOException {
		broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", server);
		broken.createContext("/custom/v1/" + path, x -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		broken.start();
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
	}

	/** Takes the network away (every call fails) or gives the server stand-in back. */
	protected void offline(boolean off) {
		System.setProperty("http.proxyPort", off ? "9" : String.valueOf(server.getPort()));
	}

	/** Moves the default time zone to where it is now 18 o'clock, so that times of the last hours are afternoon times. */
	protected static void evening() {
		int utc = LocalTime.now(ZoneOffset.UTC).getHour();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (18 - utc + 36) % 24 - 12)));
	}

	/** An afternoon time shows its hour on the 24-hour clock. */
	protected static void assertAfternoon(String time) {
		assertTrue(time, time.matches(".* (1[3-9]|2[0-3]):\\d\\d(:\\d\\d)?"));
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (answers come from background threads). */
	protected static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting on the main looper");
	}

	/** Runs the main looper until every call and picture load the app has sent is answered. */
	protected static void settle() {
		idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.lidroid.xutils.")) && shadowOf(Looper.getMainLooper()).isIdle());
	}

	protected static void idleUntilToast(String text) {
		idleUntil(() -> text.equals(toast()));
	}

	protected static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static void setText(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs the demo user in at the server and keeps the answer as LoginActivity does. */
	protected String login() throws Exception {
		return login(PHONE);
	}

	protected String login(String phone) throws Exception {
		String answer = post("user/login", "phone=" + phone + "&password=" + PASSWORD);
		Utils.writeSharedPre(context(), "userinfo", answer);
		Utils.writeSharedPre(context(), "userphone", phone);
		UserEntity user = Utils.getUser(context());
		Utils.writeSharedPre(context(), "name", user.getName());
		return user.getAccess_token();
	}

	/** Registers a new user at the server with the demo password, as the two register screens do. */
	protected void register(String phone) throws Exception {
		post("user/getMsgCode", "phone=" + phone);
		String token = JsonParser.parseString(post("user/validMsgCode", "phone=" + phone + "&code=" + server.lastCode(phone)))
				.getAsJsonObject().get("token").getAsString();
		post("user/regist", "phone=" + phone + "&password=" + PASSWORD + "&token=" + token);
	}

	/** One call to the server stand-in, through the proxy setting as the app makes it. */
	protected static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/custom/v1/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
