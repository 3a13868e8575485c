/*
 * Runs an in-app chat screen on top of a container activity, backed by a socket connection and a
 * local chat table. The constructor wires a Handler that SocketManager posts events to, builds the
 * layout, loads the newest page of stored messages and sizes the list. Incoming socket messages,
 * text typed by the user and pictures chosen in the gallery all go the same way: build a Message,
 * append it to msgList, persist it through SQLFunction.insertChat, then refresh the adapter. Sent
 * text and pictures also go out over the socket as Chat objects. A Timer sends heartbeats while
 * server time keeps arriving, and activity results drive picture sending and closing the screen.
 */
package com.brinefen.sdk.imp.middle.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.protobuf.ByteString;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Chat;
import com.brinefen.sdk.imp.middle.data.Message;
import com.brinefen.sdk.imp.middle.data.User;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.socket.SocketManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.utils.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the container's view callbacks so onResult, onDestory and the rest are forwarded
 * here, and listens to UploadUtil so a finished upload can mark its database row as uploaded.
 */
public class ChatView implements IContainerView, UploadUtil.OnUploadProcessListener {
    private static final String TAG = "YofiChatview";
    private Activity containerActivity;
    private ListView lvChat;
    private EditText editContent;
    private Button btnSelect;
    private Button btnSend;
    private String roleName;
    private String roleId;
    private String serverName;
    private String serverId;
    /**
     * Id of the peer that outgoing messages are addressed to; it comes from the database at start,
     * changes to the sender of each incoming message, and is reset to 0 when an unread
     * end-of-session message is replayed.
     */
    private long receiveId;
    private String senderName;
    private int gameId;
    /**
     * Backing list for the adapter; every add must be followed by notifyDataSetChanged, and all
     * changes happen on the main thread through the handler or click callbacks.
     */
    private List<Message> msgList;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Holds sent picture messages that still need uploading: those picked in onResult and stored
     * ones with uploaded == 0 found by queryMessage.
     */
    private Queue<Message> msgQueue;
    /**
     * Target list height in pixels set in the constructor; adujstListView compares the summed row
     * heights against it.
     */
    private int mListViewHeight;
    /**
     * Last server time delivered by handler case 4; the heartbeat task treats 0 as not received
     * yet and otherwise compares it with System.currentTimeMillis().
     */
    private long serverTime;
    private MyAdapter myAdapter;
    private String url;
    private ProgressBar loading;
    private List<Chat> unReadMsgList = new ArrayList<Chat>();
    /**
     * Message whose end-of-session link was tapped last; onResult deletes its row when the
     * launched screen returns result code 101.
     */
    private Message message;
    private Handler chatHandler;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page size for both the first load and each pull-to-refresh load.
     */
    private final int REFRESH_NUM = 10;
    /**
     * Row offset of the oldest page loaded so far; queryMessage resets it to 0 and each refresh
     * adds REFRESH_NUM before querying.
     */
    private int start;
    private ArrayList<Message> dataList;
    private String jgKey = "";

