/*
 * Robolectric tests that launch the TuneeMusic activity and drive it as a user would: through its
 * views, the options menu, the quick-action popup and a download notification. They check both the
 * views and the static state the app keeps in TuneeMusic, TrackSearch and DownloadService. Because
 * that state lives in static fields, resetAppState clears it before each test. Helpers wrap the
 * Robolectric steps the tests repeat: idling the main looper, waiting for queued AsyncTasks, and
 * polling a condition against a deadline. One test starts a local AlbumInfoServer on the port
 * named in album_info_url, so the real lookup code fetches covers over loopback HTTP.
 */
package com.talbetix.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tagging.server.AlbumInfoServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TuneeMusicTest {

  /**
   * The Application that Robolectric creates for each test. Its shadow records started and stopped
   * services and shown popups, and the helpers read those records.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Runs before every test. Static fields survive from one test to the next in the same JVM, so
   * without this a track or a playing MediaPlayer from one test would still be present in the
   * next. Nulling downloadManager makes startService's assertion prove that the service creates a
   * fresh one.
   */
  @Before
  public void resetAppState() {
    TuneeMusic.items.clear();
    TuneeMusic.results.clear();
    TuneeMusic.selectedPosition = -1;
    TuneeMusic.player = new QueuedMediaPlayer(null);
    DownloadService.downloadManager = null;
    DownloadService.loadingMore = false;
  }

  /**
   * setup() takes the activity through create, start, resume and visible, so its views exist and
   * the static view fields are set before a test touches them.
   */
  private ActivityController<TuneeMusic> launch() {
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    return Robolectric.buildActivity(TuneeMusic.class, launcher).setup();
  }

  /**
   * The activity only asks for DownloadService to start; Robolectric records that request but
   * doesn't run the service. This takes the recorded intent and creates and starts the service by
   * hand. It needs a launch() first, and getNextStartedService consumes the intent, so call it
   * once per launch.
   */
  private DownloadService startService() {
    Intent started = shadowOf(app).getNextStartedService();
    return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
  }

  // A listed track whose stream the device can play
  private void track(String artist, String title, String streamUrl) {
    // Registers the URL with ShadowMediaPlayer as a 60-second source with no preparation delay, so
    // the player can prepare and start it under the shadow.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(streamUrl)),
        new ShadowMediaPlayer.MediaInfo(60_000, 0));
    Track track = new Track();
    track.setArtist(artist);
    track.setTitle(title);
    track.setDuration("3:00");
    track.setStreamUrl(streamUrl);
    TuneeMusic.items.add(track);
    // An empty AlbumInfo is added for each track so that results stays index-aligned with items.
    // AlbumArtTask and the row views look a row up in results by that same index.
    TuneeMusic.results.add(new AlbumInfo());
  }

  /**
   * Telling the adapter only schedules a relayout; idling the main looper runs it, so that
   * getChildAt returns the new rows.
   */
  private void redrawList() {
    TuneeMusic.resultAdapter.notifyDataSetChanged();
    shadowOf(getMainLooper()).idle();
  }

  // Under Robolectric AsyncTasks run one after another: once a later one has run, those before it are done
  private static void finishAsyncTasks() throws Exception {
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... none) {
        return null;
      }
    }.execute().get(20, TimeUnit.SECONDS);
    shadowOf(getMainLooper()).idle();
  }

  /**
   * Polls for up to 10 seconds, idling the main looper each round so that callbacks posted from
   * background work get to run. Once the deadline passes, the assertion fails and names what was
   * awaited.
   */
  private static void await(String what, BooleanSupplier condition) throws Exception {
    long deadline = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
      shadowOf(getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private static ShadowMediaPlayer.State state(MediaPlayer player) {
    return shadowOf(player).getState();
  }

  /**
   * The resource id a drawable was created from, as recorded by Robolectric's shadow. Tests
   * compare it with R.drawable ids to tell which background or placeholder a row shows.
   */
  private int drawableRes(Drawable drawable) {
    return shadowOf(drawable).getCreatedFromResId();
  }

  /**
   * Clicks a row as the list would, with position and id both set to the row. The click is
   * expected to open a quick-action popup, returned as the latest one Robolectric recorded. The
   * row must be visible, because getChildAt counts only visible children.
   */
  private PopupWindow tapRow(int row) {
    TuneeMusic.listView.performItemClick(TuneeMusic.listView.getChildAt(row), row, row);
    return shadowOf(app).getLatestPopupWindow();
  }

  private static TextView entry(PopupWindow popup, int index) {
    // QuickActionMenu's content is a LinearLayout with one TextView per ActionItem in the order
    // they were added, so index 0 is the first action.
    return (TextView) ((ViewGroup) popup.getContentView()).getChildAt(index);
  }

  @Test
  public void startShowsSearchScreenAndStartsService() {
    TuneeMusic activity = launch().get();

    assertSame(activity.findViewById(R.id.search_string), TuneeMusic.searchField);
    assertTrue(TuneeMusic.searchField.isShown());
    assertTrue(TuneeMusic.searchButton.isShown());
    assertEquals(0, TuneeMusic.listView.getCount());
    // peek leaves the intent queued so that startService below can still take it.
    Intent started = shadowOf(app).peekNextStartedService();
    assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

    DownloadService service = startService();
    // The started service is expected to publish itself in DownloadService.context and to create
    // the download manager that resetAppState nulled.
    assertSame(service, DownloadService.context);
    assertNotNull(DownloadService.downloadManager);
  }

  @Test
  public void exitStopsServiceAndPlayerAndFinishes() throws Exception {
    ActivityController<TuneeMusic> controller = launch();
    TuneeMusic activity = controller.get();
    startService();
    track("Blue Harbour", "Evening Tide", "http://music.test/1.mp3");
    TuneeMusic.player.play(activity, Uri.parse("http://music.test/1.mp3"));
    await("playback", () -> TuneeMusic.player.mediaPlayer != null);
    MediaPlayer playing = TuneeMusic.player.mediaPlayer;

    activity.onCreateOptionsMenu(new RoboMenu(activity));
    // clickMenuItem(1) hands a selection of item id 1 to the activity; the test expects exit to
    // answer to that id.
    shadowOf(activity).clickMenuItem(1);

    assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    await("player stopped", () -> TuneeMusic.player.mediaPlayer == null);
    // END shows that the shadow player was released, not merely paused.
    assertEquals(ShadowMediaPlayer.State.END, state(playing));
    assertNull(TuneeMusic.listView.getAdapter());
    assertTrue(TuneeMusic.items.isEmpty());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void searchWithEmptyFieldStartsNothing() throws Exception {
    launch();
    startService();

    // With an empty field the click must start no search. finishAsyncTasks would let any started
    // task finish and fill the list, so an empty list and enabled controls show that nothing ran.
    TuneeMusic.searchButton.performClick();
    finishAsyncTasks();

    assertTrue(TuneeMusic.searchField.isEnabled());
    assertTrue(TuneeMusic.searchButton.isEnabled());
    assertEquals(0, TuneeMusic.listView.getCount());
  }

  // The paging and retry state that TrackSearch keeps between searches
  private static int searchState(String name) throws Exception {
    // A renamed or removed field fails here with NoSuchFieldException, not with a wrong value.
    Field field = TrackSearch.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.getInt(null);
  }

  @Test
  public void failedNextPageIsRetriedInPlaceAndLaterSearchesRetryToo() throws Exception {
    // Both searches are expected to fail here. The true call must leave offset at 0. The false
    // call, a next page going by the test's name, leaves offset at 150 with 2 retries left, so a
    // later attempt asks for that same page again.
    assertNull(TrackSearch.searchTracks("Blue Harbour", true));
    assertEquals(0, searchState("offset"));

    assertNull(TrackSearch.searchTracks("Blue Harbour", false));
    assertEquals(150, searchState("offset"));
    assertEquals(2, searchState("retriesLeft"));
  }

  @Test
  public void playAndStopFromQuickActionMenu() throws Exception {
    TuneeMusic activity = launch().get();
    track("Blue Harbour", "Evening Tide", "http://music.test/1.mp3");
    track("Mira Vale", "Paper Planes", "http://music.test/2.mp3");
    redrawList();

    PopupWindow menu = tapRow(0);
    assertTrue(menu.isShowing());
    assertEquals("Play", entry(menu, 0).getText().toString());
    entry(menu, 0).performClick();
    assertFalse(menu.isShowing());
    // The buffering toast is expected as soon as Play is chosen, before the player reports that it
    // has started.
    assertEquals(activity.getString(R.string.buffering), ShadowToast.getTextOfLatestToast());
    await("row 0 playing", () -> TuneeMusic.player.mediaPlayer != null);
    MediaPlayer first = TuneeMusic.player.mediaPlayer;
    assertEquals(ShadowMediaPlayer.State.STARTED, state(first));
    assertEquals(DataSource.toDataSource("http://music.test/1.mp3"), shadowOf(first).getDataSource());
    // An extra idle lets the playing flag and the row redraw, posted after the start, reach the
    // list before they are checked.
    shadowOf(getMainLooper()).idle();
    assertTrue(TuneeMusic.items.get(0).playing);
    assertEquals(R.drawable.list_item_focus_fullwidth,
        drawableRes(TuneeMusic.listView.getChildAt(0).findViewById(R.id.song_view).getBackground()));

    // On the row that is playing, the first action is expected to turn into Stop.
    menu = tapRow(0);
    assertEquals(activity.getString(R.string.stop), entry(menu, 0).getText().toString());
    entry(menu, 0).performClick();
    await("player stopped", () -> TuneeMusic.player.mediaPlayer == null);
    assertEquals(ShadowMediaPlayer.State.END, state(first));
    assertFalse(TuneeMusic.items.get(0).playing);

    // After the stop, row 1 must get a new MediaPlayer on its own URL, because the first one has
    // ended.
    entry(tapRow(1), 0).performClick();
    await("row 1 playing", () -> TuneeMusic.player.mediaPlayer != null);
    assertEquals(ShadowMediaPlayer.State.STARTED, state(TuneeMusic.player.mediaPlayer));
    assertEquals(DataSource.toDataSource("http://music.test/2.mp3"), shadowOf(TuneeMusic.player.mediaPlayer).getDataSource());
  }

  @Test
  public void visibleRowsGetAlbumArtFromTheService() throws Exception {
    launch();
    // The port is read from album_info_url, so the local server listens exactly where
    // AlbumInfoLookup will connect.
    int port = Uri.parse(app.getString(R.string.album_info_url)).getPort();
    // The path is relative to the working directory. The test expects the catalogue to hold the
    // first and third tracks but not "Nobody Known".
    AlbumInfoServer server = new AlbumInfoServer(port, Path.of("stubs/server/com/tagging/server/catalogue.tsv"));
    try {
      track("Blue Harbour", "Evening Tide", "http://music.test/1.mp3");
      track("Nobody Known", "Unlisted", "http://music.test/2.mp3");
      track("Mira Vale", "Paper Planes", "http://music.test/3.mp3");
      redrawList();
      // All three rows must be visible, because the loader is expected to fetch art only for
      // visible rows.
      assertEquals(2, TuneeMusic.listView.getLastVisiblePosition());

      // Running the loader directly starts the album-art tasks without waiting for any scheduled
      // run; finishAsyncTasks then lets them finish and applies their bitmaps.
      TuneeMusic.albumArtLoader.run();
      finishAsyncTasks();

      ImageView[] art = new ImageView[3];
      for (int row = 0; row < 3; row++) {
        art[row] = TuneeMusic.listView.getChildAt(row).findViewById(R.id.album_art);
      }
      assertNotNull(TuneeMusic.results.get(0).albumArt);
      assertSame(TuneeMusic.results.get(0).albumArt, ((BitmapDrawable) art[0].getDrawable()).getBitmap());
      // Row 1 is missing from the catalogue, so the server answers 404, coverUrl stays empty,
      // AlbumArtTask returns null, and the row keeps the default art.
      assertEquals(R.drawable.default_album_art, drawableRes(art[1].getDrawable()));
      assertNotNull(TuneeMusic.results.get(2).albumArt);
      assertSame(TuneeMusic.results.get(2).albumArt, ((BitmapDrawable) art[2].getDrawable()).getBitmap());
    } finally {
      // Stopping in finally frees the port even when an assertion fails, so later tests can bind
      // it again.
      server.stop();
    }
  }

  @Test
  public void downloadIsCancelledFromItsNotification() throws Exception {
    ActivityController<TuneeMusic> controller = launch();
    TuneeMusic activity = controller.get();
    startService();
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    File stream = File.createTempFile("stream", ".mp3");
    // 1024 zero bytes at a file: URI give the download something to read without any network.
    Files.write(stream.toPath(), new byte[1024]);
    DownloadService.downloadManager.startDownload(stream.toURI().toString(), "Blue Harbour", "Evening Tide");

    // The first download is expected to post its notification with id 0, with the artist and title
    // in its custom view.
    Notification notification = shadowOf(manager).getNotification(0);
    View shown = notification.contentView.apply(activity, null);
    String title = ((TextView) shown.findViewById(R.id.download_title)).getText().toString();
    assertTrue(title, title.contains("Blue Harbour") && title.contains("Evening Tide"));
    Downloader downloader = DownloadService.downloadManager.jobs.get(0).downloader;
    assertTrue(downloader.isRunning());

    // The launch mode must be singleTop so that the notification's intent reaches the running
    // activity through onNewIntent, which is how controller.newIntent delivers it, instead of
    // opening a second activity.
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
        app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
    controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.cancel_download), shadowOf(dialog).getMessage().toString());
    // The positive button confirms the cancel. The idle then runs the cleanup it posts, after
    // which the notification must be gone and the downloader stopped.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();

    assertNull(shadowOf(manager).getNotification(0));
    assertFalse(downloader.isRunning());
  }
}
