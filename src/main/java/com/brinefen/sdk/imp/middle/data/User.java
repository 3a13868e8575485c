/*
 * Mutable user profile that converts to and from the ChatProto.User protobuf message. One
 * constructor copies every field out of a received message, and flush writes every field back into
 * a builder, so a round trip through both carries all thirteen values. The long constructor builds
 * a profile from local values and always starts isSupporter at 0. The no-argument one leaves every
 * field null for the setters to fill.
 */
package com.brinefen.sdk.imp.middle.data;

import com.logic.proto.ChatProto;

public class User {
    private Long id;

    private String nickName;

    /**
     * Set to 0 by the long constructor; only the proto constructor or setIsSupporter gives it
     * another value.
     */
    private Integer isSupporter;

    private String deviceModel;

    private String systemVersion;

    private String gameVersion;

    private String phone;

    private Integer gameId;

    private String pushAppKey;

    private String pushRegistrationId;

    private Integer system;

    private String sdkVersion;

    private Integer isSupportTextView;

    /**
     * Leaves every field null; see flush for why they must all be set before it is called.
     */
    public User() {
    }

    /**
     * The int parameters are boxed into the Integer fields, so a profile built here has no null
     * numbers; the strings are stored as given.
     */
    public User(Long id, String nickName, String deviceModel, String systemVersion, String gameVersion, String phone, int gameId, String pushAppKey, String pushRegistrationId, int system, String sdkVersion, int isSupportTextView) {
        this.id = id;
        this.nickName = nickName;
        this.isSupporter = 0;
        this.deviceModel = deviceModel;
        this.systemVersion = systemVersion;
        this.gameVersion = gameVersion;
        this.phone = phone;
        this.gameId = gameId;
        this.pushAppKey = pushAppKey;
        this.pushRegistrationId = pushRegistrationId;
        this.system = system;
        this.sdkVersion = sdkVersion;
        this.isSupportTextView = isSupportTextView;
    }

    /**
     * Protobuf getters return the field default, 0 or an empty string, for unset fields, so a User
     * built from a message has no null fields.
     */
    public User(ChatProto.User proto) {
        this.id = proto.getId();
        this.nickName = proto.getNickName();
        this.isSupporter = proto.getIsSupporter();
        this.deviceModel = proto.getDeviceModel();
        this.systemVersion = proto.getSystemVersion();
        this.gameVersion = proto.getGameVersion();
        this.phone = proto.getPhone();
        this.gameId = proto.getGameId();
        this.pushAppKey = proto.getPushAppKey();
        this.pushRegistrationId = proto.getPushRegistrationId();
        this.system = proto.getSystem();
        this.sdkVersion = proto.getSdkVersion();
        this.isSupportTextView = proto.getIsSupportTextView();
    }

    /**
     * Fills the given builder in place and returns nothing; the caller still has to build the
     * message. A null field throws NullPointerException here, either when a boxed number is
     * unboxed or in the protobuf string setter, so every field must be non-null first.
     */
    public void flush(ChatProto.User.Builder proto) {
        proto.setId(this.id);
        proto.setNickName(this.nickName);
        proto.setIsSupporter(this.isSupporter);
        proto.setDeviceModel(this.deviceModel);
        proto.setSystemVersion(this.systemVersion);
        proto.setGameVersion(this.gameVersion);
        proto.setPhone(this.phone);
        proto.setGameId(this.gameId);
        proto.setPushAppKey(this.pushAppKey);
        proto.setPushRegistrationId(this.pushRegistrationId);
        proto.setSystem(this.system);
        proto.setSdkVersion(this.sdkVersion);
        proto.setIsSupportTextView(this.isSupportTextView);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getIsSupporter() {
        return isSupporter;
    }

    public void setIsSupporter(Integer isSupporter) {
        this.isSupporter = isSupporter;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer gameId) {
        this.gameId = gameId;
    }

    public String getPushAppKey() {
        return pushAppKey;
    }

    public void setPushAppKey(String pushAppKey) {
        this.pushAppKey = pushAppKey;
    }

    public String getPushRegistrationId() {
        return pushRegistrationId;
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        this.pushRegistrationId = pushRegistrationId;
    }

    public Integer getSystem() {
        return system;
    }

    public void setSystem(Integer system) {
        this.system = system;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public Integer getIsSupportTextView() {
        return isSupportTextView;
    }

    public void setIsSupportTextView(Integer isSupportTextView) {
        this.isSupportTextView = isSupportTextView;
    }

}
