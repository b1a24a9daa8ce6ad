/*
 * Wraps a NativeHQService, and every public method forwards its arguments unchanged to the native
 * method of the same name and returns that int or String. The HQGet* calls take a caller-owned
 * byte buffer with its length, or a PbNameTable, for the native side to write into. The HQQuery*,
 * HQSubscribe and connection calls take an nHQType selector plus market and contract arguments.
 * getInstance() shares one lazily created instance, which PbHQModule initializes through Init() on
 * its first start().
 */
package com.galrero.hqunit;

import com.galrero.hqunit.jni.NativeHQService;

public class PbHQService {

    private static PbHQService instance = null;
    private NativeHQService nativeService = null;

    /**
     * Each constructed object owns a separate native object, so only objects from getInstance()
     * share state with PbHQModule.
     */
    public PbHQService(){
        if (nativeService == null){
            nativeService = new NativeHQService();
        }
    }

    /**
     * The check and assignment are not synchronized, so two threads calling this first at the same
     * time can each build an instance.
     */
    public static PbHQService getInstance(){
        if(instance == null){
            instance = new PbHQService();
        }
        return instance;
    }
    public String GetModulName()
    {
        return nativeService.GetModulName();
    }
    
    public int GetRunStatus()
    {
        return nativeService.GetRunStatus();
    }
    
    public int GetVersion()
    {
        return nativeService.GetVersion();
    }
    
    public int HQCheckActive(int nHQType)
    {
        return nativeService.HQCheckActive(nHQType);
    } 
    
    public int HQClearQueryQueue(int nHQType, int nflag)
    {
        return nativeService.HQClearQueryQueue(nHQType, nflag);
    } 
    
    /**
     * address is passed as a String exactly as given, for the connection selected by nHQType.
     */
    public int HQConnect(int nHQType, String address)
    {
        return nativeService.HQConnect(nHQType, address);
    } 
    
    public int HQDisconnect(int nHQType)
    {
        return nativeService.HQDisconnect(nHQType);
    } 
    
    /**
     * Like the other byte-buffer getters, the caller allocates buffer and states its usable size
     * in bufferlen. The result is whatever int the native call returns.
     */
    public int HQGetBaseData(byte[] buffer, int bufferlen, short nMarketID, String ContractCode, int nFlowID, String requestID )
    {
        return nativeService.HQGetBaseData(buffer, bufferlen, nMarketID,ContractCode,nFlowID,requestID);
    } 
    
    public int HQGetConnectionInfo(byte[] buffer, int bufferlen)
    {
        return nativeService.HQGetConnectionInfo(buffer, bufferlen);
    }

    /**
     * Here requestID is an int, while HQGetMarketStatus takes a short and HQGetBaseData takes a
     * String, so callers must match each signature.
     */
    public int HQGetContractRank(byte[] buffer, int bufferlen, int requestID, int startpos, String rankcode)
    {
        return nativeService.HQGetContractRank(buffer, bufferlen,requestID,startpos,rankcode);
    }

    public int HQGetGeneralData(byte[] buffer, int bufferlen, int requestID, String codeinfo)
    {
        return nativeService.HQGetGeneralData(buffer, bufferlen, requestID,codeinfo);
    }

    public int HQGetHistory(byte[] buffer, int bufferlen, short nMarketID, String ContractCode, int nFlowID, String requestID)
    {
        return nativeService.HQGetHistory(buffer, bufferlen,nMarketID,ContractCode,nFlowID,requestID);
    }

    public int HQGetMarketInfo(byte[] buffer, int bufferlen, short marketcode)
    {
        return nativeService.HQGetMarketInfo(buffer, bufferlen, marketcode);
    }

    public int HQGetMarketStatus(byte[] buffer, int bufferlen, short requestID)
    {
        return nativeService.HQGetMarketStatus(buffer, bufferlen,requestID);
    }

    /**
     * The market id is a short here but an int in HQGetNameTableBinary.
     */
    public int HQGetNameTable(byte[] buffer, int bufferlen, short nMarketID)
    {
        return nativeService.HQGetNameTable(buffer, bufferlen,nMarketID);
    }

