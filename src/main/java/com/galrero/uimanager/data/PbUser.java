/*
 * Holds a trade account's identity and connection details, filled by either of two constructors.
 * Afterwards only cid, xwlb and the server IP can change, through their setters. cid stays at -1
 * until setCid stores a session id.
 */
package com.galrero.uimanager.data;

/**
 * A trade account: login type (0 stock, 5 margin, 6 option, 7 gold, 8 futures, 10 spot), account type,
 * account, trade server and node; after login also its session id (cid) and seat kind (xwlb).
 */
public class PbUser {
    private String loginType;
    private String accountType;
    private String account;
    /**
     * password has no getter, and only the second constructor stores it.
     */
    private String password;
    private String tradeServerName;
    private String tradeServerIP;
    private String nodeId;
    private int cid = -1;
    private String xwlb;

    /**
     * This form sets the server name and node id but leaves password null.
     */
    public PbUser(String loginType, String accountType, String account, String tradeServerName,
                  String tradeServerIP, String nodeId) {
        this.loginType = loginType;
        this.accountType = accountType;
        this.account = account;
        this.tradeServerName = tradeServerName;
        this.tradeServerIP = tradeServerIP;
        this.nodeId = nodeId;
    }

    /**
     * This form sets the password but leaves the server name and node id null. userType becomes
     * the login type and userTag the account type.
     */
    public PbUser(String account, String password, String serverIp, String userType, String userTag) {
        this.account = account;
        this.password = password;
        this.tradeServerIP = serverIp;
        this.loginType = userType;
        this.accountType = userTag;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccount() {
        return account;
    }

    public String getTradeServerName() {
        return tradeServerName;
    }

    public String getTradeServerIP() {
        return tradeServerIP;
    }

    public void setTradeServerIP(String tradeServerIP) {
        this.tradeServerIP = tradeServerIP;
    }

    public String getNodeId() {
        return nodeId;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getXwlb() {
        return xwlb;
    }

    public void setXwlb(String xwlb) {
        this.xwlb = xwlb;
    }
}
