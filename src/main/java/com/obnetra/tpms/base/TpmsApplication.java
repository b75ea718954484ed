/*
 * Central settings object, reached through getInstance or through the app field of the base
 * screens. Each persistent setting is a getter and setter pair over one preference key. A getter
 * returns a fixed default until its setter has stored a value, so nothing has to be seeded on
 * first launch. The link state, MACs, device type and tags are plain fields. They start empty or 0
 * on every process start and are shared by every screen and service in the process.
 */
package com.obnetra.tpms.base;

import android.app.Application;

import com.obnetra.tpms.util.PrefsUtils;

/**
 * The app's one settings store. The selected vehicle and the user's choices are kept in the
 * "GeniusData" preferences; the link state of the G1 receiver and the device the screens and the
 * service are working with are kept in memory only.
 */
public class TpmsApplication extends Application {
    /**
     * Null until this object's onCreate has run; after that it stays this object for the rest of
     * the process.
     */
    private static TpmsApplication instance;

    /**
     * Starts at 0, which is BluetoothProfile.STATE_DISCONNECTED, until the first state is stored.
     */
    private int bleConnectState;
    /**
     * The in-memory strings start as "" rather than null, so callers can use equals or isEmpty on
     * them directly unless a setter stores null.
     */
    private String macAddress = "";
    private String currentMac = "";
    private String deviceType = "";
    private String learnedId = "";
    private String dongleTag = "";

    public static TpmsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public String getPressureUnit() {
        // Returns "PSI" until a unit is stored. The unit is kept as its display string, so every
        // reader and writer must use the same spelling.
        return PrefsUtils.getString(this, "PRESSURE_UNIT", "PSI");
    }

    public void setPressureUnit(String pressureUnit) {
        PrefsUtils.putString(this, "PRESSURE_UNIT", pressureUnit);
    }

    public String getTempUnit() {
        // Returns "°C" until a unit is stored; the degree sign is part of the stored value.
        return PrefsUtils.getString(this, "TEMP_UNIT", "°C");
    }

    public void setTempUnit(String tempUnit) {
        PrefsUtils.putString(this, "TEMP_UNIT", tempUnit);
    }

    /**
     * The sn of the selected vehicle (MotorDetial.sn).
     */
    public String getSelectedMotorId() {
        // "" means no vehicle has been selected yet. MotorListAdapter compares this value with
        // each vehicle's sn.
        return PrefsUtils.getString(this, "SELECTED_MOTOR_ID", "");
    }

    public void setSelectedMotorId(String selectedMotorId) {
        PrefsUtils.putString(this, "SELECTED_MOTOR_ID", selectedMotorId);
    }

    public String getNickName() {
        return PrefsUtils.getString(this, "NICK_NAME", "");
    }

    public void setNickName(String nickName) {
        PrefsUtils.putString(this, "NICK_NAME", nickName);
    }

    /**
     * The vehicle kind (MotorDetial.type): 1 scooter, 2 racing, 3 motorcycle, 4 car.
     */
    public int getMotorType() {
        // 0 when no vehicle type was ever stored. That matches none of the listed kinds, so the
        // vehicle list shows the default picture for it.
        return PrefsUtils.getInt(this, "MOTOR_TYPE", 0);
    }

    public void setMotorType(int motorType) {
        PrefsUtils.putInt(this, "MOTOR_TYPE", motorType);
    }

    /**
     * The selected vehicle's device model (MotorDetial.deviceType): "G1", "FreeGo" or "C530".
     */
    public String getDeviceModel() {
        return PrefsUtils.getString(this, "DEVICE_MODEL", "");
    }

    public void setDeviceModel(String deviceModel) {
        PrefsUtils.putString(this, "DEVICE_MODEL", deviceModel);
    }

    public String getFrontTyreId() {
        // The tyre-id getters all return "" until an id has been stored for that position.
        return PrefsUtils.getString(this, "FRONT_TYRE_ID", "");
    }

    public void setFrontTyreId(String frontTyreId) {
        PrefsUtils.putString(this, "FRONT_TYRE_ID", frontTyreId);
    }

    public String getRearTyreId() {
        return PrefsUtils.getString(this, "REAR_TYRE_ID", "");
    }

    public void setRearTyreId(String rearTyreId) {
        PrefsUtils.putString(this, "REAR_TYRE_ID", rearTyreId);
    }

    public String getFrontLeftId() {
        return PrefsUtils.getString(this, "FRONT_LEFT_ID", "");
    }

    public void setFrontLeftId(String frontLeftId) {
        PrefsUtils.putString(this, "FRONT_LEFT_ID", frontLeftId);
    }

    public String getFrontRightId() {
        return PrefsUtils.getString(this, "FRONT_RIGHT_ID", "");
    }

    public void setFrontRightId(String frontRightId) {
        PrefsUtils.putString(this, "FRONT_RIGHT_ID", frontRightId);
    }

    public String getRearLeftId() {
        return PrefsUtils.getString(this, "REAR_LEFT_ID", "");
    }