    /**
     * Fills the given PbNameTable object instead of a byte buffer, so the caller must create the
     * table first.
     */
    public int HQGetNameTableBinary(PbNameTable nameTable, int nMarketID)
    {
        return nativeService.HQGetNameTableBinary(nameTable, nMarketID);
    }

    public int HQGetQuotation(byte[] buffer, int bufferlen, short nMarketID, String ContractCode, String requestID)
    {
        return nativeService.HQGetQuotation(buffer, bufferlen, nMarketID, ContractCode,requestID);
    }

    public int HQGetTick(byte[] buffer, int bufferlen, short nMarketID, String ContractCode, String requestID)
    {
        return nativeService.HQGetTick(buffer, bufferlen, nMarketID,ContractCode,requestID);
    }

    public int HQGetTrend(byte[] buffer, int bufferlen, short nMarketID, String ContractCode, String requestID)
    {
        return nativeService.HQGetTrend(buffer, bufferlen,nMarketID,ContractCode,requestID);
    }

    public int HQQueryBaseData(int nHQType, int nMarketID, int nFlowID, String ContractCodeList)
    {
        return nativeService.HQQueryBaseData(nHQType, nMarketID, nFlowID,ContractCodeList);
    }

    /**
     * flag and the three extra strings pass through untouched. Any meaning they have lies on the
     * native side.
     */
    public int HQQueryConfigFile(int nHQType, int flag, String extra, String extra2, String extra3)
    {
        return nativeService.HQQueryConfigFile(nHQType, flag, extra,extra2,extra3);
    }

    public int HQQueryContractRank(int nHQType, int nMarketID, int flowID, int rankID, String ContractCode)
    {
        return nativeService.HQQueryContractRank(nHQType, nMarketID, flowID,rankID,ContractCode);
    }

    public int HQQueryGeneralData(int nHQType, int nMarketID, int nFlowID, String ContractCodeList)
    {
        return nativeService.HQQueryGeneralData(nHQType, nMarketID, nFlowID, ContractCodeList);
    }

    /**
     * period is a short and is forwarded next to the contract list, the flow id and extra.
     */
    public int HQQueryHistory(int nHQType, int nMarketID, short period, String contractCodeList, int nFlowID, String extra)
    {
        return nativeService.HQQueryHistory(nHQType, nMarketID, period, contractCodeList,nFlowID,extra);
    }

    public int HQQueryQuotation(int nHQType, int nMarketID, String ContractCodeList)
    {
        return nativeService.HQQueryQuotation(nHQType, nMarketID, ContractCodeList);
    }

    public int HQQueryTick(int nHQType, int nMarketID, short nSegFlag, String ContractCodeList, String extra)
    {
        return nativeService.HQQueryTick(nHQType, nMarketID, nSegFlag,ContractCodeList,extra);
    }

    public int HQQueryTrend(int nHQType, int nMarketID, short nSegFlag, String ContractCodeList, String extra)
    {
        return nativeService.HQQueryTrend(nHQType, nMarketID, nSegFlag,ContractCodeList,extra);
    } 
    
    public int HQReConnect(int nHQType)
    {
        return nativeService.HQReConnect(nHQType);
    }

    /**
     * HQSubscribe and HQUnSubscribe take the same four arguments, so the same values can be passed
     * to undo a subscription.
     */
    public int HQSubscribe(int nHQType, int nDataType, int nMarketID, String ContractCodeList)
    {
        return nativeService.HQSubscribe(nHQType, nDataType, nMarketID,ContractCodeList);
    }

    public int HQUnSubscribe(int nHQType, int nDataType, int nMarketID, String ContractCodeList)
    {
        return nativeService.HQUnSubscribe(nHQType, nDataType, nMarketID,ContractCodeList);
    }

    /**
     * PbHQModule.start() calls this once, on the shared instance, before it starts its native
     * module.
     */
    public int Init()
    {
        return nativeService.Init();
    }

    /**
     * The returned int handle is what PbHQModule.getNativeServicePtr() passes on.
     */
    public int getNativeServicePtr(){
        return nativeService.getNativeHQServicePtr();
    }
}
