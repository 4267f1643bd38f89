/*
 * Plain data holder for one PID entry: a PID string, a display name, a formula text and a transmit
 * flag, which both constructors set to true. The no-argument constructor starts every string empty
 * rather than null.
 */
package com.bribevel.elm327.obd2.terminal;

public class OBDPid {
    private String mPid;
    private String mName;
    private String mFormular;
    /**
     * Only setTx changes this from its true default.
     */
    private boolean isTx;

    public OBDPid() {
        mPid = "";
        mName = "";
        mFormular = "";
        isTx = true;
    }

    public OBDPid(String pid, String name, String formular) {
        mPid = pid;
        mName = name;
        mFormular = formular;
        isTx = true;
    }

    public String getmPid() {
        return mPid;
    }

    public void setmPid(String pid) {
        this.mPid = pid;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        this.mName = name;
    }

    public String getmFormular() {
        return mFormular;
    }

    public void setmFormular(String formular) {
        this.mFormular = formular;
    }

    public void setTx(boolean tx) {
        isTx = tx;
    }

    public boolean isTx() {
        return isTx;
    }
}
