/*
 * Runs ServerStatisticsInstance's status report and LicenseCheckInstance's licence check against a
 * local StatisticsServer. It then checks what each request carried and what the answers left in
 * shared preferences. Each test points ServerStatisticsInstance.SERVER_URL at the server started
 * in setUp, and that server is stopped after each test. Answers arrive asynchronously, so the
 * tests poll shared preferences for the key an answer writes, idling the main looper between
 * checks.
 */
package com.ixvovo.application.serverstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.devicefound.LicenseCheckInstance;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpServer;

import statsserver.StatisticsServer;

/**
 * The statistics report and the licence check against the stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStatisticsInstanceTest {
	private StatisticsServer server;
	private Application app;
	private SpUtils spUtils;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		server = new StatisticsServer();
		// Static and replaced in each test, so every request made in that test goes to this
		// server.
		ServerStatisticsInstance.SERVER_URL = server.url();
		app = RuntimeEnvironment.getApplication();
		spUtils = new SpUtils(app);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void waitForAnswer(String key) throws InterruptedException {
		// Up to 100 rounds of StartApp.idle; it returns on timeout without failing and leaves that
		// to the asserts.
		for (int i = 0; i < 100 && !app.getSharedPreferences(SpUtils.SP_NAME, 0).contains(key); i++) {
			StartApp.idle();
		}
	}

	@Test
	public void reportStoresTheServersSwitchesAndResetsFailures() throws Exception {
		// A stored failure count of 3 is sent as FailTimes "3" and reset to 0 once the server
		// answers.
		spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, 3);
		spUtils.putBoolean(Constant.ADVERT_SWITCH, true);
		ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
		waitForAnswer(Constant.HOTFIX_SWITCH);

		// The server's answer overwrites the advert switch, which was true, with false.
		assertFalse(spUtils.getBoolean(Constant.ADVERT_SWITCH, true));
		assertFalse(spUtils.getBoolean(Constant.HOTFIX_SWITCH, true));
		assertEquals(0, spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, -1));
		Map<String, String> report = server.requests.get(0);
		assertEquals(StatisticsServer.STATUS_PATH, report.get("path"));
		assertEquals("USee", report.get("AppName"));
		assertEquals("3", report.get("FailTimes"));
		assertEquals("Android", report.get("MobType"));
	}

	@Test
	public void reportWithNoServerCountsAFailure() throws Exception {
		// With nothing listening the report fails, and the failure count goes from 0 to 1.
		server.stop();
		ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
		waitForAnswer(Constant.ADVERT_UPLOAD_FAIL);
		assertEquals(1, spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0));
	}

	@Test
	public void licenceCheckAsksTheServerAndStaysRefused() throws Exception {
		byte[] key = new byte[85];
		key[0] = 7;
		assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(key, "SN123456"));
		waitForAnswer(Constant.LICENSE_UPLOAD_TIME);

		Map<String, String> check = server.requests.get(0);
		assertEquals(StatisticsServer.CHECK_PATH, check.get("path"));
		assertEquals("SN123456", check.get("SN"));
		// The refusal is stored as false under the serial number itself, and a second check with
		// the same key and serial is refused as well.
		assertTrue(app.getSharedPreferences(SpUtils.SP_NAME, 0).contains("SN123456"));
		assertFalse(spUtils.getBoolean("SN123456", true));
		assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(key, "SN123456"));
	}

	@Test
	public void anEmptyAnswerChangesNothing() throws Exception {
		server.stop();
		AtomicInteger answered = new AtomicInteger();
		// Port 0 takes any free loopback port; a length of -1 sends a 200 with no body, and
		// answered counts the requests, 2 expected: the report and the licence check.
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			answered.incrementAndGet();
		});
		empty.start();
		ServerStatisticsInstance.SERVER_URL = "http://127.0.0.1:" + empty.getAddress().getPort();
		try {
			spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, 2);
			ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
			byte[] key = new byte[85];
			key[0] = 7;
			assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(key, "SN123456"));
			StartApp.waitFor(() -> answered.get() == 2);
			// Lets the main looper run whatever the empty answers posted before checking that
			// nothing changed: the fail count stays 2 and no serial entry is made.
			StartApp.idle();
			assertEquals(2, spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0));
			assertFalse(app.getSharedPreferences(SpUtils.SP_NAME, 0).contains("SN123456"));
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void licenceWithoutKeyIsRefusedWithoutAsking() throws Exception {
		// Neither call may reach the server, so requests must still be empty after idling.
		assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(new byte[85], "SN123456"));
		assertFalse(LicenseCheckInstance.getInstance().startLicenseCheck(new byte[]{1}, ""));
		StartApp.idle();
		assertTrue(server.requests.isEmpty());
	}
}
