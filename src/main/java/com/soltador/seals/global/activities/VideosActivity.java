/*
 * Videos tab: shows the video list from the application singleton inside a view flipper, used as a
 * stack of pages. Tapping a list item adds a detail page and shows it; back shows the previous
 * page and removes the last one, so the last child is always the visible page. On the detail page,
 * the image and play button both carry the video link as their tag. onClick opens that link in the
 * YouTube watch activity if it is installed, and otherwise in a browser. The activity also
 * registers as the parent TabHost's tab-change listener, so the soft keyboard is hidden whenever
 * the tab switches.
 */
package com.soltador.seals.global.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltador.seals.global.R;
import com.soltador.seals.global.application.SKFApplication;
import com.soltador.seals.global.util.Log;
import com.soltador.seals.global.util.SafeViewFlipper;
import com.soltador.seals.global.util.SkfListArrayAdapter;
import com.soltador.seals.global.util.Utils;
import com.soltador.seals.global.util.Video;

import java.util.ArrayList;

public class VideosActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		TabHost.OnTabChangeListener {

	private static final String TAG = VideosActivity.class.getSimpleName();
	private SafeViewFlipper mViewFlipper;    
	private LayoutInflater mInflater;

	/**
	 * The getParent cast requires running inside a TabActivity, which is how AppTabActivity hosts
	 * this screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		((TabActivity) getParent()).getTabHost().setOnTabChangedListener(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		setContentView(R.layout.videos_flipper);
		mViewFlipper = (SafeViewFlipper) findViewById(R.id.videos_viewflipper);
		ArrayList<Video> videos = SKFApplication.getInstance().getVideos();			
		showVideoList(videos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		((TabActivity) getParent()).getTabHost().setOnTabChangedListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
		// An item click can only come from the list page, which is then the last child; position
		// indexes that list's adapter.
		ListView listView = (ListView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.skf_listView);		
	    Video selectedVideo = (Video)listView.getAdapter().getItem(position);	
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
		showVideoDetails(selectedVideo);
	}

	@Override
	public void onBackPressed() {
		// With only the list page left, back falls through to the default handling.
		if (mViewFlipper.getChildCount() != 1) {
			mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
			mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));    		
			// The previous page is shown first and the detail view is removed afterwards, using
			// animations that mirror those in onItemClick.
			mViewFlipper.showPrevious();
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-1);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// The tag holds the video link, set on both the image and the play button in
		// showVideoDetails.
		String videoUrl = (String) v.getTag();
		Log.d(TAG, "Video: " + videoUrl);
		// The explicit YouTube intent is used only when checkForApp finds that package and
		// activity; otherwise the link goes to the browser.
		if ((Utils.checkForApp("com.google.android.youtube", "com.google.android.youtube.WatchActivity"))) {			
			Intent videoIntent = new Intent(Intent.ACTION_VIEW);
			videoIntent.setData(Uri.parse(videoUrl));
			videoIntent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");			
			startActivity(videoIntent);
		}
		else {
			Utils.openUrlInBrowser(this, videoUrl);
		}
	}	

	private void showVideoList(ArrayList<Video> videos) {
		// Inflated without a parent and then added, so getChildCount()-1 is the page just added.
		View listLayout = mInflater.inflate(R.layout.skf_list, null);
		mViewFlipper.addView(listLayout);
		ListView listView = (ListView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.skf_listView);
		TextView titleBarTextView = (TextView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.titlebar_text);
		// Each row uses skf_listitem, with the title shown in skflist_title_text.
		SkfListArrayAdapter listArrayAdapter = new SkfListArrayAdapter(this, R.layout.skf_listitem, R.id.skflist_title_text, videos);
		listView.setAdapter(listArrayAdapter);
		listView.setOnItemClickListener(this);
		titleBarTextView.setText(getResources().getString(R.string.tabtitle_videos));
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		mViewFlipper.showNext();
	}
	
	private void showVideoDetails(Video selectedVideo){
		// The detail page is pushed onto the flipper, and showNext at the end makes it visible.
		View detailLayout = mInflater.inflate(R.layout.videos_details, null);
		mViewFlipper.addView(detailLayout);
		TextView titleBarTextView = (TextView)mViewFlipper.getChildAt(mViewFlipper.getChildCount()-1).findViewById(R.id.titlebar_text);
		titleBarTextView.setText(selectedVideo.getDetailHeaderTitle());
		Typeface font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_titlebar));
		titleBarTextView.setTypeface(font);
		// These views are found by an activity-wide id lookup across the content view, which now
		// includes the detail page added above.
		ImageView detailImage = (ImageView) findViewById(R.id.videos_details_imageview);
		TextView detailTitle = (TextView) findViewById(R.id.videos_details_title);
		TextView detailDuration = (TextView) findViewById(R.id.videos_details_duration);
		TextView detailText = (TextView) findViewById(R.id.videos_details_text);
		Button detailPlayButton = (Button) findViewById(R.id.videos_details_playbutton);
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_videodetailtitle));
		detailTitle.setTypeface(font);
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_videodetailduration));
		detailDuration.setTypeface(font);
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_videodetailtext));
		detailText.setTypeface(font);
		font = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_videodetailplaybutton));
		detailPlayButton.setTypeface(font);
		// getIdentifier returns 0 when no drawable has that name, and the nopic image is shown
		// instead.
		int image = getResources().getIdentifier(selectedVideo.getDetailImage(), "drawable", getPackageName());
		if (image== 0) {
			image = R.drawable.nopic;
		}
		detailImage.setImageResource(image);			
		detailImage.setOnClickListener(this);
		detailImage.setTag(selectedVideo.getVideoLink());
		detailTitle.setText(selectedVideo.getDetailTitle());
		// The shown text is the label, then one space, then the video's duration string.
		String duration = getResources().getString(R.string.videos_details_duration) + " ";
		detailDuration.setText(duration + selectedVideo.getDetailDuration());
		detailText.setText(selectedVideo.getDetailText());
		detailPlayButton.setText(getResources().getString(R.string.videos_details_playbutton));
		// The image and the button share this activity as their listener and the same link tag, so
		// both start the same video.
		detailPlayButton.setOnClickListener(this);
		detailPlayButton.setTag(selectedVideo.getVideoLink());
		mViewFlipper.showNext();
	}

	@Override
	public void onTabChanged(String tabId) {
		Log.d(TAG, "Video Tab changed");
		// Clears the keyboard left open by whichever view has focus when the tab switches.
		Utils.hideSoftKeyboard(this, getCurrentFocus());
	}
}
