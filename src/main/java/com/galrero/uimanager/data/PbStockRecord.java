/*
 * Serializable snapshot of one contract: its identity, pricing and volume settings, four start and
 * end slots, and optional quote, option and index sub-records. copyData fills an existing record
 * field by field, and getCodeInfo extracts the identity fields into a PbCodeInfo.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbStockRecord implements Serializable
{
	private static final long serialVersionUID = 1L;

	public PbHQRecord HQRecord;
	public PbOptionRecord OptionRecord;
	public PbIndexRecord IndexRecord;

	public short MarketID;
	public String ContractID;
	public String ContractName;
	public String MarketCode;
	public String GroupCode;
	public short GroupFlag;
	public short GroupOffset;
	public short PriceDecimal;
	public int PriceRate;
	public short VolUnit;
	public int Multiplier;
	public short[] Start;
	public short[] End;
	public byte TradeFields;
	public String ExchContractID;
	public long tickcount;
	public float fShuiLv;

	/**
	 * Strings start empty and Start and End get four slots each, which copyData relies on; the
	 * sub-records stay null until copyData supplies them.
	 */
	public PbStockRecord()
	{
		HQRecord = null;
		OptionRecord = null;
		IndexRecord = null;

		ContractID = new String();
		ContractName = new String();
		ExchContractID = new String();

		GroupCode = new String();

		MarketCode = new String();
		Start = new short[4];
		End = new short[4];

		fShuiLv = 0f;
	}

	/**
	 * A null string or sub-record in the source leaves this record's current value in place
	 * instead of clearing it. Existing sub-records are reused and filled through their own
	 * copyData, and the Start and End arrays on both sides need at least four entries.
	 */
	public void copyData(PbStockRecord source)
	{
		MarketID = source.MarketID;
		if (source.ContractID != null)
			ContractID = new String(source.ContractID);
		if (source.ContractName != null)
			ContractName = new String(source.ContractName);
		if (source.MarketCode != null)
			MarketCode = new String(source.MarketCode);
		GroupOffset = source.GroupOffset;
		PriceDecimal = source.PriceDecimal;
		PriceRate = source.PriceRate;
		VolUnit = source.VolUnit;
		Multiplier = source.Multiplier;
		if (source.ExchContractID != null)
			ExchContractID = new String(source.ExchContractID);
		if (source.GroupCode != null)
			GroupCode = new String(source.GroupCode);
		tickcount = source.tickcount;
		TradeFields = source.TradeFields;
		GroupFlag = source.GroupFlag;

		for (int i = 0; i < 4; i++)
		{
			Start[i] = source.Start[i];
			End[i] = source.End[i];
		}

		fShuiLv = source.fShuiLv;

		if (source.HQRecord != null)
		{
			if (HQRecord == null)
			{
				HQRecord = new PbHQRecord();
			}
			HQRecord.copyData(source.HQRecord);
		}

		if (source.OptionRecord != null)
		{
			if (OptionRecord == null)
			{
				OptionRecord = new PbOptionRecord();
			}
			OptionRecord.copyData(source.OptionRecord);
		}

		if (source.IndexRecord != null)
		{
			if (IndexRecord == null)
			{
				IndexRecord = new PbIndexRecord();
			}
			IndexRecord.copyData(source.IndexRecord);
		}
	}

	/**
	 * Returns false when the source or its quote record is null; otherwise the comparison is done
	 * by the source's quote record, with this record's quote record passed in even if it is null.
	 */
	public boolean isHQEqual(PbStockRecord source)
	{
		boolean bret = false;

		if ((source != null) && (source.HQRecord != null))
			bret = source.HQRecord.isEqual(HQRecord);

		return bret;
	}

	/**
	 * Builds a new PbCodeInfo on each call, copying the identity and group fields by reference.
	 */
	public PbCodeInfo getCodeInfo()
	{
		PbCodeInfo info = new PbCodeInfo();
		info.ContractID = ContractID;
		info.ContractName = ContractName;
		info.MarketID = MarketID;
		info.GroupFlag = GroupFlag;
		info.GroupOffset = GroupOffset;
		return info;
	}
}
