/*
 * Lists, in pages, the friends the user has exchanged messages with, and opens PPMessageList for
 * the friend tapped. init runs setWidget before reloadData because the load's callback fills
 * frndsAdapter, which setWidget creates. reloadData shows a splash, fetches the first page,
 * replaces the adapter contents and installs a listener that fetches later pages with the
 * adapter's MoreApiCallback. A data set observer switches the empty-state view on or off as the
 * adapter changes.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

import java.util.List;

public class PPMessageMain extends PPTitleActivity {

    RoundedRectListView frndsList;
    PagingList<Friend> frnds;
    PPCommonBaseAdapter<PPFriendItem> frndsAdapter;

    BitmapDrawable loadingIcon;
    BitmapDrawable defaultIcon;

    @Override
    protected void reloadData() {
        // The splash stays up until the first page arrives; on an error, gotoError takes over
        // instead.
        showLoadingSplash();

        PPCore.getInstance().listMsgFrnds(new ApiCallbackAdapter<PagingList<Friend>>() {
            @Override
            public void onError(Throwable t) {
                gotoError(t);
            }

            @Override
            public void onSuccess(PagingList<Friend> result) {
                // Clearing first makes a reload replace the list instead of adding the same
                // friends again.
                frndsAdapter.clear();
                frnds = result;
                for (Friend friend : frnds.getList())
                    frndsAdapter.add(new PPFriendItem(friend, loadingIcon, defaultIcon));

                // The adapter holds the next page's parameters and passes them to onMore when more
                // rows are wanted.
                frndsAdapter.setPagingParam(frnds.nextPageParam());
                frndsAdapter.setOnMoreListener(new OnMoreListener() {
                    @Override
                    public void onMore(PagingParam nextPagingParam) {
                        // Each later page reuses the adapter's MoreApiCallback and only overrides
                        // how the received friends become list items.
                        PPCore.getInstance().listMsgFrnds(frndsAdapter.new MoreApiCallback<Friend>() {
                            @Override
                            public void addItem(List<Friend> items) {
                                for (Friend friend : items)
                                    frndsAdapter.add(new PPFriendItem(friend, loadingIcon, defaultIcon));
                            }
                        }, nextPagingParam);
                    }
                });

                frndsAdapter.notifyDataSetChanged();
                stopLoadingSplash();
            }
        }, new PagingParam(0l));
    }

    private void setWidget() {
        setTitle(getString(R.string.pp_message));

        frndsList = (RoundedRectListView) findViewById(R.id.pp_message_friends);
        frndsAdapter = new PPCommonBaseAdapter<PPFriendItem>(getApplicationContext(),
                R.layout.pp_row_message_friendlist) {
            @Override
            protected void setItemContent(int position, View view, PPFriendItem item) {
                Tag tag = (Tag) view.getTag();
                if (tag == null) {
                    view.setTag(tag = new Tag(view));
                }

                tag.friendImageView.setImageResource(R.drawable.pp_list_row_friend_offline);
                PPImage icon = item.getIcon();
                final ImageView iv = tag.imageView;
                iv.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {
                    @Override
                    public void onImageLoaded(BitmapDrawable content) {
                        iv.setBackgroundDrawable(content);
                        // Once the icon arrives, the whole adapter is invalidated so that rows
                        // showing the placeholder redraw.
                        notifyDataSetInvalidated();
                    }
                }));
                tag.textViewTop.setText(item.getTopString());
                Utility.applyFormatArg(tag.textViewBottom, Utility.getLastPlayedTxt(item.getFrnd().getLastMsgDt()),
                        item.getFrnd().getRecentAppTitle());

                // The new-message badge follows the friend's YN flag.
                if (item.getFrnd().getNewMsgYn() == YN.Y) {
                    tag.newImg.setVisibility(View.VISIBLE);
                } else {
                    tag.newImg.setVisibility(View.GONE);
                }
            }

            class Tag {
                final ImageView friendImageView;
                final ImageView imageView;
                final TextView textViewTop;
                final TextView textViewBottom;
                final ImageView newImg;

                Tag(View view) {
                    friendImageView = (ImageView) view.findViewById(R.id.pp_friend_image);
                    imageView = (ImageView) view.findViewById(R.id.pp_image);
                    textViewTop = (TextView) view.findViewById(R.id.pp_name);
                    textViewBottom = (TextView) view.findViewById(R.id.pp_lastplayed);
                    newImg = (ImageView) view.findViewById(R.id.pp_message_new);
                }
            }
        };
        frndsList.setAdapter(frndsAdapter);
        frndsAdapter.setListViewHeightAutoChange(frndsList);

        frndsList.setChoiceMode(RoundedRectListView.CHOICE_MODE_SINGLE);
        frndsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The friend is marked read locally before the conversation opens, so the badge is
                // hidden when the list redraws; no server call is made here.
                frndsAdapter.getItem(position).getFrnd().setNewMsgYn(YN.N);
                frndsAdapter.notifyDataSetInvalidated();

                Intent intent;
                intent = new Intent(getApplicationContext(), PPMessageList.class);
                intent.putExtra("MEMBER_ID", frndsAdapter.getItem(position).getFrnd().getMemberId()); // 멤버
                                                                                                               // id보내기
                intent.putExtra("MEMBER_NAME", frndsAdapter.getItem(position).getFrnd().getNickname()); // 멤버
                                                                                                                 // 이름보내기
                startActivityForResult(intent, 1123777);
            }
        });

        // onChanged fires on notifyDataSetChanged, not on notifyDataSetInvalidated, so the empty
        // view is updated after loads and additions.
        frndsAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (frndsAdapter.isEmpty()) {
                    findViewById(R.id.pp_empty).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.pp_empty).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    void init() {
        setWidget();
        reloadData();
        loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
        defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());
    }

    @Override
    int getContentId() {
        return R.layout.pp_message_main;
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }
}
