/*
 * Holds one notice and derives the market code, contract code, status and popup flag from the
 * constructor's arguments. The Parcel constructor and writeToParcel use the same field order,
 * which must stay in step. Derived fields are written to the parcel and read back rather than
 * recomputed from the payload.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrero.commutils.strbuf.PbSTD;

/**
 * One cloud notice: id, type, title and content, the comma-separated payload it was pushed with
 * and the client position (1 mobile, 2 PC) it was set up on. Passed to the notice dialogs as a
 * Parcelable.
 */
public class PbNotificationBean implements Parcelable {
    public long msgId;
    public int msgTypeInt;
    public String title;
    public String content;
    /** Comma-separated fields of the notice: market and contract code first, status in field 4. */
    public String payload;
    public String marketCode;
    public String contractCode;
    public String msgStatus;
    public int platform;
    /** Condition (4), alert (5) and stop-profit (6) notices are shown in a dialog. */
    public boolean needPopup;

    public PbNotificationBean(String id, String payload, int type, String title, String content, int platform) {
        // The id arrives as a string and is stored as a long through PbSTD.StringToLong.
        this.msgId = PbSTD.StringToLong(id);
        this.payload = payload;
        this.msgTypeInt = type;
        this.title = title;
        this.content = content;
        this.platform = platform;
        this.needPopup = type == 4 || type == 5 || type == 6;
        // A null payload gives no fields, and any missing field becomes an empty string. For
        // example "M,C,x,y,S" gives market M, contract C and status S, while "M" leaves both of
        // the others empty. String.split drops trailing empty fields, so "M,C,,," also yields only
        // two fields.
        String[] fields = payload == null ? new String[0] : payload.split(",");
        marketCode = fields.length > 0 ? fields[0] : "";
        contractCode = fields.length > 1 ? fields[1] : "";
        msgStatus = fields.length > 4 ? fields[4] : "";
    }

    protected PbNotificationBean(Parcel in) {
        // Reads exactly in the order writeToParcel writes; a field added to one side must be added
        // at the same place in the other.
        msgId = in.readLong();
        msgTypeInt = in.readInt();
        title = in.readString();
        content = in.readString();
        payload = in.readString();
        marketCode = in.readString();
        contractCode = in.readString();
        msgStatus = in.readString();
        platform = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false.
        needPopup = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msgId);
        dest.writeInt(msgTypeInt);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(payload);
        dest.writeString(marketCode);
        dest.writeString(contractCode);
        dest.writeString(msgStatus);
        dest.writeInt(platform);
        dest.writeInt(needPopup ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public static final Creator<PbNotificationBean> CREATOR = new Creator<PbNotificationBean>() {
        @Override
        public PbNotificationBean createFromParcel(Parcel in) {
            return new PbNotificationBean(in);
        }

        @Override
        public PbNotificationBean[] newArray(int size) {
            return new PbNotificationBean[size];
        }
    };
}
