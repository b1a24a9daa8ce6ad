/*
 * A value type for a contract whose identity is the pair MarketID and ContractID; the name and
 * group fields ride along without affecting equality.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

/**
 * A contract key (market and code) with its name and group, as kept in watchlists and search results.
 */
public class PbCodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public short MarketID;
    public String ContractID;
    public String ContractName;
    public short GroupFlag;
    public short GroupOffset;

    /**
     * Both strings start as "", so they are not null after this constructor; the numeric fields
     * default to 0.
     */
    public PbCodeInfo() {
        ContractID = "";
        ContractName = "";
    }

    public PbCodeInfo(short marketID, String contractID) {
        this();
        MarketID = marketID;
        ContractID = contractID;
    }

    /**
     * This does not call this(), so a null contractID or contractName passed in stays null.
     */
    public PbCodeInfo(short marketID, String contractID, short groupOffset, String contractName, short groupFlag) {
        MarketID = marketID;
        ContractID = contractID;
        GroupOffset = groupOffset;
        ContractName = contractName;
        GroupFlag = groupFlag;
    }

    // Lists of contracts are searched with contains/indexOf/remove: one contract is one market and code.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PbCodeInfo)) {
            return false;
        }
        PbCodeInfo other = (PbCodeInfo) o;
        // Name and group are ignored: (1, "A") with name X equals (1, "A") with name Y. A null
        // ContractID matches only another null.
        return MarketID == other.MarketID && (ContractID == null ? other.ContractID == null : ContractID.equals(other.ContractID));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike in a HashMap or HashSet.
        return 31 * MarketID + (ContractID == null ? 0 : ContractID.hashCode());
    }
}
