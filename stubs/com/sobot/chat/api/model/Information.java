// Stand-in for the Sobot customer-service chat SDK class com.sobot.chat.api.model.Information:
// the parameters a chat is started with.
package com.sobot.chat.api.model;

public class Information {
    private String appkey;
    private String uid;
    private String uname;
    private boolean showPhoneTv;
    private boolean artificialIntelligence;
    private String face;
    private int initModeType;

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }

    /**
     * This setter and the three below only store their values, because the stub shows no chat UI
     * for them to affect.
     */
    public void setShowPhoneTv(boolean showPhoneTv) {
        this.showPhoneTv = showPhoneTv;
    }

    public void setArtificialIntelligence(boolean artificialIntelligence) {
        this.artificialIntelligence = artificialIntelligence;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setInitModeType(int initModeType) {
        this.initModeType = initModeType;
    }
}