    public ChatView(final VerticalContainerActivity containerActivity, final Bundle bundle) {
        this.containerActivity = containerActivity;
        // The handler must exist before SocketManager.init below, because socket events reach this
        // screen only as messages posted to it; every case runs on the main thread, so it may
        // touch views directly.
        chatHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 5:  //连接等待
                        loading.setVisibility(View.VISIBLE);
                        break;
                    case 4:  //服务器时间
                        // Stored for the heartbeat timer, which uses how old this value is to
                        // decide whether the connection is still alive.
                        serverTime = (long)msg.obj;
                        break;
                    case 2:   //收到消息
                        Chat sysMsg = (Chat)msg.obj;
                        long nowTime = System.currentTimeMillis()/1000;
                        Message splitLineMsg ;
                        String content ;
                        // The sender of any incoming message becomes the reply target, so the next
                        // text sent goes back to whoever spoke last.
                        receiveId = sysMsg.getSenderId();
                        if (sysMsg.getMsgType() == 1) {
                            //文字信息
                            splitLineMsg = new Message(sysMsg.getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0, receiveId,nowTime);
                            // Every message is tagged with the content id held by
                            // SQLFunction.content, which ties the row to the current conversation.
                            splitLineMsg.setContentId(SQLFunction.content.getId());
                            msgList.add(splitLineMsg);
                            // The argument order must match the column order
                            // SQLFunction.insertChat expects; the text branch passes 14 values,
                            // with no image URL.
                            Object[] insertArgs = {splitLineMsg.getId(), YoFiSdkImp.instance().getUuid(), splitLineMsg.getContentId(), splitLineMsg.getContent(), splitLineMsg.getData(), splitLineMsg.getPath(), splitLineMsg.getType(), splitLineMsg.getMsgType(), splitLineMsg.getSenderId(), splitLineMsg.getReceiverId(), splitLineMsg.getCreateTime(), splitLineMsg.getFlag(), splitLineMsg.getMsgId(), splitLineMsg.getUploaded()};
                            SQLFunction.insertChat(containerActivity, insertArgs);
                            adujstListView();
                            myAdapter.notifyDataSetChanged();
                        } else if (sysMsg.getMsgType() == 2) {
                            //图片消息
                            splitLineMsg = new Message("", Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0, receiveId,nowTime,"",sysMsg.getImgUrl());
                            splitLineMsg.setContentId(SQLFunction.content.getId());
                            // The picture bytes arrive in the socket payload and are kept on the
                            // message, so the row holds the image even though the list shows it
                            // from imgUrl via Glide.
                            splitLineMsg.setData(sysMsg.getPic().toByteArray());
                            splitLineMsg.setFlag(1);
                            msgList.add(splitLineMsg);
                            adujstListView();
                            myAdapter.notifyDataSetChanged();
                            Object[] insertArgs = {splitLineMsg.getId(), YoFiSdkImp.instance().getUuid(), splitLineMsg.getContentId(), splitLineMsg.getContent(), splitLineMsg.getData(), splitLineMsg.getPath(), splitLineMsg.getType(), splitLineMsg.getMsgType(), splitLineMsg.getSenderId(), splitLineMsg.getReceiverId(), splitLineMsg.getCreateTime(), splitLineMsg.getFlag(), splitLineMsg.getMsgId(), splitLineMsg.getUploaded(),splitLineMsg.getImgUrl()};
                            SQLFunction.insertChat(containerActivity, insertArgs);
                        } else {
                            // For any other message type the row uses the server's createTime
                            // rather than the local clock, and the text is the localized
                            // service_btn string, which the adapter turns into a tappable
                            // end-of-session row.
                            Long createTime = sysMsg.getCreateTime();
                            content = containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("service_btn", "string", containerActivity.getPackageName()));
                            splitLineMsg = new Message(content, Constants.MESSAGE_TYPE.END.getValue(), Constants.MESSAGE_CONTENT_TYPE.END.getValue(), 0, receiveId,createTime);
                            splitLineMsg.setContentId(SQLFunction.content.getId());
                            splitLineMsg.setFlag(1);
                            Object[] insertArgs = {splitLineMsg.getId(), YoFiSdkImp.instance().getUuid(), splitLineMsg.getContentId(), splitLineMsg.getContent(), splitLineMsg.getData(), splitLineMsg.getPath(), splitLineMsg.getType(), splitLineMsg.getMsgType(), splitLineMsg.getSenderId(), splitLineMsg.getReceiverId(), splitLineMsg.getCreateTime(), splitLineMsg.getFlag(), splitLineMsg.getMsgId(), splitLineMsg.getUploaded()};
                            SQLFunction.insertChat(containerActivity, insertArgs);
                            msgList.add(splitLineMsg);
                            adujstListView();
                            myAdapter.notifyDataSetChanged();
                        }
                        loading.setVisibility(View.GONE);
                      break;
                    case 6:   //保持心跳
                        keepAlive();
                        break;
                    case 3:   //获取未读消息
                        // Replays each unread message into the list and database; content type 1
                        // becomes text, 2 becomes a picture, anything else an end marker.
                        unReadMsgList = (List<Chat>)msg.obj;
                        for (int i = 0; i < unReadMsgList.size(); i++) {
                            Message unReadMessage;
                            if (unReadMsgList.get(i).getMsgType() == 1) {
                                unReadMessage = new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis()/1000);
                            } else if (unReadMsgList.get(i).getMsgType() == 2) {
                                unReadMessage = new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis()/1000,"",unReadMsgList.get(i).getImgUrl());
                            } else {
                                unReadMessage = new Message(unReadMsgList.get(i).getContent(), Constants.MESSAGE_TYPE.RECEIVE.getValue(), Constants.MESSAGE_CONTENT_TYPE.END.getValue(), 0, unReadMsgList.get(i).getSenderId(), System.currentTimeMillis()/1000,"",unReadMsgList.get(i).getImgUrl());
                            }
                            unReadMessage.setContentId(SQLFunction.content.getId());
                            // Each replayed message moves the reply target; an end marker then
                            // clears it to 0 and is stored but not shown, so after a list ending
                            // in an end marker new text has no peer.
                            receiveId = unReadMessage.getReceiverId();
                            if (unReadMessage.getMsgType() != Constants.MESSAGE_CONTENT_TYPE.END.getValue()) {
                                msgList.add(unReadMessage);
                                adujstListView();
                                myAdapter.notifyDataSetChanged();
                            } else {
                                receiveId = 0;
                            }
                            Object[] insertArgs = {unReadMessage.getId(), YoFiSdkImp.instance().getUuid(), unReadMessage.getContentId(), unReadMessage.getContent(), unReadMessage.getData(), unReadMessage.getPath(), unReadMessage.getType(), unReadMessage.getMsgType(), unReadMessage.getSenderId(), unReadMessage.getReceiverId(), unReadMessage.getCreateTime(), unReadMessage.getFlag(), unReadMessage.getMsgId(), unReadMessage.getUploaded(),unReadMessage.getImgUrl()};
                            SQLFunction.insertChat(containerActivity, insertArgs);
                        }
                        // Hides the spinner that case 5 showed while the connection was pending.
                        loading.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };
        String token = YoFiSdkImp.instance().getAccessToken();
        // Integer.parseInt throws NumberFormatException if the app id is not numeric, and the user
        // id below is parsed with Long.parseLong the same way, so both must be plain numbers.
        gameId = Integer.parseInt(YoFiSdkImp.instance().getAppId());
        // The socket URL carries the game id and access token as query parameters, for example
        // base?gameId=12&accessToken=abc.
        url = YoFiSdkImp.instance().getSocketUrl() + "?gameId=" + gameId + "&accessToken=" + token;
        User user = new User(Long.parseLong(YoFiSdkImp.instance().getUserId()), YoFiSdkImp.instance().getNickname(), YoFiSdkImp.instance().getModel(), YoFiSdkImp.instance().getOS(), CommonUtils.instance().getAppVersionName(containerActivity), YoFiSdkImp.instance().getPhoneNum(), Integer.parseInt(YoFiSdkImp.instance().getAppId()), "", "", Constants.SYSTEM_TYPE.ANDROID.getValue(), YoFiSdkImp.instance().getVersion(), 1);
        // Registers chatHandler as the target for socket events and passes the device and user
        // profile that SocketManager sends for this session.
        SocketManager.getInstance().init(url, chatHandler, user);
        containerActivity.setContentView(containerActivity.getResources().getIdentifier("yofi_chat", "layout", containerActivity.getPackageName()));
        loading = containerActivity.findViewById(containerActivity.getResources().getIdentifier("loading", "id", containerActivity.getPackageName()));
        Button back = containerActivity.findViewById(containerActivity.getResources().getIdentifier("btn_back", "id", containerActivity.getPackageName()));
        // Leaving through the back button stops the heartbeat, tells the server the chat is left
        // and resets SocketManager; onDestory only cancels the timer.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerActivity.finish();
                if (mTimer != null) {
                    mTimer.cancel();
                }
                SocketManager.getInstance().leaveChat();
                SocketManager.getInstance().clear();
            }
        });
        btnSelect = containerActivity.findViewById(containerActivity.getResources().getIdentifier("btn_select", "id", containerActivity.getPackageName()));
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermissions = new RxPermissions(containerActivity);
                // The gallery is opened only when storage read permission is granted; a denial
                // does nothing and shows no message.
                rxPermissions
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            getImage();
                        }
                    });
            }
        });
        roleName = bundle.getString("roleName");
        serverId = bundle.getString("serverId");
        roleId = bundle.getString("roleId");
        serverName = bundle.getString("serverName");
        // An absent server name becomes empty so the sender label built as serverName + " " +
        // roleName never shows the word null for it.
        if (serverName == null) {
            serverName = "";
        }
        senderName = YoFiSdkImp.instance().getNickname();
        editContent = containerActivity.findViewById(containerActivity.getResources().getIdentifier("edit_content", "id", containerActivity.getPackageName()));
        TextView tvTitle = containerActivity.findViewById(containerActivity.getResources().getIdentifier("tv_title", "id", containerActivity.getPackageName()));
        tvTitle.setText(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("title_chat", "string", containerActivity.getPackageName())));
        btnSend = containerActivity.findViewById(containerActivity.getResources().getIdentifier("btn_send", "id", containerActivity.getPackageName()));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so text made only of spaces counts as empty and is
                // refused with a toast.
                String content = editContent.getText().toString().trim();
                if (content.length() == 0) {
                    ToastUtils.show(containerActivity, containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("content_empty", "string", containerActivity.getPackageName())));
                    return;
                }
                long nowTime = System.currentTimeMillis()/1000;
                // The outgoing text is addressed to the current receiveId, which is 0 when no peer
                // is known yet.
                Message selfMessage = new Message(content, Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue(), 0, receiveId, nowTime,"","");
                selfMessage.setContentId(SQLFunction.content.getId());
                msgList.add(selfMessage);
                adujstListView();
                myAdapter.notifyDataSetChanged();
                Object[] insertArgs = {selfMessage.getId(), YoFiSdkImp.instance().getUuid(), selfMessage.getContentId(), selfMessage.getContent(), selfMessage.getData(), selfMessage.getPath(), selfMessage.getType(), selfMessage.getMsgType(), selfMessage.getSenderId(), selfMessage.getReceiverId(), selfMessage.getCreateTime(), selfMessage.getFlag(), selfMessage.getMsgId(), selfMessage.getUploaded(),selfMessage.getImgUrl()};
                SQLFunction.insertChat(containerActivity, insertArgs);
                // The Chat carries the local user id, the peer, server and role details and
                // message type 1 for text; it is sent after the row is saved, so a socket failure
                // still leaves the message in the database.
                Chat chat = new Chat(Long.parseLong(YoFiSdkImp.instance().getUserId()), receiveId, selfMessage.getType(), selfMessage.getContent(), serverId, serverName, roleId, roleName, 1, "", gameId, 0, senderName);
                SocketManager.getInstance().chat(chat);
                editContent.setText("");
            }
        });
        swipeRefreshLayout = containerActivity.findViewById(containerActivity.getResources().getIdentifier("chat_swipe_refresh_layout", "id", containerActivity.getPackageName()));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String uuid = YoFiSdkImp.instance().getUuid();
                start = start +REFRESH_NUM;
                dataList=SQLFunction.queryChatPage(containerActivity,uuid, start, REFRESH_NUM);
                // An empty page stops the spinner and returns, but start stays advanced, so later
                // pulls keep asking for higher offsets.
                if(dataList.size()==0){
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // The page is sorted by Message's natural order and inserted at indexes 0, 1, 2
                // and so on, so it keeps its order and lands ahead of the messages already shown.
                Collections.sort(dataList);
                for (int i = 0; i < dataList.size(); i++) {
                    msgList.add(i,dataList.get(i));
                    myAdapter.notifyDataSetChanged();
                    lvChat.smoothScrollToPosition(0);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        lvChat = containerActivity.findViewById(containerActivity.getResources().getIdentifier("lv_chat", "id", containerActivity.getPackageName()));
        long startTime = System.currentTimeMillis()/1000;
        msgList = new ArrayList<Message>();
        msgQueue = new LinkedBlockingDeque<Message>();
        // Fills msgList and receiveId from the database before the adapter is created, so the
        // first layout already shows the stored page.
        queryMessage();
        myAdapter = new MyAdapter();
        lvChat.setAdapter(myAdapter);
        btnSend.setClickable(true);
        btnSelect.setClickable(true);
        //生命周期 onCreate-->onStart-->onResume 界面可见
        //onCreate中 任何View.getWidth()和View.getHeight()方法都返回0
        ViewGroup.LayoutParams params = lvChat.getLayoutParams();
        Rect outRect = new Rect();
        // getRectSize exists only from API 13; on older systems outRect stays all zero and the
        // height below becomes -480.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            containerActivity.getWindowManager().getDefaultDisplay().getRectSize(outRect);
        }
        // For example a display 1920 pixels tall gives a list height of 1920 - 480 = 1440 pixels.
        mListViewHeight = outRect.bottom - 480;
        params.height = mListViewHeight;
        lvChat.setLayoutParams(params);
        adujstListView();
        // Sets this screen as the listener on the shared UploadUtil instance, so onUploadDone is
        // called here for finished uploads.
        UploadUtil.getInstance().setOnUploadProcessListener(this);
        View decorView = containerActivity.getWindow().getDecorView();
        View contentView = containerActivity.findViewById(android.R.id.content);
    }

    /**
     * Opens the system picker for images with request code 0; the chosen image comes back through
     * onResult with RESULT_OK.
     */
    private void getImage() {
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        containerActivity.startActivityForResult(intent, 0);
    }

    /**
     * Background upload of a sent picture: decodes the file at the message's path, turns it into a
     * file through CommonUtils, and posts it with signed form fields to the debug or release
     * message endpoint; the result comes back through onUploadDone.
     */
    class CompressTask extends AsyncTask<Integer, Integer, String> {
        Context mContext;
        Message message;

        public CompressTask(Context context, Message message) {
            this.mContext = context;
            this.message = message;
        }


        @Override
        protected String doInBackground(Integer... params) {
            Bitmap bitmap = BitmapFactory.decodeFile(message.getPath());
            File file = CommonUtils.instance().getFile(bitmap);
            String url = "";
            if (YoFiSdkImp.instance().getIsDebug()){
                url = Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/message/send";
            }else {
                url = Constants.SERVER_URL+"sdk/api/v1/playerCenter/message/send";
            }
            long timestamp = System.currentTimeMillis();
            // This JSON object exists to compute the signature over accessToken, contentId,
            // msgType and timestamp; the sign is computed before it is added.
            JSONObject requestObj = new JSONObject();
            try {
                requestObj.put("accessToken", YoFiSdkImp.instance().getAccessToken());
                requestObj.put("contentId", String.valueOf(message.getContentId()));
                requestObj.put("msgType", String.valueOf(message.getMsgType()));
                requestObj.put("timestamp", String.valueOf(timestamp));
                requestObj.put("sign", CommonUtils.instance().getSign(requestObj));
            } catch (JSONException e) {
            }
            // The form fields repeat the signed values, with the same timestamp, so the server can
            // check the signature against them.
            Map<String, String> uploadParams = new HashMap<>();
            uploadParams.put("accessToken", YoFiSdkImp.instance().getAccessToken());
            uploadParams.put("contentId", String.valueOf(message.getContentId()));
            uploadParams.put("msgType", String.valueOf(message.getMsgType()));
            uploadParams.put("timestamp", String.valueOf(timestamp));
            uploadParams.put("sign", CommonUtils.instance().getSign(requestObj));
            // The message is handed to UploadUtil so it comes back in onUploadDone and its row can
            // be updated.
            UploadUtil.getInstance().uploadFile(file, "data", url, uploadParams, message);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Starts the heartbeat timer that sends a keep-alive while the server time stays fresh, and
     * stops it once the time is stale.
     */
    private void keepAlive() {
        // each (re)entered chat starts the heartbeat again: one timer at a time
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("sendkeepAlive", "start");
                // Until case 4 has delivered a server time the task does nothing and lets the next
                // tick try again.
                if (serverTime == 0) {
                    return;
                }
                // A server time more than 30 seconds older than the local clock marks the socket
                // status as 1 and stops the timer; for example, a gap of 45000 ms passes the 30000
                // ms limit.
                if ((System.currentTimeMillis() - serverTime) > 30*1000) {
                    SocketManager.getInstance().setSocketManagerStatus(1);
                    mTimer.cancel();
                }
                else {
                    // Runs on the Timer's background thread, not the main thread, and re-enables
                    // both buttons before sending the keep-alive.
                    btnSend.setClickable(true);
                    btnSelect.setClickable(true);
                    SocketManager.getInstance().keepAlive();
                }
            }
        };
        //按心跳间隔调用
        mTimer.schedule(mTimerTask, 1000, YoFiSdkImp.instance().getWsHeartbeatIntervalSecond() * 1000);
    }

    /**
     * Caches the row's views in the row's tag so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView tvReceive;
        TextView tvSend;
        TextView tvReceiveTime;
        TextView tvSendTime;
        ImageView ivSend;
        ImageView ivReceive;
        ImageView ivContentEnd;
        ImageView ivMsgFailed;
        TextView tvServerRole;
    }

    /**
     * Shows msgList directly, so position i is always msgList.get(i) and getCount follows the list
     * size.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Message getItem(int position) {
            return msgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Message msg = msgList.get(position);
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(containerActivity.getApplicationContext(), containerActivity.getResources().getIdentifier("yofi_item", "layout", containerActivity.getPackageName()), null);
                holder.tvReceive = view.findViewById(containerActivity.getResources().getIdentifier("tv_receive", "id", containerActivity.getPackageName()));
                holder.tvSend = view.findViewById(containerActivity.getResources().getIdentifier("tv_send", "id", containerActivity.getPackageName()));
                holder.tvReceiveTime = view.findViewById(containerActivity.getResources().getIdentifier("tv_receive_time", "id", containerActivity.getPackageName()));
                holder.tvSendTime = view.findViewById(containerActivity.getResources().getIdentifier("tv_send_time", "id", containerActivity.getPackageName()));
                holder.ivSend = view.findViewById(containerActivity.getResources().getIdentifier("iv_send", "id", containerActivity.getPackageName()));
                holder.ivReceive = view.findViewById(containerActivity.getResources().getIdentifier("iv_receive", "id", containerActivity.getPackageName()));
                holder.ivContentEnd = view.findViewById(containerActivity.getResources().getIdentifier("iv_content_end", "id", containerActivity.getPackageName()));
                holder.ivMsgFailed = view.findViewById(containerActivity.getResources().getIdentifier("msg_failed", "id", containerActivity.getPackageName()));
                holder.tvServerRole = view.findViewById(containerActivity.getResources().getIdentifier("tv_server_role", "id", containerActivity.getPackageName()));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // Only picture messages open the full-size viewer; tapping a text row's image area
            // does nothing.
            holder.ivReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()) {
                        popPic(msg);
                    }
                }
            });
            holder.ivSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue()) {
                        popPic(msg);
                    }
                }
            });
            holder.ivMsgFailed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // End-marker rows put the marker text in the receive bubble with no background, make
            // the last four characters a link, and hide all other views.
            if (msg.getMsgType() == Constants.MESSAGE_TYPE.END.getValue()) {
                String content = msg.getContent();
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(content);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Remembers which end marker was tapped so onResult can delete that row
                        // when the screen started here returns result code 101.
                        message = msg;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Opens another container screen with FUNCTION_CODE 22 and the marker's
                        // createTime, using request code 0 like the gallery picker; onResult tells
                        // them apart by result code.
                        bundle.putInt("FUNCTION_CODE", 22);
                        bundle.putLong("createTime", msg.getCreateTime());
                        intent.putExtras(bundle);
                        intent.setClass(containerActivity, VerticalContainerActivity.class);
                        containerActivity.startActivityForResult(intent, 0);
                    }
                };
                if (!TextUtils.isEmpty(content)) {
                    sb.setSpan(clickableSpan, content.length() - 4, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tvReceive.setMovementMethod(LinkMovementMethod.getInstance());
                holder.tvReceive.setText(sb);
                holder.tvReceive.setVisibility(View.VISIBLE);
                holder.tvReceive.setBackgroundResource(0);
                holder.tvReceiveTime.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.GONE);
                holder.tvSend.setVisibility(View.GONE);
                holder.ivSend.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                holder.tvServerRole.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
            } else if(msg.getType() == Constants.MESSAGE_TYPE.SEND.getValue()) {
                holder.tvReceive.setVisibility(View.GONE);
                holder.tvReceiveTime.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.VISIBLE);
                holder.tvServerRole.setVisibility(View.VISIBLE);
                // Sent rows show the time and a server and role label; for example serverName "S1"
                // and roleName "Ann" show as "S1 Ann".
                holder.tvSendTime.setText(msg.getFormatCreateTime());
                holder.tvServerRole.setText(serverName+" "+roleName);
                holder.tvSend.setVisibility(View.GONE);
                holder.ivSend.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()) {
                    holder.tvSend.setVisibility(View.VISIBLE);
                    // Sent text links every kind Linkify knows (web, email, phone, map), while
                    // received text below links web URLs only.
                    holder.tvSend.setAutoLinkMask(Linkify.ALL);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.tvSend.setTextIsSelectable(true);
                    }
                    holder.tvSend.setText(getClickableHtml(msg.getContent()));
                    holder.tvSend.setMovementMethod(LinkMovementMethod.getInstance());
                } else{
                    holder.ivSend.setVisibility(View.VISIBLE);
                    // Sent pictures are shown from the bytes stored on the message, so they
                    // display without the network; the drawable is set only on API 16 and later.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(msg.getData(), 0, msg.getData().length);
                    if (bitmap != null) {
                        Log.d("YofiChatview","展示图片获取bitmap成功 ");
                    }
                    BitmapDrawable bd = new BitmapDrawable(containerActivity.getResources(), bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        holder.ivSend.setBackground(bd);
                    }
                    ViewGroup.LayoutParams imgParam = holder.ivSend.getLayoutParams();
                    // Picture rows get a fixed size of 250 by 400 pixels whatever the image's
                    // aspect ratio.
                    imgParam.height = 400;
                    imgParam.width = 250;
                    holder.ivSend.setLayoutParams(imgParam);
                }
            }else if (msg.getType() == Constants.MESSAGE_TYPE.RECEIVE.getValue()) {
                holder.tvSend.setVisibility(View.GONE);
                holder.tvSendTime.setVisibility(View.GONE);
                holder.tvReceiveTime.setVisibility(View.VISIBLE);
                holder.tvReceiveTime.setText(msg.getFormatCreateTime());
                holder.ivSend.setVisibility(View.GONE);
                holder.tvReceive.setVisibility(View.GONE);
                holder.ivReceive.setVisibility(View.GONE);
                holder.ivContentEnd.setVisibility(View.GONE);
                holder.ivMsgFailed.setVisibility(View.GONE);
                holder.tvServerRole.setVisibility(View.GONE);
                if (msg.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.TEXT.getValue()) {
                    holder.tvReceive.setVisibility(View.VISIBLE);
                    holder.tvReceive.setAutoLinkMask(Linkify.WEB_URLS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        holder.tvReceive.setTextIsSelectable(true);
                    }
                    holder.tvReceive.setText(getClickableHtml(msg.getContent()));
                    holder.tvReceive.setMovementMethod(LinkMovementMethod.getInstance());
                }else {
                    holder.ivReceive.setVisibility(View.VISIBLE);
                    // Received pictures are loaded by Glide from the remote imgUrl rather than
                    // from stored bytes.
                    Glide.with(containerActivity).load(msg.getImgUrl()).into(holder.ivReceive);
                    ViewGroup.LayoutParams imgParam = holder.ivReceive.getLayoutParams();
                    imgParam.height = 400;
                    imgParam.width = 250;
                    holder.ivReceive.setLayoutParams(imgParam);
                }
            }
            return view;
        }

        /**
         * 设置链接可以点击
         */
        private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder, final URLSpan urlSpan) {
            int start = clickableHtmlBuilder.getSpanStart(urlSpan);
            int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
            int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
            ClickableSpan clickableSpan = new ClickableSpan() {
                public void onClick(View view) {
                    String url = urlSpan.getURL();
                    // A link with an empty URL is ignored instead of starting an intent with no
                    // data.
                    if(TextUtils.isEmpty(url)){
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    // 跳转至浏览器或其他可打开网页的程序
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector means the intent can open only through
                    // the system's normal choice of browsable apps.
                    viewIntent.setComponent(null);
                    viewIntent.setSelector(null);
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    containerActivity.startActivity(viewIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#6699FF"));//设置文字颜色
                    ds.setUnderlineText(false); //去除超链接的下划线
                }
            };
            clickableHtmlBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * 将HTML中的URLSpan设置为可以点击的链接
         */
        private CharSequence getClickableHtml(String html) {
            Spanned spannedHtml = Html.fromHtml(html);
            SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(spannedHtml);
            URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(), URLSpan.class);
            for (final URLSpan span : urls) {
                setLinkClickable(clickableHtmlBuilder, span);
            }
            return clickableHtmlBuilder;
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                Log.d(TAG, "获取图片返回="+data.toString()+" resultCode="+resultCode);
                Uri uri = data.getData();
                String projection[] = {MediaStore.Images.Media.DATA};
                String path;
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column; the path is used for decoding, storage and the sent file name.
                try (Cursor cursor = containerActivity.getContentResolver().query(uri, projection, null, null, null)) {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex(projection[0]));
                }
                Log.d(TAG, "获取图片地址="+path);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // First decodes only the bounds to learn the image size without loading pixels.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opts);//判断图片尺寸
                // The sample size comes from the shorter side: 1200x900 gives 900 / 300 = 3, while
                // a shorter side of 100 or less keeps 2; BitmapFactory treats values of 1 or less
                // as full size.
                int minSize = Math.min(opts.outHeight, opts.outWidth);
                int scale = 2;
                if (minSize > 100) {
                    scale = (int)(minSize / 300.0f);
                }
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = scale;
                Bitmap originBitmap = BitmapFactory.decodeFile(path, opts);
                // If decoding the path fails, the file's bytes are read directly and decoded from
                // memory.
                if (originBitmap == null) {
                    Log.d(TAG," BitmapFactory.decodeFile获取失败，已file的形式读取");
                    File file = new File(path);
                    int size = (int)file.length() + 1;
                    byte[] bytes = new byte[size];
                    try (FileInputStream in = new FileInputStream(file.getAbsoluteFile())) {
                        in.read(bytes);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.d(TAG," FileNotFoundException e " + e.toString());
                    } catch (IOException e) {
                        Log.d(TAG," IOException e " + e.toString());
                    }
                    originBitmap = BitmapFactory.decodeByteArray(bytes, 0, size);
                }
                if (originBitmap != null) {
                    Log.d(TAG,"获取图片bitmap成功");
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is stored as PNG, which is lossless, so the quality value 80 has no
                // effect; these bytes are both stored in the row and sent over the socket.
                originBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                byte[] bt = baos.toByteArray();
                if (bt != null) {
                    Log.d(TAG, "转换成字节成功" + bt);
                }
                long ts = System.currentTimeMillis()/1000;
                Message selfMessage = new Message("", Constants.MESSAGE_TYPE.SEND.getValue(), Constants.MESSAGE_CONTENT_TYPE.PIC.getValue(), 0, receiveId, ts);
                selfMessage.setContentId(SQLFunction.content.getId());
                selfMessage.setData(bt);
                selfMessage.setPath(path);
                // The message flag is taken from the result intent's flags.
                selfMessage.setFlag(data.getFlags());
                msgList.add(selfMessage);
                adujstListView();
                myAdapter.notifyDataSetChanged();
                Object[] insertArgs = {selfMessage.getId(), YoFiSdkImp.instance().getUuid(), selfMessage.getContentId(), selfMessage.getContent(), selfMessage.getData(), selfMessage.getPath(), selfMessage.getType(), selfMessage.getMsgType(), selfMessage.getSenderId(), selfMessage.getReceiverId(), selfMessage.getCreateTime(), selfMessage.getFlag(), selfMessage.getMsgId(), selfMessage.getUploaded()};
                SQLFunction.insertChat(containerActivity, insertArgs);
                // The picture is queued for HTTP upload and also sent at once over the socket
                // below.
                msgQueue.offer(selfMessage);
                // Only the last path part is sent as the file name; for example
                // /storage/DCIM/a.jpg sends a.jpg.
                int  pos = path.lastIndexOf("/");
                String fileName = path.substring(pos+1);
                // Message type 2 marks a picture Chat, which carries the raw PNG bytes as a
                // protobuf ByteString.
                Chat chat = new Chat(Long.parseLong(YoFiSdkImp.instance().getUserId()), receiveId, selfMessage.getType(), fileName, ByteString.copyFrom(bt), serverId, serverName, roleId, roleName, 2, "",gameId, 0, senderName);
                SocketManager.getInstance().chat(chat);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("YoFiSdk", "chat view send pic exception:" + e.toString());
            }
        } else if(resultCode == 100){
            containerActivity.finish();
        }else if(resultCode == 101){
            Object[] deleteArgs = {message.getId()};
            SQLFunction.deleteChat(containerActivity, deleteArgs);
            containerActivity.finish();
        }
    }

    @Override
    public void onUploadProcess(int uploadSize) {

    }

    @Override
    public void onUploadDone(int responseCode, String msg, Message message) {
        if (responseCode == 1) {
            message.setUploaded(1);
            Object[] updateArgs = {message.getContentId(), message.getFlag(), message.getUploaded(), message.getId()};
            SQLFunction.update(containerActivity, updateArgs);
        }
    }

    @Override
    public void initUpload(int fileSize) {

    }

    /**
     * Loads the stored reply target and the newest page of REFRESH_NUM messages, resets the paging
     * offset, and queues sent pictures whose upload is not yet recorded.
     */
    private void queryMessage() {
        String uuid = YoFiSdkImp.instance().getUuid();
        receiveId = SQLFunction.getReceiveId(containerActivity,uuid);
        start = 0;
        dataList=SQLFunction.queryChatPage(containerActivity,uuid, start, REFRESH_NUM);
        // Sorted by Message's natural order before being appended, so the page shows in the same
        // order as pages added by refresh.
        Collections.sort(dataList);
        for (Message messageQuery: dataList) {
            msgList.add(messageQuery);
              if (messageQuery.getType() == Constants.MESSAGE_TYPE.SEND.getValue() && messageQuery.getMsgType() == Constants.MESSAGE_CONTENT_TYPE.PIC.getValue() && messageQuery.getUploaded() == 0) {
                  msgQueue.offer(messageQuery);
              }
         }
    }

    private void listResfresh() {
        // Calls notifyDataSetInvalidated on the list's adapter, which makes the list drop its
        // current rows and rebuild them.
        MyAdapter listAdpter = (MyAdapter) lvChat.getAdapter();
        listAdpter.notifyDataSetInvalidated();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return  false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onResume() {

    }


    /**
     * Opens the image viewer screen with FUNCTION_CODE 21; a message of type 0 passes its local
     * path and any other type its remote image URL, and the screen opens with no transition
     * animation.
     */
    private void popPic(Message msg) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if(msg.getType()==0){
            bundle.putString("path", msg.getPath());
        }else {
            bundle.putString("path", msg.getImgUrl());
        }
        bundle.putInt("FUNCTION_CODE", 21);
        intent.putExtras(bundle);
        intent.setClass(containerActivity, VerticalContainerActivity.class);
        containerActivity.startActivity(intent);
        containerActivity.overridePendingTransition(0, 0);
    }

    @Override
    public void onDestory() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Switches the list to bottom-anchored, auto-scrolling mode once the content is taller than
     * the list; it must run after msgList changes, since it reads the adapter's count directly.
     */
    private void adujstListView() {
        //计算每行内容高度总和
        int totalHeight = 0;
        // Each call builds a fresh row for every message to measure it, so the work grows with the
        // number of messages loaded.
        for(int i=0;i<myAdapter.getCount();i++){
            View listViewItem = myAdapter.getView(i, null, lvChat);
            listViewItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight+=listViewItem.getMeasuredHeight();
        }
        // 如果总高度大于ListView本身的高度，则设置属性为从底部开始布局
        if (totalHeight > mListViewHeight) {
            lvChat.setStackFromBottom(true);
            lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

}
