/*
 * Parcelable record of one vehicle's settings: a serial number, vehicle and device types, a
 * nickname, per-wheel string values, normal-range limits for the front and rear tyres, a maximum
 * temperature, a prompt-sound choice and a last-modified time. Wheel values come in two layouts,
 * front and rear or four corners, and each constructor fills one layout, the other, or both.
 * Instances are flattened by writeToParcel and rebuilt by the protected Parcel constructor, which
 * must read the fields in exactly the order they are written; CREATOR is the entry point Android
 * uses to rebuild them.
 */
package com.obnetra.tpms.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MotorDetial implements Parcelable {
    private String sn;
    private int type;    //摩托车类型
    private String deviceType;   // 设备类型
    private String nickName;   //姓名
    private String front; //前轮
    private String rear; //后轮
    private String frontLeft;   //前左
    private String frontRight;   //前右
    private String rearLeft;   //后左
    private String rearRight;   //后右
    private int frontStand; //前轮脚撑
    private float maxPercentF; //前胎正常范围上限
    private float minPercentF; //前胎正常范围下限
    private int rearStand;  //后轮脚撑
    private float maxPercentR; // 后胎正常范围上限
    private float minPercentR; //后胎正常范围下限
    /**
     * The default of 80 survives only in the no-argument and five-argument constructors; every
     * other constructor and the Parcel constructor overwrite it.
     */
    private int maxTemp = 80; // 最高温度
    private boolean hasVoice = false; //是否有提示音
    private String voiceName; //提示音名字
    /**
     * Stays 0 unless it is set by the 20-argument constructor, by setSynctime or by a parcel.
     */
    private long synctime; //最后修改时间

    /**
     * Leaves every string null and every number 0, except maxTemp at 80 and hasVoice false; the
     * remaining fields are filled through setters.
     */
    public MotorDetial() {
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them. If a field is added,
     * removed or moved in one method but not the other, every later read shifts, so values land in
     * the wrong fields or reading fails.
     */
    protected MotorDetial(Parcel in) {
        sn = in.readString();
        type = in.readInt();
        deviceType = in.readString();
        nickName = in.readString();
        front = in.readString();
        rear = in.readString();
        frontLeft = in.readString();
        frontRight = in.readString();
        rearLeft = in.readString();
        rearRight = in.readString();
        frontStand = in.readInt();
        maxPercentF = in.readFloat();
        minPercentF = in.readFloat();
        rearStand = in.readInt();
        maxPercentR = in.readFloat();
        minPercentR = in.readFloat();
        maxTemp = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        hasVoice = in.readByte() != 0;
        voiceName = in.readString();
        synctime = in.readLong();
    }

    /**
     * Fills only the front/rear layout; the four corner fields, deviceType, the limits and
     * synctime keep their defaults.
     */
    public MotorDetial(String sn, int type, String nickName, String front, String rear) {
        this.sn = sn;
        this.type = type;
        this.nickName = nickName;
        this.front = front;
        this.rear = rear;
    }

    /**
     * Front/rear layout with limits; the corner fields stay null, and hasVoice, voiceName and
     * synctime keep their defaults. Here nickName comes before deviceType.
     */
    public MotorDetial(String sn, int type, String nickName, String deviceType, String front, String rear, int frontStand, float maxPercentF, float minPercentF, int rearStand, float maxPercentR, float minPercentR, int maxTemp) {
        this.sn = sn;
        this.type = type;
        this.nickName = nickName;
        this.deviceType = deviceType;
        this.front = front;
        this.rear = rear;
        this.frontStand = frontStand;
        this.maxPercentF = maxPercentF;
        this.minPercentF = minPercentF;
        this.rearStand = rearStand;
        this.maxPercentR = maxPercentR;
        this.minPercentR = minPercentR;
        this.maxTemp = maxTemp;
    }

    /**
     * Four-corner layout with limits; front and rear stay null. As in the 13-argument form,
     * nickName precedes deviceType.
     */
    public MotorDetial(String sn, int type, String nickName, String deviceType, String frontLeft, String frontRight, String rearLeft, String rearRight, int frontStand, float maxPercentF, float minPercentF, int rearStand, float maxPercentR, float minPercentR, int maxTemp) {
        this.sn = sn;
        this.type = type;
        this.deviceType = deviceType;
        this.nickName = nickName;
        this.frontLeft = frontLeft;
        this.frontRight = frontRight;
        this.rearLeft = rearLeft;
        this.rearRight = rearRight;
        this.frontStand = frontStand;
        this.maxPercentF = maxPercentF;
        this.minPercentF = minPercentF;
        this.rearStand = rearStand;
        this.maxPercentR = maxPercentR;
        this.minPercentR = minPercentR;
        this.maxTemp = maxTemp;
    }

    /**
     * Sets every field. Here deviceType precedes nickName, the reverse of the 13- and 15-argument
     * forms; both are Strings, so a swapped pair compiles and silently stores the wrong values.
     */
    public MotorDetial(String sn, int type, String deviceType, String nickName, String front, String rear, String frontLeft, String frontRight, String rearLeft, String rearRight, int frontStand, float maxPercentF, float minPercentF, int rearStand, float maxPercentR, float minPercentR, int maxTemp, boolean hasVoice, String voiceName, long synctime) {
        this.sn = sn;
        this.type = type;
        this.deviceType = deviceType;
        this.nickName = nickName;
        this.front = front;
        this.rear = rear;
        this.frontLeft = frontLeft;
        this.frontRight = frontRight;
        this.rearLeft = rearLeft;
        this.rearRight = rearRight;
        this.frontStand = frontStand;
        this.maxPercentF = maxPercentF;
        this.minPercentF = minPercentF;
        this.rearStand = rearStand;
        this.maxPercentR = maxPercentR;
        this.minPercentR = minPercentR;
        this.maxTemp = maxTemp;
        this.hasVoice = hasVoice;
        this.voiceName = voiceName;
        this.synctime = synctime;
    }

    public String getSn() {
        return sn;
    }


    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceType() {
        return deviceType;
    }


    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFront() {
        return front;
    }

    public void setFront(String front) {
        this.front = front;
    }

    public String getRear() {
        return rear;
    }

    public void setRear(String rear) {
        this.rear = rear;
    }

    public String getFrontLeft() {
        return frontLeft;
    }

    public void setFrontLeft(String frontLeft) {
        this.frontLeft = frontLeft;
    }

    public String getFrontRight() {
        return frontRight;
    }

    public void setFrontRight(String frontRight) {
        this.frontRight = frontRight;
    }

    public String getRearLeft() {
        return rearLeft;
    }

    public void setRearLeft(String rearLeft) {
        this.rearLeft = rearLeft;
    }

    public String getRearRight() {
        return rearRight;
    }

    public void setRearRight(String rearRight) {
        this.rearRight = rearRight;
    }

    public int getFrontStand() {
        return frontStand;
    }

    public void setFrontStand(int frontStand) {
        this.frontStand = frontStand;
    }

    public float getMaxPercentF() {
        return maxPercentF;
    }

    public void setMaxPercentF(float maxPercentF) {
        this.maxPercentF = maxPercentF;
    }

    public float getMinPercentF() {
        return minPercentF;
    }

    /**
     * No setter checks ranges or ordering: a minPercentF above maxPercentF, or a negative maxTemp,
     * is stored as given.
     */
    public void setMinPercentF(float minPercentF) {
        this.minPercentF = minPercentF;
    }

    public int getRearStand() {
        return rearStand;
    }

    public void setRearStand(int rearStand) {
        this.rearStand = rearStand;
    }

    public float getMaxPercentR() {
        return maxPercentR;
    }

    public void setMaxPercentR(float maxPercentR) {
        this.maxPercentR = maxPercentR;
    }

    public float getMinPercentR() {
        return minPercentR;
    }

    public void setMinPercentR(float minPercentR) {
        this.minPercentR = minPercentR;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    /**
     * hasVoice and voiceName are independent: voiceName may hold a name while hasVoice is false,
     * and nothing here clears it.
     */
    public boolean isHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public long getSynctime() {
        return synctime;
    }

    public void setSynctime(long synctime) {
        this.synctime = synctime;
    }

    @Override
    public String toString() {
        // Prints all twenty fields, with null strings shown as the text null.
        return "MotorDetial{" +
                "sn='" + sn + '\'' +
                ", type=" + type +
                ", deviceType='" + deviceType + '\'' +
                ", nickName='" + nickName + '\'' +
                ", front='" + front + '\'' +
                ", rear='" + rear + '\'' +
                ", frontLeft='" + frontLeft + '\'' +
                ", frontRight='" + frontRight + '\'' +
                ", rearLeft='" + rearLeft + '\'' +
                ", rearRight='" + rearRight + '\'' +
                ", frontStand=" + frontStand +
                ", maxPercentF=" + maxPercentF +
                ", minPercentF=" + minPercentF +
                ", rearStand=" + rearStand +
                ", maxPercentR=" + maxPercentR +
                ", minPercentR=" + minPercentR +
                ", maxTemp=" + maxTemp +
                ", hasVoice=" + hasVoice +
                ", voiceName='" + voiceName + '\'' +
                ", synctime=" + synctime +
                '}';
    }

    /**
     * Returning 0 declares that the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, so every field is written the same way whatever the call context. The
     * order here is the wire format that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeInt(this.type);
        dest.writeString(this.deviceType);
        dest.writeString(this.nickName);
        dest.writeString(this.front);
        dest.writeString(this.rear);
        dest.writeString(this.frontLeft);
        dest.writeString(this.frontRight);
        dest.writeString(this.rearLeft);
        dest.writeString(this.rearRight);
        dest.writeInt(this.frontStand);
        dest.writeFloat(this.maxPercentF);
        dest.writeFloat(this.minPercentF);
        dest.writeInt(this.rearStand);
        dest.writeFloat(this.maxPercentR);
        dest.writeFloat(this.minPercentR);
        dest.writeInt(this.maxTemp);
        // Stored as one byte, 1 for true and 0 for false, matching the readByte check in the
        // Parcel constructor.
        dest.writeByte(this.hasVoice ? (byte) 1 : (byte) 0);
        dest.writeString(this.voiceName);
        dest.writeLong(this.synctime);
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild objects from a parcel, so it must
     * stay public static final.
     */
    public static final Parcelable.Creator<MotorDetial> CREATOR = new Parcelable.Creator<MotorDetial>() {
        @Override
        public MotorDetial createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes the fields in write order.
            return new MotorDetial(source);
        }

        @Override
        public MotorDetial[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the caller fills it.
            return new MotorDetial[size];
        }
    };
}
