/*
 * Watches the SMS content provider and hands at most one new text message per change notification
 * to a listener. Each onChange queries rows whose id exceeds the shared static MAX_ID and whose
 * type is 1 or 2. It delivers the first row that has protocol 0 and a body, then advances MAX_ID
 * so later notifications skip rows already seen. The observer only receives calls once it is
 * registered with a ContentResolver.
 */
package com.evrovan.gamecenter.sdk.observer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;

import com.evrovan.gamecenter.sdk.bean.MessageItem;
import com.evrovan.gamecenter.sdk.bean.SMS;
import com.evrovan.gamecenter.sdk.util.Logger;

/**
 *
 * 事件监听：ContentObserver对象，它的监听是以发生改变的Uri为单位的，属于不精确监听，而且它需要被注册到ContentResolver中
 */
public class SMSObserver extends ContentObserver {
    /**
     * These column positions index into PROJECTION; protocol is position 7, its last entry.
     */
    private static final int COLUMN_INDEX_ID       = 0;
    private static final int COLUMN_INDEX_TYPE     = 1;
    private static final int COLUMN_INDEX_PHONE    = 2;
    private static final int COLUMN_INDEX_BODY     = 3;
    private static final int COLUMN_INDEX_PROTOCOL = 7;
    /**
     * Row cap: the check after each row breaks once iter exceeds 10, so at most twelve rows are
     * read per change.
     */
    private static final int MAX_NUMS = 10;

    /** 查询 */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "type",
            "address",
            "body",
            "date",
            "thread_id",
            "read",
            "protocol"
    };
    /** 默认过滤条件 */
    private static final String SELECTION = "_id > %s and (type = 1 or type = 2)";

    public static final String TAG = "SMSObserver";

    private SMSListener mSMSListener;

    public interface SMSListener {
        void receive(MessageItem messageItem);
    }

    /** 在短信库中最后一条短信的id */
    private static int MAX_ID = 0;

    private ContentResolver mResolver;

    public SMSObserver(ContentResolver resolver, SMSListener smsListener) {
        super(null);
        this.mResolver = resolver;
        this.mSMSListener = smsListener;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger.i(TAG, "onChange : " + selfChange + "; " + MAX_ID + "; " + SELECTION);
        super.onChange(selfChange);

        // MAX_ID is formatted into the selection; for example, MAX_ID 40 gives "_id > 40 and (type
        // = 1 or type = 2)".
        Cursor cursor = mResolver.query(SMS.CONTENT_URI, PROJECTION, String.format(SELECTION, MAX_ID), null, null);
        MessageItem messageItem;

        boolean first = false;
        int iter = 0;
        while (cursor.moveToNext()) { // 可能在一次收信过程中，收取多条短信，但一定不能读历史的短信，会使短信暴露
            int id = cursor.getInt(COLUMN_INDEX_ID);
            int type = cursor.getInt(COLUMN_INDEX_TYPE);
            String phone = cursor.getString(COLUMN_INDEX_PHONE);
            String body = cursor.getString(COLUMN_INDEX_BODY);
            int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);

            // This runs on the row after the delivered one. It lifts MAX_ID only if that row's id
            // is higher, then stops, so each call delivers at most one message.
            if (first) {// 最多返回一条短信
                if (id > MAX_ID) {
                    MAX_ID = id;
                }
                break;
            }

            Logger.d(TAG, "SMS receive:[" + id + "]");
            if (protocol == 0 && body != null) { // 至少要有短信内容
                first = true; // 一次只取一条短信
                MAX_ID = id;
                messageItem = new MessageItem();
                messageItem.setId(id);
                messageItem.setType(type);
                messageItem.setPhone(phone);
                messageItem.setBody(body);
                messageItem.setProtocol(protocol);

                if (mSMSListener != null) {
                    mSMSListener.receive(messageItem);
                }
            } else {
                // Skipped rows still advance MAX_ID, so they are not queried again on the next
                // change.
                if (id > MAX_ID) {
                    MAX_ID = id;
                }
            }

            if (iter > MAX_NUMS) { // 最多处理前面十几条短信
                break;
            }

            iter++;
        }
        cursor.close();
    }
}
