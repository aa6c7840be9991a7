/*
 * Each test launches GameActivity under Robolectric with DmPluginHelper.device as this phone,
 * "100" named "Me". Further phones made through phone() act as other players in the same process.
 * Native callbacks and analytics calls are counted by their log lines with logs(). Every phone is
 * released after each test, so the next test finds no hotspot left open.
 */
package com.ValleRex.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dewmobile.library.plugin.service.client.DmPluginHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Tests GameActivity as the host app launches it; other phones are made here.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * The helper's list of open hotspots is static, so any owner left here unreleased would still
	 * show up in a later test's scan.
	 */
	private final List<DmPluginHelper> phones = new ArrayList<DmPluginHelper>();
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	/**
	 * The avatar text becomes its bytes; null stays null and means the phone has no avatar.
	 */
	private DmPluginHelper phone(String imei, String nickname, String avatar) {
		DmPluginHelper phone = new DmPluginHelper(imei, nickname, avatar == null ? null : avatar.getBytes());
		phones.add(phone);
		return phone;
	}

	/**
	 * The phone joins the first hotspot in its scan results, the earliest opened other than its
	 * own, so callers keep exactly one hotspot open when they use this.
	 */
	private DmPluginHelper joins(String imei, String nickname, String avatar) {
		DmPluginHelper phone = phone(imei, nickname, avatar);
		phone.startScan();
		phone.joinHotspot(phone.getScanResults().get(0));
		return phone;
	}

	/**
	 * A prefix match is used because the analytics lines go on past the word, as in "onPause "
	 * plus the context.
	 */
	private static int logs(String tag, String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.startsWith(msg))
				n++;
		return n;
	}

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	@Before
	public void launch() {
		// device has to be set before the build, since DmPluginHelper.open returns it.
		DmPluginHelper.device = phone("100", "Me", "my avatar");
		// setup runs create, start and resume, so one onResume has already been logged before any
		// test body starts.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void releasePhones() {
		for (DmPluginHelper phone : phones)
			phone.release();
	}

	@Test
	public void appStartInitializesAnalyticsWithCrashReports() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof FightFootball);
		assertEquals(1, logs("AVAnalytics", "enableCrashReport true"));
	}

	@Test
	public void launchKeepsScreenOnReadsMetaDataAndShowsEngineView() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// 3 is the player count the activity read from its meta-data at launch.
		assertEquals(3, activity.getMaxPlayerNum());
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void pauseAndResumeReachAnalytics() {
		controller.pause().resume();
		assertEquals(1, logs("AVAnalytics", "onPause"));
		// The count is 2 because setup resumed once and the test resumed once more.
		assertEquals(2, logs("AVAnalytics", "onResume"));
	}

	@Test
	public void vibrates() {
		Vibrator vibrator = activity.getSystemService(Vibrator.class);
		GameActivity.startVibrator();
		assertArrayEquals(new long[] {100, 10, 100, 1000}, shadowOf(vibrator).getPattern());
		// A repeat of -1 means the pattern plays once without looping.
		assertEquals(-1, shadowOf(vibrator).getRepeat());
		GameActivity.stopVibrator();
		assertFalse(shadowOf(vibrator).isVibrating());
		GameActivity.vibrator();
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void mutiGameStartReachesNativeOnMainLooper() {
		GameActivity.mutiGameStart();
		// mutiGameStart only posts its work, so nothing reaches native code until the main looper
		// runs what is queued.
		assertEquals(0, logs("cocos2dcpp", "MutiGameStartCallback"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, logs("cocos2dcpp", "MutiGameStartCallback"));
	}

	@Test
	public void hostsAMatch() {
		GameActivity.createHotspots();
		assertEquals("Me", GameActivity.getLocalHotspotName());
		joins("200", "Bob", null);
		assertTrue(GameActivity.amServer());
		assertFalse(GameActivity.isSingle());
		assertTrue(GameActivity.isReady());
		assertEquals(1, logs("cocos2dcpp", "JoinDoneCallback"));
		assertEquals("127.0.0.1", GameActivity.getHostPlayerInfo().playerIP);
		assertEquals("127.0.0.1", GameActivity.getLocalPlayerInfo().playerIP);
	}

	@Test
	public void joinsAMatch() {
		// Cat owns the only open hotspot, so index 0 joins it and this phone gets 127.0.0.2.
		phone("300", "Cat", null).createHotspot(3);
		GameActivity.startScanHotspots();
		GameActivity.joinHotspots(0);
		GameActivity.stopScanHotspots();
		assertFalse(GameActivity.amServer());
		assertEquals("127.0.0.1", GameActivity.getHostPlayerInfo().playerIP);
		assertEquals("127.0.0.2", GameActivity.getLocalPlayerInfo().playerIP);
	}

	@Test
	public void playersGoing() {
		GameActivity.createHotspots();
		DmPluginHelper bob = joins("200", "Bob", null);
		// When Bob goes, the host hears it and the game gets its first quit callback.
		bob.leaveHotspot();
		assertEquals(1, logs("cocos2dcpp", "userQuitHotspotCallback"));
		bob.joinHotspot(bob.getScanResults().get(0));
		GameActivity.removeHotspots();
		assertTrue(GameActivity.isSingle());
		assertEquals(0, GameActivity.getAllClientPlayerInfo().length);
		// Closing the hotspot sent Bob out, so he sees no members.
		assertEquals(0, bob.getUsers().size());

		DmPluginHelper cat = phone("300", "Cat", null);
		cat.createHotspot(3);
		GameActivity.startScanHotspots();
		GameActivity.joinHotspots(0);
		// Cat closing its hotspot sends this phone out, which is the second quit callback.
		cat.removeHotspot();
		assertEquals(2, logs("cocos2dcpp", "userQuitHotspotCallback"));
		cat.createHotspot(3);
		// Scanning started earlier is still on, so index 0 finds Cat's reopened hotspot.
		GameActivity.joinHotspots(0);
		GameActivity.leaveHotspots();
		assertTrue(GameActivity.isSingle());
		assertEquals(0, GameActivity.getAllClientPlayerInfo().length);
		// The one member left is Cat itself.
		assertEquals(1, cat.getUsers().size());
	}

	@Test
	public void refusesAFourthPlayerAndOrdersThePlayers() {
		GameActivity.createHotspots();
		joins("200", "Bob", null);
		joins("300", "Cat", null);
		DmPluginHelper dan = joins("400", "Dan", null);
		// Dan is sent out as soon as he joins, so he sees no members.
		assertEquals(0, dan.getUsers().size());
		PlayerInfo[] players = GameActivity.getAllClientPlayerInfo();
		assertEquals(3, players.length);
		for (int i = 0; i < 3; i++) {
			assertEquals("127.0.0." + (i + 1), players[i].playerIP);
			assertEquals(i + 1, players[i].playerID);
		}
	}

	@Test
	public void givesTheLocalNickName() {
		assertEquals("Me", GameActivity.getLocalNickName());
	}

	@Test
	public void closingWhileHostingReleasesTheHelper() throws Exception {
		GameActivity.createHotspots();
		DmPluginHelper bob = phone("200", "Bob", null);
		bob.startScan();
		assertEquals(1, bob.getScanResults().size());
		controller.pause().stop().destroy();
		// The helper may be released off the test thread, so this polls up to 2 seconds (200 tries
		// of 10 ms) for Bob's scan to come up empty.
		for (int i = 0; i < 200 && !bob.getScanResults().isEmpty(); i++)
			Thread.sleep(10);
		assertTrue(bob.getScanResults().isEmpty());
	}

	@Test
	public void writesTheLocalAvatar() throws Exception {
		activity.getLocalHead();
		assertTrue(GameActivity.getLocalHeadPath().endsWith("ValleRex/localAvatar.png"));
		assertArrayEquals("my avatar".getBytes(), read(GameActivity.getLocalHeadPath()));

		DmPluginHelper.device = phone("101", "NoFace", null);
		// A second activity on a phone with no avatar gives an empty path instead of a file.
		Robolectric.buildActivity(GameActivity.class).setup().get().getLocalHead();
		assertEquals("", GameActivity.getLocalHeadPath());
	}

	@Test
	public void writesThePeersAvatar() throws Exception {
		GameActivity.createHotspots();
		joins("200", "Bob", "bob's avatar");
		activity.getRemoteHead();
		assertArrayEquals("bob's avatar".getBytes(), read(GameActivity.getRemoteHeadPath()));
		// The hotspot is closed so that this phone is free to join Cat's.
		GameActivity.removeHotspots();

		phone("300", "Cat", "cat's avatar").createHotspot(3);
		GameActivity.startScanHotspots();
		GameActivity.joinHotspots(0);
		activity.getRemoteHead();
		assertTrue(GameActivity.getRemoteHeadPath().endsWith("ValleRex/remoteAvatar.png"));
		assertArrayEquals("cat's avatar".getBytes(), read(GameActivity.getRemoteHeadPath()));
	}

	@Test
	public void writesAnAvatarByImei() throws Exception {
		GameActivity.createHotspots();
		joins("200", "Bob", "bob's avatar");
		joins("300", "Cat", null);
		GameActivity.getRemoteHead("300");
		// Cat has no avatar, so no path is given, while Bob's file is named after his IMEI.
		assertEquals("", GameActivity.getRemoteHeadPath("300"));
		GameActivity.getRemoteHead("200");
		assertTrue(GameActivity.getRemoteHeadPath("200").endsWith("ValleRex/200.png"));
		assertArrayEquals("bob's avatar".getBytes(), read(GameActivity.getRemoteHeadPath("200")));
	}
}
