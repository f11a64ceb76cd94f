/*
 * Plays one muted or unmuted video inline over a scrolling list, on top of whichever marked cell
 * is nearest a point 30% down the list. Cells are tagged by the static markVideoCell methods, and
 * scroll, overscroll, connectivity and active-state changes all call updateVideo. updateVideo
 * picks the cell, moves the overlay frame onto it and starts the player. Player state callbacks
 * then drive which overlay views are shown, the one-time autoplay statistic and the load-time
 * measurement. The load times and mute flag are static, so they are shared by every instance and
 * the fullscreen click intents.
 */
package com.zalterix.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalterix.app.NVActivity;
import com.zalterix.app.NVContext;
import com.zalterix.app.NVFragment;
import com.zalterix.lib.R;
import com.zalterix.model.Blog;
import com.zalterix.model.Feed;
import com.zalterix.model.Media;
import com.zalterix.model.NVObject;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.LruCache;
import com.zalterix.util.Utils;
import com.zalterix.util.YoutubeUtils;
import com.zalterix.util.logging.LoggingService;
import com.zalterix.util.statistics.StatisticsService;
import com.zalterix.widget.NVImageView;
import com.zalterix.widget.NVListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoOverlayFragment extends NVFragment implements SharedVideoView.OnPlaybackStateChangedListener {

	/**
	 * The hidePlayButton value the current imageView had before the overlay forced it to true; it
	 * is written back when the overlay leaves that view.
	 */
	private boolean savedHidePlayButton;

	/**
	 * Set each time an instance becomes active, so setMuteOff can refresh the icon and player of
	 * that instance without holding it alive.
	 */
	private static WeakReference<VideoOverlayFragment> activeOverlayRef;

	private View root;
	private ConnectivityManager connectivityManager;
	
	/**
	 * Scratch output for getLocationInView, shared by updateVideo and setVideoGlobalRect; the
	 * latter overwrites it, so callers read it before calling.
	 */
	private final int[] position = new int[2];
	private View frame;
	private View background;
	protected SharedVideoView videoView;
	private ImageView volumeIcon;
	private View loadingView;
	private View controls;
	private boolean wifiActive;
	private NVImageView imageView;
	/**
	 * URIs already counted by the autoplay statistic, so each is counted once while it stays in
	 * the cache.
	 */
	static final LruCache<Uri, Boolean> statedVideos = new LruCache<>(32);
	private boolean attached;

	private int videoDuration;
	private int videoWidth;
	private int videoHeight;
	private String videoUrl;
	private String streamUrl;
	
	LoggingService loggingService;
	/**
	 * Static so the click listeners built in markVideoCell can pass the latest inline load times
	 * to the fullscreen player.
	 */
	private static long startLoadingTime;
	private static long endLoadingTime;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				updateWifiActive();
				updateVideo(false);
			}
		}
	};
	
	/**
	 * Sends the autoplay event once playback passes 2000 ms; earlier, it re-posts itself for the
	 * rest plus 100 ms, e.g. at 1500 ms it runs again after 600 ms.
	 */
	private final Runnable stat = new Runnable() {
		public void run() {
			Uri uri = videoView.getVideoURI();
			long pos = videoView.getCurrentPosition();
			if (uri != null && statedVideos.get(uri) != Boolean.TRUE) {
				if (pos >= 2000) {
					((StatisticsService) getService("statistics")).event("Video Autoplay").param("Type", YoutubeUtils.getYoutubeVideoIdFromUrl(uri.toString()) == null ? "Video" : "Youtube").userPropInc("Video Autoplay Total").skipAmplitude();
					statedVideos.put(uri, true);
				} else if (pos < 2000) {
					Utils.postDelayed(this, 2000 - pos + 100);
				}
			}
		}
	};
		
	private int overscrollY;
	/**
	 * Overscroll shifts the cells visually without moving their layout, so its offset is kept and
	 * subtracted when placing the frame.
	 */
	NVListView.OnOverscrollListener overscrollListener = new NVListView.OnOverscrollListener() {
		public void onOverscroll(NVListView view, int y) {
			overscrollY = y;
			updateVideo(true);
		}
	};
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// A normal scroll ends any overscroll, so the offset is cleared before repositioning.
			overscrollY = 0;
			updateVideo(true);
		}
	};
	
	static boolean isMute = true;
	
	private ListView hostListView;
	
	/**
	 * Returns true only when this call changed the flag from muted to unmuted.
	 */
	public static boolean setMuteOff() {
		if (isMute) {
			isMute = false;
			final VideoOverlayFragment fragment = activeOverlayRef == null ? null : activeOverlayRef.get();
			if (fragment != null) {
				fragment.updateVolume();
			}
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loggingService = (LoggingService) getService("logging");
		connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_overlay, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		root = view;
		frame = view.findViewById(R.id.video_overlay_frame);
		background = view.findViewById(R.id.video_overlay_bg);
		
		videoView = view.findViewById(R.id.video_overlay_video);
		videoView.setOnPlaybackStateChangedListener(this);
		videoView.setMute(isMute);
		
		controls = view.findViewById(R.id.video_overlay_controls);
		volumeIcon = view.findViewById(R.id.video_overlay_volume);
		volumeIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isMute = !isMute;
				updateVolume();
			}
		});
		loadingView = view.findViewById(R.id.video_overlay_loading);
		// Carries out an updateVideo that arrived before the views existed.
		if (pendingUpdateVideo) {
			updateVideo(true);
			pendingUpdateVideo = false;
		}
	}

	@Override
	public void onActiveChanged(boolean active) {
		super.onActiveChanged(active);
		updateVideo(false);
		// updateVideo runs first, so on activation it still uses the previous wifiActive; the
		// receiver's broadcasts bring later updates.
		if (active) {
			updateWifiActive();
			getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			updateVolume();
			activeOverlayRef = new WeakReference<>(this);
		} else {
			// Relies on the receiver having been registered by an earlier activation.
			getContext().unregisterReceiver(receiver);
		}
	}
	
	private void updateWifiActive() {
		try {
			NetworkInfo active = connectivityManager.getActiveNetworkInfo();
			// On any exception wifiActive keeps its previous value.
			wifiActive = active != null && active.isConnectedOrConnecting() && active.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (Exception e) {}
	}
	
	public void onPlaybackStateChanged(SharedVideoView source, int status) {
		// The video and its background only show when attached, in state 4 and after rendering has
		// begun, which hides a blank surface while the first frame loads.
		background.setVisibility(attached && status == 4 && source.isRenderingStart() ? View.VISIBLE : View.INVISIBLE);
		source.setAlpha(attached && status == 4 && source.isRenderingStart() ? 1 : 0);
		controls.setVisibility(attached && status > 0 && status != 6 ? View.VISIBLE : View.INVISIBLE);
		// Loading covers states 1 to 3, and state 4 before rendering starts; the volume icon is
		// swapped out for the spinner meanwhile.
		boolean loading = status > 0 && status <= 3 || status == 4 && !source.isRenderingStart();
		loadingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		volumeIcon.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);

		if (status == -1) {
			if (imageView != null && imageView.hidePlayButton != savedHidePlayButton) {
				imageView.hidePlayButton = savedHidePlayButton;
				imageView.invalidate();
			}
			imageView = null;
		}
		
		// Any pending statistic check is cancelled on every state change and re-posted only while
		// the video renders, so paused or switched videos are not counted.
		Utils.handler.removeCallbacks(stat);
		if (attached && status == 4 && source.isRenderingStart()) {
			Uri uri = source.getVideoURI();
			if (statedVideos.get(uri) != Boolean.TRUE) {
				Utils.postDelayed(stat, 2100);
			}
		}
		
		// Records the end time once per load, at the first state 3 or 4 after updateVideo reset
		// the timers.
		if (endLoadingTime == 0 && startLoadingTime != 0 && (status == 3 || status == 4)) {
			endLoadingTime = System.currentTimeMillis();
		}

	}
	
	private void updateVolume() {
		videoView.setMute(isMute);
		if (isMute) {
			volumeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_volume_off));
		} else {
			volumeIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_volume_on));
		}
	}

	/**
	 * Passing the same list again does nothing; a different list detaches the old one first, which
	 * pauses playback.
	 */
	public void attachToListView(ListView listView) {
		if (listView != hostListView) {
			detachFromListView();
			hostListView = listView;
			if (hostListView instanceof NVListView) {
				NVListView l = (NVListView) hostListView;
				l.addOnScrollListener(scrollListener);
				l.addOnOverscrollListener(overscrollListener);
			}
			overscrollY = 0;
			updateVideo(false);
		}
	}
	
	public void detachFromListView() {
		if (hostListView != null) {
			if (hostListView instanceof NVListView) {
				NVListView l = (NVListView) hostListView;
				l.removeOnScrollListener(scrollListener);
				l.removeOnOverscrollListener(overscrollListener);
			}
			videoView.pause();
			hostListView = null;
		}
	}

	private boolean pendingUpdateVideo;
	/**
	 * inLayoutProcess is true for scroll and overscroll calls; those only move the frame unless
	 * the chosen URI differs or the player is not in state 4, while other callers always restart
	 * the video.
	 */
	private void updateVideo(boolean inLayoutProcess) {
		if (videoView == null) {// videoView isn't ready yet 
			pendingUpdateVideo = true;
			return;
		}
		
		View view = null;
		String videoUrl = null;
		// variables for logging
		String fid = null;
		int ndcId = -1;
		int objectType = -1;
		int voteCount = 0;
		int commentsCount = 0;
		int blogType = -1;
		int headlineStyle = -1;
		if (wifiActive && isActive() && hostListView != null) {// only autoplay on WiFi
			// min starts at the list height, so a cell wins only if its center is closer than that
			// to the target line.
			int min = hostListView.getHeight();
			// Target line at 30% of the height, e.g. 300 for a 1000 px list; cell centers at 250
			// and 700 give distances 50 and 400, so the first wins.
			int center = hostListView.getHeight() * 3 / 10;
			int count = hostListView.getChildCount();
			
			for (int i = 0; i < count; ++i) {
				View child = hostListView.getChildAt(i);
				String url = (String) child.getTag(R.id.video_tag_url);
				// The log data is read from the cell of the video now playing, the one logged if it
				// is replaced below.
				if (url != null && Uri.parse(url).equals(videoView.getVideoURI())) {
					fid = (String) child.getTag(R.id.video_tag_attach_fid);
					Object tag = child.getTag(R.id.video_tag_attach_ndcId);
					if (tag instanceof Integer) {
						ndcId = (Integer) tag;
					}
					tag = child.getTag(R.id.video_tag_attach_objectType);
					if (tag instanceof Integer) {
						objectType = (Integer) tag;
					}
					tag = child.getTag(R.id.video_tag_attach_voteCount);
					if (tag instanceof Integer) {
						voteCount = (Integer) tag;
					}
					tag = child.getTag(R.id.video_tag_attach_commentCount);
					if (tag instanceof Integer) {
						commentsCount = (Integer) tag;
					}
					tag = child.getTag(R.id.video_tag_attach_blogType);
					if (tag instanceof Integer) {
						blogType = (Integer) tag;
					}
					tag = child.getTag(R.id.video_tag_attach_headlineStyle);
					if (tag instanceof Integer) {
						headlineStyle = (Integer) tag;
					}
				}
				if (!TextUtils.isEmpty(url)) {
					// The tagged view id selects the image inside the cell; if it is missing or
					// not found the whole cell is used.
					Integer masterId = (Integer) child.getTag(R.id.video_tag_view_id);
					View v = masterId == null ? null : child.findViewById(masterId);
					if (v == null) {
						v = child;
					}
					getLocationInView(v, hostListView, position);
					int y = position[1] + v.getHeight() / 2;
					// Only cells whose center lies inside the list bounds can be chosen.
					if (y >= 0 && y <= hostListView.getHeight()) {
						int d = Math.abs(y - center);
						if (d < min) {
							min = d;
							view = v;
							videoUrl = url;
						}
					}
				}
			}
		}
		
		// Leaving the previous image view restores its play button before a new one may be taken.
		if (view != imageView && imageView != null) {
			if (imageView.hidePlayButton != savedHidePlayButton) {
				imageView.hidePlayButton = savedHidePlayButton;
				imageView.invalidate();
			}
			imageView = null;
		}
		
		if (videoUrl != null && view != null) {
			if (view != imageView && view instanceof NVImageView) {
				imageView = (NVImageView) view;
				savedHidePlayButton = imageView.hidePlayButton;
				// The play button is hidden while the video plays over this image.
				if (!imageView.hidePlayButton) {
					imageView.hidePlayButton = true;
					imageView.invalidate();
				}
			}

			attached = true;
			Uri uri = Uri.parse(videoUrl);
			if (!inLayoutProcess || !uri.equals(videoView.getVideoURI()) || videoView.getCurrentState() != 4) {
				startLoadingTime = System.currentTimeMillis();
				endLoadingTime = 0;

				// Switching from a video in state 3 or higher logs the one being replaced, using
				// tags read from its cell in the loop above; if that cell is no longer a child,
				// fid stays null and nothing is logged.
				if (!uri.equals(videoView.getVideoURI()) && videoView.getCurrentState() >= 3) {
					getVideoLoggingInfo();
					logVideoPlayed(fid, ndcId, objectType, voteCount, commentsCount, blogType, headlineStyle, 0, videoView.getProgress());
				}
				videoView.setVideoURI(uri);
				videoView.start();
			}
			// A null ancestor sums offsets up to the top of the hierarchy, and the overscroll
			// offset is removed so the frame follows the shifted cell.
			getLocationInView(view, null, position);
			int viewLeft = position[0];
			int viewTop = position[1] - overscrollY;
			setVideoGlobalRect(viewLeft, viewTop, viewLeft + view.getWidth(), viewTop + view.getHeight(), inLayoutProcess);
		} else {
			boolean wasAttached = attached;
			attached = false;
			videoView.pause();
			if (wasAttached) {
				// With attached now false, replaying the current state hides the video, background
				// and controls.
				onPlaybackStateChanged(videoView, videoView.getCurrentState());
			}
		}

	}

	/**
	 * Converts a rectangle in top-level coordinates to margins and size inside root, e.g. root at
	 * (0,100) and rect (10,300,210,420) give left 10, top 200, width 200, height 120.
	 */
	public void setVideoGlobalRect(int left, int top, int right, int bottom, boolean inLayoutProcess) {
		getLocationInView(root, null, position);
		left -= position[0];
		top -= position[1];
		// left and top are already relative here, so adding position back yields right minus
		// absolute left, which is the width.
		right -= left + position[0];
		bottom -= top + position[1];
		
		boolean changed = false;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
		if (lp.leftMargin != left || lp.topMargin != top || lp.width != right || lp.height != bottom) {
			lp.leftMargin = left;
			lp.topMargin = top;
			lp.width = right;
			lp.height = bottom;
			frame.setLayoutParams(lp);
			changed = true;
		}
		
		lp = (FrameLayout.LayoutParams) controls.getLayoutParams();
		if (lp.leftMargin != left || lp.topMargin != top || lp.width != right || lp.height != bottom) {
			lp.leftMargin = left;
			lp.topMargin = top;
			lp.width = right;
			lp.height = bottom;
			controls.setLayoutParams(lp);
			changed = true;
		}
		
		// During a scroll, layout requests are posted rather than made directly, and one pending
		// request replaces another.
		if (changed && inLayoutProcess) {
			Utils.handler.removeCallbacks(layoutRunnable);
			Utils.post(layoutRunnable);
		}
	}
	
	private final Runnable layoutRunnable = new Runnable() {
		public void run() {
			videoView.requestLayout();
			controls.requestLayout();
		}
	};

	/**
	 * An empty URL still tags the cell but makes the view unclickable; updateVideo skips cells
	 * with an empty URL.
	 */
	public static void markVideoCell(View cell, int viewId, final String videoUrl, boolean setClick) {
		cell.setTag(R.id.video_tag_url, videoUrl);
		cell.setTag(R.id.video_tag_title, null);
		cell.setTag(R.id.video_tag_view_id, viewId);
		if (setClick) {
			View v = cell.findViewById(viewId);
			if (v != null) {
				if (TextUtils.isEmpty(videoUrl)) {
					v.setOnClickListener(null);
					v.setClickable(false);
				} else {
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							v.getContext().startActivity(FullscreenVideoPlayerActivity.intent(videoUrl));
						}
					});
				}
			}
		}
	}

	public static void markVideoCell(View cell, int viewId, final Media media, boolean setClick) {
		markVideoCell(cell, viewId, media, setClick, null, false);
	}
	
	public static void markVideoCell(View cell, int viewId, final Media media, boolean setClick, final NVObject attachObj, final boolean fromHeadline) {
		// Cells without video get all tags cleared, including log tags, so a recycled cell cannot
		// keep an earlier video.
		if (media == null || !media.isVideo()) {
			cell.setTag(R.id.video_tag_url, null);
			cell.setTag(R.id.video_tag_title, null);
			cell.setTag(R.id.video_tag_view_id, 0);
			setLogTagForCell(cell, null);
			if (setClick) {
				View v = cell.findViewById(viewId);
				if (v != null) {
					v.setOnClickListener(null);
					v.setClickable(false);
				}
			}
		} else {
			cell.setTag(R.id.video_tag_url, media.url);
			cell.setTag(R.id.video_tag_title, media.caption);
			cell.setTag(R.id.video_tag_view_id, viewId);
			setLogTagForCell(cell, attachObj);
			if (setClick) {
				View v = cell.findViewById(viewId);
				if (v != null) {
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = FullscreenVideoPlayerActivity.intent(media);
							if (attachObj instanceof Feed) {
								i.putExtra("attachFeed", JacksonUtils.writeAsString(attachObj));
							}
							i.putExtra("fromHeadline", fromHeadline);
							// The load times are read when the click happens, not when the cell is
							// marked.
							i.putExtra("startLoadingTime", startLoadingTime);
							i.putExtra("endLoadingTime", endLoadingTime);
							v.getContext().startActivity(i);
						}
					});
				}
			}
		}
	}

	/**
	 * Adds getLeft and getTop of each view up to, but not including, ancestor, or up to the first
	 * parent that is not a View; scroll offsets are not subtracted.
	 */
	public static void getLocationInView(View v, View ancestor, int[] out) {
		int x = 0;
		int y = 0;

		while (v != null && v != ancestor) {
			x += v.getLeft();
			y += v.getTop();

			ViewParent p = v.getParent();
			if (p instanceof View && p != v) {
				v = (View) p;
			} else {
				break;
			}
		}

		out[0] = x;
		out[1] = y;
	}

	public static VideoOverlayFragment quickSetup(NVContext context, ListView lv) {
		return quickSetup(context, lv, R.id.video_overlay);
	}

	/**
	 * Reuses the fragment tagged video_overlay if the manager has one, otherwise adds a new one
	 * into container id; a root fragment uses its own manager, any other fragment its child
	 * manager.
	 */
	public static VideoOverlayFragment quickSetup(NVContext context, ListView lv, int id) {
		FragmentManager fm;
		if (context instanceof NVFragment) {
			NVFragment fragment = (NVFragment) context;
			if (fragment.isRootFragment()) {
				fm = fragment.getFragmentManager();
			} else {
				fm = fragment.getChildFragmentManager();
			}
		} else if (context instanceof NVActivity) {
			NVActivity activity = (NVActivity) context;
			fm = activity.getSupportFragmentManager();
		} else {
			// Any host that is neither an NVFragment nor an NVActivity is rejected.
			throw new RuntimeException("unsupported host " + context);
		}
		VideoOverlayFragment f = (VideoOverlayFragment) fm.findFragmentByTag("video_overlay");
		if (f == null) {
			f = new VideoOverlayFragment();
			fm.beginTransaction().add(id, f, "video_overlay").commitAllowingStateLoss();
		}
		if (lv != null) {
			f.attachToListView(lv);
		}
		return f;
	}
	
	/**
	 * Builds alternating key and value entries; nothing is logged without fid, and optional keys
	 * are left out when their value is -1, or 0 or less for ndcId.
	 */
	public void logVideoPlayed(String fid, int ndcId, int objectType, int voteCount, int commentsCount, int blogType,
			int headlineStyle, long duration, float completeness) {
		if (fid != null) {
			ArrayList<Object> paramList = new ArrayList<>();
			if (ndcId > 0) {
				paramList.add("ndcId");
				paramList.add(ndcId);
			}
			paramList.add("eventOrigin");
			paramList.add("Headline");
			if (!TextUtils.isEmpty(getStringParam("eventSource"))) {
				paramList.add("eventSource");
				paramList.add(getStringParam("eventSource"));
			}
			paramList.add("objectId");
			paramList.add(fid);
			if (objectType != -1) {
				paramList.add("objectType");
				paramList.add(objectType);
			}
			paramList.add("duration");
			paramList.add(duration);
			paramList.add("likeCount");
			paramList.add(voteCount);
			paramList.add("commentCount");
			paramList.add(commentsCount);
			if (blogType != -1) {
				paramList.add("blogType");
				paramList.add(blogType);
			}
			if (headlineStyle != -1) {
				paramList.add("layout");
				paramList.add(headlineStyle);
			}
			paramList.add("url");
			// These come from the fields set by getVideoLoggingInfo, not from the method's
			// arguments.
			paramList.add(videoUrl);
			paramList.add("streamUrl");
			paramList.add(streamUrl);
			paramList.add("playerType");
			paramList.add("Inline");
			paramList.add("length");
			paramList.add(videoDuration);
			paramList.add("width");
			paramList.add(videoWidth);
			paramList.add("height");
			paramList.add(videoHeight);
			paramList.add("completeness");
			// Completeness becomes a truncated percent, e.g. 0.456 gives 45.
			paramList.add((int) (100 * completeness));
			// Load time is sent only when both the start and end of the current load were
			// recorded.
			if (startLoadingTime != 0 && endLoadingTime != 0) {
				paramList.add("loadTime");
				paramList.add(endLoadingTime - startLoadingTime);
			}
			loggingService.logEvent("VideoPlayed", paramList.toArray());
		}
	}
	
	private void getVideoLoggingInfo() {
		// Duration, size and URLs are read from the player on every call, for the video it holds.
		videoDuration = videoView.getDuration();
		videoWidth = videoView.getVideoWidth();
		videoHeight = videoView.getVideoHeight();
		videoUrl = videoView.getVideoURI() == null ? null : videoView.getVideoURI().toString();
		streamUrl = videoView.getStreamURI() == null ? null : videoView.getStreamURI().toString();
	}
	
	/**
	 * Any object that is not a Feed clears every log tag; blog type and headline layout are set
	 * only for Blog feeds.
	 */
	private static void setLogTagForCell(View view, NVObject object) {
		if (view != null) {
			Feed feed = (object instanceof Feed) ? (Feed) object : null;
			view.setTag(R.id.video_tag_attach_fid, feed == null ? null : feed.id());
			view.setTag(R.id.video_tag_attach_ndcId, feed == null ? null : feed.ndcId);
			view.setTag(R.id.video_tag_attach_objectType, feed == null ? null : feed.objectType());
			view.setTag(R.id.video_tag_attach_voteCount, feed == null ? null : feed.votesCount);
			view.setTag(R.id.video_tag_attach_commentCount, feed == null ? null : feed.commentsCount);
			view.setTag(R.id.video_tag_attach_blogType, feed instanceof Blog ? ((Blog)feed).type: null);
			view.setTag(R.id.video_tag_attach_headlineStyle, feed instanceof Blog && feed.getHeadlineStyle() != null ? feed.getHeadlineStyle().layout: null);
		}
	}
}
