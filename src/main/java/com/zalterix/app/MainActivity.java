/*
 * Shows the user's avatar props in a picker above a feed of blogs. On create it builds the
 * preference helper for the current community and gives the picker this activity as both its
 * PropInfoGetter and its click listener. It then fetches the user's avatars, records which ones
 * are new, saves the list and refreshes the picker. getData rebuilds the picker's items from the
 * saved sets, so the picker shows what the helper last stored. A tap on a prop selects it and
 * downloads it if needed. The manage stub, or a long press on a prop, opens the sort screen, and
 * an OK result from it refreshes the picker.
 */
package com.zalterix.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.chat.video.overlay.ItemClickListener;
import com.zalterix.chat.video.overlay.PropDownloader;
import com.zalterix.chat.video.overlay.PropInfo;
import com.zalterix.chat.video.overlay.PropInfoPreferenceHelper;
import com.zalterix.chat.video.overlay.PropInfoResponse;
import com.zalterix.chat.video.overlay.PropInfoSet;
import com.zalterix.chat.video.overlay.PropInfoStub;
import com.zalterix.chat.video.overlay.PropPickerRecyclerView;
import com.zalterix.config.ConfigService;
import com.zalterix.list.NVArrayAdapter;
import com.zalterix.model.Blog;
import com.zalterix.model.Media;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.monetization.prop.PropSortListFragment;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;
import com.zalterix.video.VideoOverlayFragment;
import com.zalterix.widget.NVImageView;
import com.zalterix.widget.NVListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start: the user's avatars in the prop picker, and under it the feed with video autoplay.
 */
public class MainActivity extends NVActivity implements PropPickerRecyclerView.PropInfoGetter, ItemClickListener<PropInfo> {
    /**
     * Request code for the sort screen; onActivityResult refreshes only when this code comes back
     * with RESULT_OK.
     */
    static final int REQUEST_MY_PROPS = 1;
    private PropPickerRecyclerView picker;
    private PropInfoPreferenceHelper propInfoPreferenceHelper;
    /**
     * A single instance is shared by getDownloadStatus and onItemClick, because the progress and
     * failure maps live inside the downloader instance.
     */
    private PropDownloader propDownloader;
    /** ids of the props that were not in the stored set before the last list came */
    private final Set<String> newPropIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The community id is 0 when none is stored, and props are then kept under that id.
        int communityId = ((ConfigService) getService("config")).getCommunityId();
        // "mask" as in PropListAdapter, so that both see the same last avatar selected
        propInfoPreferenceHelper = new PropInfoPreferenceHelper(this, communityId, "mask");
        propDownloader = new PropDownloader(this);
        picker = findViewById(R.id.prop_picker);
        picker.setToolTipRootView(findViewById(android.R.id.content));
        picker.setItemClickListener(this);
        // Hands this activity to the picker as its source of items, download status, selection and
        // new marks.
        picker.setData(this);
        picker.onPageSelected(true);
        // Requests the avatar list only after the picker is set up, because the reply calls
        // picker.notifyDataChanged.
        loadProps();

