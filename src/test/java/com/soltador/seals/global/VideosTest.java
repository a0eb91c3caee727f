/*
 * Exercises the Videos tab's list and details pages and VideoViewActivity, which plays a raw
 * resource. The Play button starts a browser-style view intent without a component; once the
 * package manager knows the YouTube WatchActivity, tapping the preview image addresses the intent
 * to it directly.
 */
package com.soltador.seals.global;

import static com.soltador.seals.global.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.soltador.seals.global.activities.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** The Videos tab and the video player. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void videoListDetailsAndPlayInBrowserOrWatchActivity() throws Exception {
		Activity videos = selectTab(openTabScreen(), 1);
		ViewFlipper flipper = videos.findViewById(R.id.videos_viewflipper);
		assertEquals("Videos", pageTitle(flipper));
		ListView list = videos.findViewById(R.id.skf_listView);
		assertEquals(2, list.getAdapter().getCount());

		clickRow(list, 0);
		assertEquals("Video 1", pageTitle(flipper));
		ImageView image = videos.findViewById(R.id.videos_details_imageview);
		// resourceOf gives the drawable's resource id, so the preview image is checked by
		// resource.
		assertEquals(R.drawable.preview_skf1_werkstoffe_en, resourceOf(image.getDrawable()));
		assertEquals("Materials", text(videos, R.id.videos_details_title));
		assertEquals("Duration: 3:12", text(videos, R.id.videos_details_duration));
		assertEquals("How the seal materials are made and tested.", text(videos, R.id.videos_details_text));
		assertEquals("Play", text(videos, R.id.videos_details_playbutton));

		videos.findViewById(R.id.videos_details_playbutton).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.youtube.com/watch?v=materials01", browser.getDataString());
		// No component means the intent is implicit and the system picks the activity.
		assertNull(browser.getComponent());

		ActivityInfo watch = new ActivityInfo();
		watch.packageName = "com.google.android.youtube";
		watch.name = "com.google.android.youtube.WatchActivity";
		// Once the package manager holds an activity with this name, the app names it as the
		// intent's component.
		shadowOf(context().getPackageManager()).addOrUpdateActivity(watch);
		image.performClick();
		Intent youtube = nextStarted();
		assertEquals("com.google.android.youtube.WatchActivity", youtube.getComponent().getClassName());
		assertEquals("http://www.youtube.com/watch?v=materials01", youtube.getDataString());

		videos.onBackPressed();
		// Back removes the details page and leaves only the list page.
		assertEquals(1, flipper.getChildCount());
		clickRow(list, 1);
		// The second video has no preview, so the nopic drawable shows.
		assertEquals(R.drawable.nopic, resourceOf(((ImageView) videos.findViewById(R.id.videos_details_imageview)).getDrawable()));
	}

	@Test
	public void playerPlaysTheRawResourceOnceAndKeepsThePosition() throws Exception {
		// The "video" extra names the raw resource, which is played through an android.resource
		// URI of the package and the resource id.
		Intent intent = new Intent(context(), VideoViewActivity.class).putExtra("video", "videos");
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		VideoView video = controller.get().findViewById(R.id.surface_view);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals("android.resource://com.soltador.seals.global/" + R.raw.videos, shadow.getVideoURIString());
		// START means playback began during setup.
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

		video.seekTo(4200);
		// After a full stop and restart the video is paused at its old position rather than
		// started over.
		controller.pause().stop().restart().start().resume();
		video = controller.get().findViewById(R.id.surface_view);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		assertEquals(4200, video.getCurrentPosition());

		video.seekTo(7000);
		Bundle saved = new Bundle();
		controller.pause().saveInstanceState(saved);
		// The position saved in the instance state is restored in a new activity built from that
		// bundle.
		VideoViewActivity again = Robolectric.buildActivity(VideoViewActivity.class, intent).setup(saved).get();
		assertEquals(7000, ((VideoView) again.findViewById(R.id.surface_view)).getCurrentPosition());
	}
}
