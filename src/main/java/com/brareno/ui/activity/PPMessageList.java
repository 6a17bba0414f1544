/*
 * Shows the message conversation with one friend and sends new messages to that friend; the
 * friend's id and name come from the launching intent. onCreate wires up the list, the text box
 * and the send button, and then refresh asks PPCore for the page of messages older than
 * beforeDate, where null means the newest page. MessageApiCallback turns each day into one date
 * row followed by its message rows. It appends them on a normal load or prepends them after a
 * pull, and then stores the server's cursor in beforeDate. A successful send empties the adapter,
 * resets beforeDate and reloads from the newest page.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.DailyMessages;
import com.brareno.core.internal.model.Message;
import com.brareno.core.internal.model.Messages;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PullToRefreshListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PPMessageList extends PPLoadingActivity {
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog to build the empty-message
     * warning.
     */
    final int DIAG_EMPTY_SEND = 346;
    /**
     * Number of visible lines in the compose dialog, and the cap its Enter handler uses to refuse
     * further line breaks.
     */
    final private int MAX_LINE = 4;
    /**
     * Character cap that setFilterMaxLength applies to both the inline box and the compose
     * dialog's box.
     */
    final private int MAX_TOTAL = 150;

    private boolean moreExist = false;
    /**
     * Paging cursor: null asks for the newest page, and any other value asks for older messages.
     * It is replaced by result.getBefore() after each successful load and reset to null after a
     * successful send.
     */
    Date beforeDate = null;
    MessageAdapter adapter;
    Button sendBtn;
    EditText sendMsg;
    
    long friendId;
    String frndName;

    private MessageApiCallback callback;

    private LayoutInflater layoutInflater;
    PullToRefreshListView listView;

    BitmapDrawable loadingIcon;
    Drawable loadedIcon = null;
    BitmapDrawable defaultIcon;

    LinearLayout progressbar;

    /**
     * True while the pending request is a pull for older history, so onSuccess prepends instead of
     * appending; both callback outcomes reset it to false.
     */
    boolean refreshType = false;

    /**
     * Friend's profile image URL from the latest successful load; FriendTag reads it when it
     * starts the icon download.
     */
    String profileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pp_message);
        // Keeps the soft keyboard hidden when the screen opens, so the list is visible first.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        callback = new MessageApiCallback();

        // The launching intent must carry extras; Bundle.getLong returns 0 if MEMBER_ID is absent.
        friendId = getIntent().getExtras().getLong("MEMBER_ID");
        frndName = getIntent().getExtras().getString("MEMBER_NAME");

        layoutInflater = LayoutInflater.from(getApplicationContext());

        viewLoading = layoutInflater.inflate(R.layout.pp_row_message_loading, null);
        viewLoading.setTag(Integer.valueOf(1));

        adapter = new MessageAdapter(getApplicationContext());

        listView = (PullToRefreshListView) findViewById(R.id.pp_messagelist);

        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setDivider(null);
        listView.setAdapter(adapter);

        progressbar = (LinearLayout) findViewById(R.id.pp_loading_progress);

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling only ends the pull while beforeDate is null. In that state a refresh
                // would fetch the newest page again and prepend duplicates.
                if (beforeDate != null) {
                    // refreshType is set before the request is made so that the callback treats
                    // the reply as older history.
                    startProgress();
                    refreshType = true;
                    refresh();
                } else {
                    listView.onRefreshComplete();
                }
            }
        });

        sendMsg = (EditText) findViewById(R.id.pp_msgs_edit);
        setFilterMaxLength(sendMsg);
        sendMsg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN sends once per Enter press rather than once each
                // for down and up; returning false lets the EditText still handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendMsg(sendMsg.getText().toString());
                }

                return false;
            }

        });

        // An ETC extra opens the compose dialog prefilled with that text, and confirming it sends
        // through the overload that also carries APP_ID.
        String content = getIntent().getExtras().getString("ETC");
        if (content != null) {
            long sentAppId = getIntent().getExtras().getLong("APP_ID");
            makeMsgSendDialog(this, content, sentAppId).show();
        }

        sendBtn = (Button) findViewById(R.id.pp_msgs_btn_send);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg(sendMsg.getText().toString());
            }
        });

        ImageButton btnExit = (ImageButton)findViewById(R.id.pp_topstatus_close);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button hands control back to the game and then runs onExit, which sets
                // the exit result code.
                UIHelper.exitToGame(PPMessageList.this);
                PPMessageList.this.onExit();
            }
        });

        loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small, getResources());
        defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small, getResources());

        // The first load runs with beforeDate null and refreshType false, so the newest page is
        // appended and the list scrolls to its end.
        refresh();
    }

    /**
     * Requests one page before beforeDate and delivers it to the shared callback; notifying at
     * once redraws a list that was just cleared, as happens after a send.
     */
    private void refresh() {
        PPCore.getInstance().getMessage(callback, friendId, beforeDate);
        adapter.notifyDataSetChanged();
    }

    /**
     * Parses dateText with the pp_message_format pattern, then reformats it with the date pattern
     * for DATE rows and the time pattern for message rows; text that fails to parse yields an
     * empty string.
     */
    private String getTimeString(Type type, String dateText) {
        String result = "";
        SimpleDateFormat fdm;
        Date date;
        try {
            fdm = new SimpleDateFormat(getString(R.string.pp_message_format));
            date = fdm.parse(dateText);
        } catch (ParseException e) {
            return result;
        }

        if (type == Type.DATE) {
            fdm = new SimpleDateFormat(getString(R.string.pp_message_format_date));
        } else {
            fdm = new SimpleDateFormat(getString(R.string.pp_message_format_time));
        }
        result = fdm.format(date);
        return result;
    }

    private void stopProgress() {
        progressbar.setVisibility(View.GONE);
    }

    private void startProgress() {
        progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onExit() {
        // This result code tells the calling activity that the user chose to leave for the game.
        setResult(UIHelper.RESULT_EXIT_TO_GAME);
        super.onExit();
    }

    /**
     * Builds the dialog without showing it, so the caller must call show(). Confirm sends the
     * edited text together with sentAppId, and cancel does nothing beyond the default dismiss.
     */
    public Dialog makeMsgSendDialog(Context context, String content, final long sentAppId) {
        AlertDialog mNote = new AlertDialog.Builder(context).create();
        mNote.setTitle(context.getString(R.string.pp_message));

        final EditText ed = new EditText(context);
        ed.append(content);
        ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed.setMaxLines(MAX_LINE);
        // setLines fixes the box height at MAX_LINE lines whatever the content.
        ed.setLines(MAX_LINE);
        setFilterMaxLength(ed);

        ed.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String text = ((EditText) v).getText().toString();
                    String[] enterArr = text.split("\\n");
                    // Enter is consumed once the text already splits into more than three lines.
                    // For example, "a\nb\nc" gives 3 parts and allows a fourth line, while
                    // "a\nb\nc\nd" gives 4 parts and blocks it.
                    if (enterArr.length > MAX_LINE - 1) {
                        return true;
                    } else {
                        return false;
                    }
                }

                return false;
            }
        });

        mNote.setView(ed);

        mNote.setButton(context.getString(R.string.pp_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMsg(ed.getText().toString(), sentAppId);
            }
        });
        mNote.setButton2(context.getString(R.string.pp_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return mNote;
    }

    /**
     * Text that is blank after trimming shows the empty-send dialog and never reaches the server.
     * On a true result the progress bar stays up until the reload's callback hides it. On a false
     * result or an error the bar is hidden, a failure dialog appears, and the typed text is kept
     * for a retry.
     */
    public void sendMsg(String strMsg) {
        if (strMsg.trim().equals("")) {
            showDialog(DIAG_EMPTY_SEND);
        } else {
            startProgress();
            PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        // beforeDate must be null before refresh runs, or the reload would fetch
                        // an older page instead of the one holding the new message.
                        beforeDate = null;
                        adapter.clear();
                        refresh();
                        // The inline box is cleared even when the message came from the compose
                        // dialog.
                        sendMsg.setText("");
                    } else {
                        stopProgress();
                        UIHelper.showConfirmDiag(PPMessageList.this, getString(R.string.pp_err_message_fail));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    stopProgress();
                    UIHelper.showConfirmDiag(PPMessageList.this, getString(R.string.pp_err_message_fail));
                }
            }, friendId, strMsg);
        }
    }

    /**
     * Same flow as the one-argument overload, but the send also carries the app id taken from the
     * launching intent.
     */
    public void sendMsg(String strMsg, long sentAppId) {
        if (strMsg.trim().equals("")) {
            showDialog(DIAG_EMPTY_SEND);
        } else {
            startProgress();
            PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        beforeDate = null;
                        adapter.clear();
                        refresh();
                        sendMsg.setText("");
                    } else {
                        stopProgress();
                        UIHelper.showConfirmDiag(PPMessageList.this, getString(R.string.pp_err_message_fail));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    stopProgress();
                    UIHelper.showConfirmDiag(PPMessageList.this, getString(R.string.pp_err_message_fail));
                }
            }, friendId, strMsg, sentAppId);
        }
    }

    /**
     * Replaces any existing filters with one length filter, so input or pastes past MAX_TOTAL
     * characters are cut; with a 200-character paste, the first 150 characters remain.
     */
    public void setFilterMaxLength(final EditText ed) {

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(MAX_TOTAL);
        ed.setFilters(filters);

    }

    

    @Override
    protected void reloadData() {

    }

    /**
     * Row kind: it picks the row layout in getView and the output pattern in getTimeString.
     */
    enum Type {
        BYME, BYFRIEND, DATE
    }

    /**
     * Immutable data for one list row; DATE rows leave name, from and message null, and only their
     * date is read.
     */
    private static class MessageItem {
        final Type type;
        final CharSequence name;
        final CharSequence from;
        final CharSequence date;
        final CharSequence message;

        MessageItem(boolean byMe, CharSequence name, CharSequence message, CharSequence date, CharSequence from) {
            // A message is treated as mine when it was not received, because the callback passes
            // !msg.isReceive().
            this.type = byMe ? Type.BYME : Type.BYFRIEND;
            this.name = name;
            this.from = from;
            this.date = date;
            this.message = message;
        }

        MessageItem(CharSequence date) {
            this.type = Type.DATE;
            this.name = null;
            this.from = null;
            this.date = date;
            this.message = null;
        }
    }

    /**
     * A single instance serves every page request, so its behaviour depends on the activity's
     * refreshType and beforeDate at the time each reply arrives.
     */
    class MessageApiCallback extends ApiCallbackAdapter<Messages> {

        @Override
        public void onError(Throwable t) {
            // Resetting refreshType and ending the pull state keeps a failed pull from blocking
            // the next load or leaving the spinner running.
            refreshType = false;
            stopProgress();
            UIHelper.showConfirmDiag(PPMessageList.this, getString(R.string.pp_err_message_get));
            listView.onRefreshComplete();
        }

        @Override
        public void onSuccess(Messages result) {
            profileUrl = result.getFriendProfileImgUrl();
            // A scratch adapter used only as an ordered buffer for the older page before it is
            // merged into the top of the list.
            MessageAdapter moreDataAdapter = new MessageAdapter(getApplicationContext());

            if (refreshType) {
                // 이전 내역 받아올 때
                for (DailyMessages daily : result.getMessages()) {
                    moreDataAdapter.add(new MessageItem(Utility.getDateStr(daily.getDate())));
                    for (Message msg : daily.getList()) {
                        moreDataAdapter.add(new MessageItem(!msg.isReceive(), frndName, msg.getMessageContent(),
                                Utility.getDateStr(msg.getCrtDt()), msg.getAppTitle()));
                    }
                }

                // 새로 들어온 데이터를 맨 위에 삽입한다.
                for (int count = moreDataAdapter.getCount() - 1; count >= 0; count--) {
                    // Walking the buffer from its end and inserting each item at 0 preserves its
                    // order. For example, buffer [D, m1, m2] is inserted as m2, then m1, then D,
                    // which gives [D, m1, m2, ...existing rows].
                    adapter.insert(moreDataAdapter.getItem(count), 0);
                }

                // Selects position 1 so the view stays near the top after the prepend instead of
                // jumping to the newest message.
                listView.setSelection(1);
                refreshType = false;
            } else {
                // 처음에 가져올때
                for (DailyMessages daily : result.getMessages()) {
                    adapter.add(new MessageItem(Utility.getDateStr(daily.getDate())));
                    for (Message msg : daily.getList()) {
                        adapter.add(new MessageItem(!msg.isReceive(), frndName, msg.getMessageContent(), Utility
                                .getDateStr(msg.getCrtDt()), msg.getAppTitle()));
                    }
                }

                // On a normal load the list scrolls to the end, where the newest message is.
                listView.setSelection(adapter.getCount());
            }

            // The server's cursor for the next older page; when it is null, later pulls just end
            // without making a request.
            beforeDate = result.getBefore();
            listView.onRefreshComplete(beforeDate);

            stopProgress();
        }

    }

    /**
     * The layout given to ArrayAdapter is not used for rendering, because getView inflates its own
     * layout for each row type.
     */
    class MessageAdapter extends ArrayAdapter<MessageItem> {

        public MessageAdapter(Context context) {
            super(context, R.layout.pp_row_message_friend);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            MessageItem item = getItem(position - (moreExist ? 1 : 0));
            // A recycled row is reused only when its holder class matches the item's type;
            // otherwise, for example with a date row offered for a message, a fresh row is
            // inflated.
            if (view != null) {
                Object tag = view.getTag();
                if (tag instanceof DateTag && item.type == Type.DATE) {
                    DateTag t = (DateTag) tag;
                    t.textView.setText(getTimeString(item.type, item.date.toString()));
                    return view;
                } else if (tag instanceof FriendTag && item.type == Type.BYFRIEND) {
                    FriendTag t = (FriendTag) tag;
                    t.setBy(item);
                    return view;
                } else if (tag instanceof MeTag && item.type == Type.BYME) {
                    MeTag t = (MeTag) tag;
                    t.setBy(item);
                    return view;
                }
            }

            if (item.type == Type.DATE) {
                view = layoutInflater.inflate(R.layout.pp_row_message_date, null);
                DateTag tag = new DateTag(view);
                tag.textView.setText(getTimeString(item.type, item.date.toString()));
                view.setTag(tag);
            } else if (item.type == Type.BYME) {
                view = layoutInflater.inflate(R.layout.pp_row_message_me, null);
                MeTag tag = new MeTag(view);
                tag.setBy(item);
                view.setTag(tag);
            } else {
                view = layoutInflater.inflate(R.layout.pp_row_message_friend, null);
                FriendTag tag = new FriendTag(view);
                tag.setBy(item);
                view.setTag(tag);
            }

            return view;
        }
    }

    /**
     * Holder for a date separator row, filled through getTimeString with the date pattern.
     */
    class DateTag {
        final TextView textView;

        DateTag(View view) {
            textView = (TextView) view.findViewById(R.id.pp_date);
        }
    }

    /**
     * Holder shared by both message row types; setBy formats item.from through
     * pp_message_send_from and shows the message and its time.
     */
    class CommonTag {
        final TextView from;
        final TextView message;
        final TextView date;

        CommonTag(View view) {
            date = (TextView) view.findViewById(R.id.pp_date);
            from = (TextView) view.findViewById(R.id.pp_from);
            message = (TextView) view.findViewById(R.id.pp_message);
        }

        void setBy(MessageItem message) {
            this.from.setText(String.format(getString(R.string.pp_message_send_from), message.from));
            this.message.setText(message.message);
            this.date.setText(getTimeString(message.type, message.date.toString()));
        }
    }

    /**
     * Friend rows share one cached profile icon. Until the first download finishes, each newly
     * created friend row starts its own PPUrlImage load with the loading placeholder. The load's
     * callback caches the image in loadedIcon and invalidates the list, so later rows use the
     * cached image.
     */
    class FriendTag extends CommonTag {
        final ImageView icon;
        final TextView name;

        public FriendTag(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.pp_image);
            if (loadedIcon == null) {
                icon.setBackgroundDrawable(new PPUrlImage(loadingIcon, defaultIcon, profileUrl)
                        .getIcon(new PPImageCallback() {
                            @Override
                            public void onImageLoaded(BitmapDrawable image) {
                                loadedIcon = image;
                                icon.setBackgroundDrawable(loadedIcon);
                                listView.invalidate();
                            }
                        }));
            } else {
                icon.setBackgroundDrawable(loadedIcon);
            }

            name = (TextView) view.findViewById(R.id.pp_name);
        }

        @Override
        void setBy(MessageItem message) {
            super.setBy(message);
            name.setText(message.name);
        }
    }

    /**
     * Rows for my own messages have no icon or name, only the common fields.
     */
    class MeTag extends CommonTag {
        MeTag(View view) {
            super(view);
        }
    }

    class LoadingTag {
    }

    private View viewLoading;

    /**
     * DIAG_EMPTY_SEND builds a confirm dialog whose button dismisses it and clears the inline box;
     * every other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == DIAG_EMPTY_SEND) {
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_send), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendMsg.setText("");
                        }
                    }, R.string.pp_confirm);
        }

        return super.onCreateDialog(id);

    }

}