    public void setRearLeftId(String rearLeftId) {
        PrefsUtils.putString(this, "REAR_LEFT_ID", rearLeftId);
    }

    public String getRearRightId() {
        return PrefsUtils.getString(this, "REAR_RIGHT_ID", "");
    }

    public void setRearRightId(String rearRightId) {
        PrefsUtils.putString(this, "REAR_RIGHT_ID", rearRightId);
    }

    public int getFrontStandardKpa() {
        // Both standard pressures default to 240 when unset. They are stored under separate keys,
        // so front and rear can differ.
        return PrefsUtils.getInt(this, "FRONT_STANDARD_KPA", 240);
    }

    public void setFrontStandardKpa(int frontStandardKpa) {
        PrefsUtils.putInt(this, "FRONT_STANDARD_KPA", frontStandardKpa);
    }

    public int getRearStandardKpa() {
        return PrefsUtils.getInt(this, "REAR_STANDARD_KPA", 240);
    }

    public void setRearStandardKpa(int rearStandardKpa) {
        PrefsUtils.putInt(this, "REAR_STANDARD_KPA", rearStandardKpa);
    }

    public float getMaxPercentFront() {
        // All four limit values default to 0.25 and are stored as floats under separate keys, so
        // the front and rear, upper and lower limits can each be changed on its own.
        return PrefsUtils.getFloat(this, "MAX_PERCENT_FRONT", 0.25f);
    }

    public void setMaxPercentFront(float maxPercentFront) {
        PrefsUtils.putFloat(this, "MAX_PERCENT_FRONT", maxPercentFront);
    }

    public float getMinPercentFront() {
        return PrefsUtils.getFloat(this, "MIN_PERCENT_FRONT", 0.25f);
    }

    public void setMinPercentFront(float minPercentFront) {
        PrefsUtils.putFloat(this, "MIN_PERCENT_FRONT", minPercentFront);
    }

    public float getMaxPercentRear() {
        return PrefsUtils.getFloat(this, "MAX_PERCENT_REAR", 0.25f);
    }

    public void setMaxPercentRear(float maxPercentRear) {
        PrefsUtils.putFloat(this, "MAX_PERCENT_REAR", maxPercentRear);
    }

    public float getMinPercentRear() {
        return PrefsUtils.getFloat(this, "MIN_PERCENT_REAR", 0.25f);
    }

    public void setMinPercentRear(float minPercentRear) {
        PrefsUtils.putFloat(this, "MIN_PERCENT_REAR", minPercentRear);
    }

    /**
     * The highest temperature in °C before a warning.
     */
    public int getMaxTemp() {
        // Defaults to 80 when never set.
        return PrefsUtils.getInt(this, "MAX_TEMP", 80);
    }

    public void setMaxTemp(int maxTemp) {
        PrefsUtils.putInt(this, "MAX_TEMP", maxTemp);
    }

    public boolean isVoiceAlarmOn() {
        // All three alarm switches (voice alarm, smart voice and shake) default to true, so a
        // fresh install has them on.
        return PrefsUtils.getBoolean(this, "VOICE_ALARM_ON", true);
    }

    public void setVoiceAlarmOn(boolean voiceAlarmOn) {
        PrefsUtils.putBoolean(this, "VOICE_ALARM_ON", voiceAlarmOn);
    }

    /**
     * True plays a clip per warning and tyre; false plays the one default clip.
     */
    public boolean isSmartVoice() {
        return PrefsUtils.getBoolean(this, "SMART_VOICE", true);
    }

    public void setSmartVoice(boolean smartVoice) {
        PrefsUtils.putBoolean(this, "SMART_VOICE", smartVoice);
    }

    public boolean isShakeOn() {
        return PrefsUtils.getBoolean(this, "SHAKE_ON", true);
    }

    public void setShakeOn(boolean shakeOn) {
        PrefsUtils.putBoolean(this, "SHAKE_ON", shakeOn);
    }

    /**
     * The G1 receiver's GATT link state, one of BluetoothProfile.STATE_*.
     */
    public int getBleConnectState() {
        return bleConnectState;
    }

    public void setBleConnectState(int bleConnectState) {
        this.bleConnectState = bleConnectState;
    }

    /**
     * The MAC (without colons) of the G1 receiver the service is bound to.
     */
    public String getMacAddress() {
        // Holds no value across a process restart; it is "" until a setter runs.
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * The sn of the device the monitor screen is connected to, "" when none.
     */
    public String getCurrentMac() {
        return currentMac;
    }

    public void setCurrentMac(String currentMac) {
        this.currentMac = currentMac;
    }

    /**
     * The device model of the tyre service the monitor screen started last.
     */
    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The id the G1 receiver learned last.
     */
    public void setLearnedId(String learnedId) {
        this.learnedId = learnedId;
    }

    /**
     * The tag put in front of a voice dongle's number in the name shown for it.
     */
    public String getDongleTag() {
        return dongleTag;
    }
}
