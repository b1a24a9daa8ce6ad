/*
 * Keeps the saved trade login accounts in an in-memory list, which initHistoryAccountData loads
 * from the app file tradeaccount.dat, and rewrites that whole file after each add, remove or
 * clear. Lookups by account, login type and account type ignore case, and adding an existing
 * account moves it instead of duplicating it. initHistoryAccountData must run first, because the
 * file reads and writes use the Context it stores.
 */
package com.galrero.uimanager.data;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbByteBuffer;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class PbJYAccountDataManager {
    public static final String TRADE_ACCOUNT_PATH = "tradeaccount.dat";
    public static final String TAG = "PbTradeAccountDataManager";

    /**
     * Add returns -2 once the list holds this many, checked before the lookup, so even moving an
     * existing account fails at the limit.
     */
    private static final int MAX_TRADE_ACCOUNTS = 100;

    private static PbJYAccountDataManager instance;

    private Context context;

    private ArrayList<PbUser> accountList = new ArrayList<>();

    public static final synchronized PbJYAccountDataManager getInstance() {
        if (instance == null) {
            instance = new PbJYAccountDataManager();
        }
        return instance;
    }

    private PbJYAccountDataManager() {
    }

    /**
     * The list is cleared first because readAccountFile appends, so a second call does not
     * duplicate accounts; if the file cannot be read the list stays empty.
     */
    public void initHistoryAccountData(Context context){
        this.context = context;
        accountList.clear();
        readAccountFile();
    }

    /**
     * Returns the internal list itself; changes made through it stay in memory and reach the file
     * only when a later add, remove or clear rewrites it.
     */
    public ArrayList<PbUser> getTradeAccountList() {
        return accountList;
    }

    /**
     * Returns null when no accounts are held, otherwise a new list, possibly empty, of accounts
     * whose login type equals userType ignoring case.
     */
    public ArrayList<PbUser> getAccountListByLoginType(String userType){
        ArrayList<PbUser> list = null;

        if(accountList !=null && !accountList.isEmpty()){
            list = new ArrayList<>();

            for(int i=0; i<accountList.size(); i++){
                PbUser user = accountList.get(i);
                if(user.getLoginType().equalsIgnoreCase(userType)){
                    list.add(user);
                }
            }
        }else {
            PbLog.e(TAG, "getAccountListByLoginType error!");
        }

        return list;
    }

    /**
     * Returns -2 at the limit and -1 when the account is already first, leaving the list
     * unchanged. Otherwise it inserts a new PbUser built from the six fields, saves and returns 0.
     * An existing entry further down is removed first, so position counts in the list without it:
     * adding B at 0 to [A, B, C] gives [A, C] and then [B, A, C]. A position outside 0 to size-1
     * appends.
     */
    public synchronized int AddToMyTradeAccount(PbUser data, int position) {
        if (accountList.size() >= MAX_TRADE_ACCOUNTS) return -2;

        int index = indexOfAccount(data.getAccount(), data.getLoginType(), data.getAccountType());
        if (index == 0) {//第一个账户
            return -1;
        } else {
            PbUser node = new PbUser(data.getLoginType(), data.getAccountType(), data.getAccount(),
                    data.getTradeServerName(), data.getTradeServerIP(), data.getNodeId());

            if (index > 0 && index < accountList.size()) {
                accountList.remove(index);
            }
            if (position >= 0 && position < accountList.size()) {
                accountList.add(position, node);
            } else {
                accountList.add(node);
            }

            saveAccountsImmediately();
        }

        return 0;
    }

    /**
     * Removes the first matching account and saves only if one was found; the result is 0 either
     * way.
     */
    public synchronized int RemoveFromMyTradeAccount(PbUser data) {
        int index = indexOfAccount(data.getAccount(), data.getLoginType(), data.getAccountType());
        if (index == -1 || index < 0 || index >= accountList.size()) {
            return 0;
        } else {
            accountList.remove(index);
            saveAccountsImmediately();
        }

        return 0;
    }

    /**
     * @param position 0 start
     * @return
     */
    public synchronized int RemoveFromMyTradeAccount(int position) {
        // An out-of-range position is ignored without saving, and the result is always 0.
        if (position >= 0 && position < accountList.size()) {
            accountList.remove(position);
            saveAccountsImmediately();
        }

        return 0;
    }

    /**
     * Saves even though the list is empty, leaving a file that holds just a zero count.
     */
    public synchronized int ClearMyTradeAccount() {
        accountList.clear();
        saveAccountsImmediately();

        return 0;
    }

    /**
     * Returns the index of the first entry matching all three strings ignoring case, or -1.
     */
    private synchronized int indexOfAccount(String szAccount, String szLoginType, String szAccountType) {
        for (int i = 0; i < accountList.size(); i++) {
            PbUser node = accountList.get(i);
            if (node.getAccount().equalsIgnoreCase(szAccount) && node.getLoginType().equalsIgnoreCase(szLoginType)) {
                if (node.getAccountType().equalsIgnoreCase(szAccountType)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Writes synchronously on the calling thread, then sleeps 10 ms; an interrupt during the sleep
     * is only printed.
     */
    private void saveAccountsImmediately() {
        PbLog.e(TAG, "startSaveMyTradeAccountImmediately");

        writeAccountFile();

        try {
            Thread.sleep(10);//睡眠10毫秒
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Record layout: a 2-byte count, then six fields for each account, each written as a 2-byte
     * length followed by its bytes in the order loginType, accountType, account, serverName,
     * serverIP, nodeId. The buffer is sized to hold every field of every account, including the
     * 12 length bytes per account, plus 2. Only the first nbyteLength
     * bytes are written.
     */
    private synchronized void writeAccountFile() {
        int i = 0;
        byte[] bytBuffer;
        int nbyteLength = 0;

        int nSize = accountList.size();
        PbLog.d(TAG, "SaveMyTradeAccountData--->num = "
                + nSize);
        // Example: one account with field byte lengths 1, 1, 6, 4, 9 and 2 needs 2 + 12 + 23 = 37
        // bytes, and nbyteLength ends at 37, filling the buffer exactly.
        int nNeed = 2;
        for (i = 0; i < nSize; i++) {
            PbUser u = accountList.get(i);
            nNeed += 12 + u.getLoginType().getBytes().length + u.getAccountType().getBytes().length
                    + u.getAccount().getBytes().length + u.getTradeServerName().getBytes().length
                    + u.getTradeServerIP().getBytes().length + u.getNodeId().getBytes().length;
        }
        bytBuffer = new byte[nNeed];

        // The count goes through PbByteBuffer.putShort, matching the getShort that readAccountFile
        // uses to read it back.
        short shortValue = (short) (nSize);
        PbByteBuffer.putShort(bytBuffer, nbyteLength, shortValue);
        nbyteLength += 2;

        for (i = 0; i < nSize; i++) {
            byte[] byteTemp = accountList.get(i).getLoginType().getBytes();
            short nLen = (short) byteTemp.length;
            PbByteBuffer.putShort(bytBuffer, nbyteLength, nLen);
            nbyteLength += 2;
            PbByteBuffer.putBytes(bytBuffer, nbyteLength, byteTemp, 0, nLen);
            nbyteLength += nLen;

            byteTemp = accountList.get(i).getAccountType().getBytes();
            nLen = (short) byteTemp.length;
            PbByteBuffer.putShort(bytBuffer, nbyteLength, nLen);
            nbyteLength += 2;
            PbByteBuffer.putBytes(bytBuffer, nbyteLength, byteTemp, 0, nLen);
            nbyteLength += nLen;

            byteTemp = accountList.get(i).getAccount().getBytes();
            nLen = (short) byteTemp.length;
            PbByteBuffer.putShort(bytBuffer, nbyteLength, nLen);
            nbyteLength += 2;
            PbByteBuffer.putBytes(bytBuffer, nbyteLength, byteTemp, 0, nLen);
            nbyteLength += nLen;

            byteTemp = accountList.get(i).getTradeServerName().getBytes();
            nLen = (short) byteTemp.length;
            PbByteBuffer.putShort(bytBuffer, nbyteLength, nLen);
            nbyteLength += 2;
            PbByteBuffer.putBytes(bytBuffer, nbyteLength, byteTemp, 0, nLen);
            nbyteLength += nLen;

            byteTemp = accountList.get(i).getTradeServerIP().getBytes();
            nLen = (short) byteTemp.length;
            PbByteBuffer.putShort(bytBuffer, nbyteLength, nLen);
            nbyteLength += 2;
            PbByteBuffer.putBytes(bytBuffer, nbyteLength, byteTemp, 0, nLen);
            nbyteLength += nLen;
            
            byteTemp = accountList.get(i).getNodeId().getBytes();
            nLen = (short) byteTemp.length;
            PbByteBuffer.putShort(bytBuffer, nbyteLength, nLen);
            nbyteLength += 2;
            PbByteBuffer.putBytes(bytBuffer, nbyteLength, byteTemp, 0, nLen);
            nbyteLength += nLen;
        }

        PbFileService fs;
        fs = new PbFileService(context);

        try {
            // Write failures are only logged, and the in-memory list keeps the change.
            fs.saveToFile(TRADE_ACCOUNT_PATH, bytBuffer, nbyteLength);
            PbLog.d(TAG, "SaveMyTradeAccountData Success!");
        } catch (Exception e) {
            PbLog.e(TAG, "SaveMyTradeAccountData Error!");
        }
    }

    /**
     * Returns 0 when readFile succeeds and -1 otherwise, in which case nothing is added. The
     * buffer is one byte larger than the reported file size.
     */
    private synchronized int readAccountFile() {
        int ret = -1;
        PbFileService fs;
        fs = new PbFileService(context);
        int iFileSize = fs.getFileSize(TRADE_ACCOUNT_PATH);
        byte[] bytebuffer = new byte[iFileSize + 1];

        PbLog.d(TAG, "ReadMyTradeAccountData -- size: " + iFileSize);

        if (fs.readFile(TRADE_ACCOUNT_PATH, bytebuffer) != -1) {
            ret = 0;
            // Walks the buffer by the stored count and each field's length prefix, moving past the
            // two length bytes and then the field bytes, and decodes each field as UTF-8 in write
            // order.
            short num = PbByteBuffer.getShort(bytebuffer, 0);
            int nbyteLength = 2;
            PbLog.d(TAG, "ReadMyTradeAccountData -- Num: " + num);

            for (int i = 0; i < num; i++) {
                short m_shortLen = PbByteBuffer.getShort(bytebuffer, nbyteLength);
                nbyteLength += 2;
                byte[] byteTemp = new byte[m_shortLen];
                PbByteBuffer.getBytes(bytebuffer, nbyteLength, byteTemp, 0, m_shortLen);
                String loginType = EncodingUtils.getString(byteTemp, "UTF-8");
                nbyteLength += m_shortLen;

                m_shortLen = PbByteBuffer.getShort(bytebuffer, nbyteLength);
                nbyteLength += 2;
                byteTemp = new byte[m_shortLen];
                PbByteBuffer.getBytes(bytebuffer, nbyteLength, byteTemp, 0, m_shortLen);
                String accountType = EncodingUtils.getString(byteTemp, "UTF-8");
                nbyteLength += m_shortLen;

                m_shortLen = PbByteBuffer.getShort(bytebuffer, nbyteLength);
                nbyteLength += 2;
                byteTemp = new byte[m_shortLen];
                PbByteBuffer.getBytes(bytebuffer, nbyteLength, byteTemp, 0, m_shortLen);
                String account = EncodingUtils.getString(byteTemp, "UTF-8");
                nbyteLength += m_shortLen;

                m_shortLen = PbByteBuffer.getShort(bytebuffer, nbyteLength);
                nbyteLength += 2;
                byteTemp = new byte[m_shortLen];
                PbByteBuffer.getBytes(bytebuffer, nbyteLength, byteTemp, 0, m_shortLen);
                String szTradeServerName = EncodingUtils.getString(byteTemp, "UTF-8");
                nbyteLength += m_shortLen;

                m_shortLen = PbByteBuffer.getShort(bytebuffer, nbyteLength);
                nbyteLength += 2;
                byteTemp = new byte[m_shortLen];
                PbByteBuffer.getBytes(bytebuffer, nbyteLength, byteTemp, 0, m_shortLen);
                String szTradeIP = EncodingUtils.getString(byteTemp, "UTF-8");
                nbyteLength += m_shortLen;
                
                m_shortLen = PbByteBuffer.getShort(bytebuffer, nbyteLength);
                nbyteLength += 2;
                byteTemp = new byte[m_shortLen];
                PbByteBuffer.getBytes(bytebuffer, nbyteLength, byteTemp, 0, m_shortLen);
                String nodeId = EncodingUtils.getString(byteTemp, "UTF-8");
                nbyteLength += m_shortLen;

                // Each decoded account is appended, so the list keeps the file's order.
                PbUser data = new PbUser(loginType, accountType, account, szTradeServerName, szTradeIP, nodeId);
                accountList.add(data);
            }
        }
        return ret;
    }

}