        NVListView feed = findViewById(R.id.feed_list);
        feed.setAdapter(new FeedAdapter(this));
        VideoOverlayFragment.quickSetup(this, feed);
    }

    private void loadProps() {
        ApiRequest request = ApiRequest.builder().path("/chat/props_v2/")
                .param("type", "avatars").param("status", "my-all").build();
        ((ApiService) getService("api")).exec(request, new ApiResponseListener<PropInfoResponse>(PropInfoResponse.class) {
            @Override
            public void onFinish(ApiRequest req, PropInfoResponse response) {
                // A null propList leaves the stored sets, the new marks and the picker as they
                // were.
                if (response.propList != null) {
                    for (PropInfoSet set : response.propList) {
                        // Reads the stored copy before saving, because once savePropSetList has
                        // run every prop in the reply would be found. Props compare by id, so with
                        // a stored set holding ids 1 and 2 and a reply holding 1, 2 and 3, only 3
                        // is marked new. A set with no stored copy marks all of its items. Marks
                        // are never removed while the activity lives.
                        PropInfoSet stored = propInfoPreferenceHelper.getPropInfoSet(set.id);
                        for (PropInfo prop : set.items) {
                            if (stored == null || stored.items == null || !stored.items.contains(prop)) {
                                newPropIds.add(prop.id);
                            }
                        }
                    }
                    propInfoPreferenceHelper.savePropSetList(response.propList);
                    picker.notifyDataChanged(true);
                }
            }
        });
    }

    /**
     * The stored "avatar" set in the user's order, behind a create stub and before a manage stub.
     */
    @Override
    public PropInfoSet getData() {
        // The picker's items are the create stub, the stored avatar items, and then the manage
        // stub. With nothing stored there are just the two stubs and id stays null.
        PropInfoSet data = new PropInfoSet();
        data.key = "avatar";
        data.items = new ArrayList<>();
        data.items.add(stub(PropInfoStub.STUB_TYPE_CREATE_P2A));
        List<PropInfoSet> sets = propInfoPreferenceHelper.getPropSetList();
        // A null stored list counts as empty. If several sets have the key "avatar", their items
        // are joined and the last set's id wins.
        for (PropInfoSet set : sets == null ? new ArrayList<PropInfoSet>() : sets) {
            if ("avatar".equals(set.key)) {
                data.id = set.id;
                data.items.addAll(set.items);
            }
        }
        data.items.add(stub(PropInfoStub.STUB_TYPE_MANAGE_P2A));
        return data;
    }

    private static PropInfoStub stub(int stubType) {
        PropInfoStub stub = new PropInfoStub();
        stub.stubType = stubType;
        return stub;
    }

    @Override
    public PropDownloader.DownloadStatusInfo getDownloadStatus(PropInfo info) {
        // Stubs have no download status and get null; every other prop is looked up in the
        // downloader.
        return info instanceof PropInfoStub ? null : propDownloader.getStatus(info);
    }

    @Override
    public boolean isPropSelected(PropInfo info) {
        // A prop with a null id is never shown as selected.
        return info.id != null && info.id.equals(propInfoPreferenceHelper.getLastAvatarSelected());
    }

    @Override
    public boolean isPropNew(PropInfo info) {
        return newPropIds.contains(info.id);
    }

    /**
     * A prop becomes the last avatar selected and is downloaded unless it is there; the manage
     * stub opens My props. Creating avatars is not part of this app.
     */
    @Override
    public void onItemClick(PropInfo item) {
        // A tap on the create stub does nothing.
        if (item instanceof PropInfoStub) {
            if (((PropInfoStub) item).stubType == PropInfoStub.STUB_TYPE_MANAGE_P2A) {
                openMyProps();
            }
            return;
        }
        // Saved before the picker is notified, so isPropSelected already returns the new choice
        // when the items are redrawn.
        propInfoPreferenceHelper.saveLastAvatarSelected(item.id, false);
        // Starts a download only on error (-1) or not downloaded (0); downloading (1), done (2)
        // and waiting for the server (3) are left alone.
        if (propDownloader.getStatus(item).downloadStatus <= 0) {
            propDownloader.download(item, () -> picker.notifyDataChanged(false));
        }
        // Redraws at once so the selection shows before any download progress arrives.
        picker.notifyDataChanged(false);
    }

    @Override
    public void onItemLongClick(PropInfo item) {
        if (!(item instanceof PropInfoStub)) {
            openMyProps();
        }
    }

    private void openMyProps() {
        // The extra reaches the fragment as an argument, because FragmentHostActivity passes its
        // intent's extras as the fragment's arguments.
        Intent intent = FragmentHostActivity.intent(this, PropSortListFragment.class)
                .putExtra("selectedPropId", propInfoPreferenceHelper.getLastAvatarSelected());
        startActivityForResult(intent, REQUEST_MY_PROPS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sort screen sets RESULT_OK through NVFragment.setResult on its host activity.
        if (requestCode == REQUEST_MY_PROPS && resultCode == RESULT_OK) {
            picker.notifyDataChanged(true);
        }
    }

    public static class FeedResponse extends ApiResponse {
        public List<Blog> blogList;
    }

    /**
     * The feed's blogs: a title over the first media, video cells marked for autoplay.
     */
    static class FeedAdapter extends NVArrayAdapter<Blog> {
        /**
         * The feed request is sent as soon as the adapter is built. When it finishes, the list is
         * replaced, and a null blogList gives a count of 0.
         */
        FeedAdapter(NVContext context) {
            super(context, Blog.class);
            ApiRequest request = ApiRequest.builder().path("/feed/").build();
            ((ApiService) getService("api")).exec(request, new ApiResponseListener<FeedResponse>(FeedResponse.class) {
                @Override
                public void onFinish(ApiRequest req, FeedResponse response) {
                    setList(response.blogList);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = createView(R.layout.item_feed, parent, convertView);
            Blog blog = getItem(position);
            // Only the first media item is shown; a blog with a null or empty media list gets
            // null.
            Media media = blog.mediaList == null || blog.mediaList.isEmpty() ? null : blog.mediaList.get(0);
            ((TextView) cell.findViewById(R.id.feed_title)).setText(blog.title);
            NVImageView image = cell.findViewById(R.id.feed_image);
            // The play button shows only for a video. The image URL is set only for non-video
            // media, so video cells and cells without media get a null URL.
            image.hidePlayButton = media == null || !media.isVideo();
            image.setImageUrl(media == null || media.isVideo() ? null : media.url);
            // Every cell is marked, including cells whose media is null.
            VideoOverlayFragment.markVideoCell(cell, R.id.feed_image, media, true, blog, true);
            return cell;
        }
    }
}
