/*
 * Declares integer key codes as public static fields, grouped under section comments by the kind
 * of request or reply they belong to. There are no methods and no state beyond these fields, so
 * callers read a field wherever a numeric key is needed. Values rise strictly from top to bottom,
 * which keeps every code distinct; the gaps between groups are unused numbers. Because the fields
 * are not final they are not compile-time constants, so they cannot serve as switch case labels
 * and must be compared with == checks instead.
 */
package com.galrero.tradeModule.Data;

/**
 * 交易各个模块的服务器返回json串dic中key的定义
 */
public class PbTradeJsonDef {
	// common key define
	public static int	JSON_CODE = 0x0001 ;
	public static int	JSON_MSG = 0x0002 ;
	public static int	JSON_FUNC = 0x0003 ;
	public static int	JSON_SESSION = 0x0004 ;
	public static int	JSON_REQUESTNO = 0x0005 ;
	public static int	JSON_RETURNNUM = 0x0006 ;
	public static int	JSON_TOTALNUM = 0x0007 ;
	public static int	JSON_JLXH = 0x0008 ;
	public static int	JSON_QQQSJL = 0x0009 ;
	public static int	JSON_QQFHJLS = 0x000a ;
	public static int	JSON_QQFHZD = 0x000b ;
	/**
	 * 0x000c is the last common code, so a new shared key can take 0x000d without disturbing any
	 * later group.
	 */
	public static int	JSON_TXMY = 0x000c ;
	
	// login & logout define
	public static int	JSON_KHH = 0x0032 ;
	public static int	JSON_ZJZH = 0x0033 ;
	public static int	JSON_GDH = 0x0034 ;
	public static int	JSON_ZHLB = 0x0035 ;
	public static int	JSON_SCDM = 0x0036 ;
	public static int	JSON_SCMC = 0x0037 ;
	public static int	JSON_HBDM = 0x0038 ;
	public static int	JSON_HBDMMC = 0x0039 ;
	public static int	JSON_JYMM = 0x003a ;
	public static int	JSON_ZJMM = 0x003b ;
	public static int	JSON_YHMM = 0x003c ;
	public static int	JSON_QSDM = 0x003d ;
	public static int	JSON_YYBDM = 0x003e ;
	public static int	JSON_HYDM = 0x003f ;
	public static int	JSON_HYDMMC = 0x0040 ;
	public static int	JSON_WTBH = 0x0041 ;
	public static int	JSON_CJBH = 0x0042 ;
	public static int	JSON_DLLB = 0x0043 ;
	public static int	JSON_DTMMLB = 0x0044 ;
	public static int	JSON_DTMM = 0x0045 ;
	public static int	JSON_YPBH = 0x0046 ;
	public static int	JSON_LOCAL_IP = 0x0047 ;
	public static int	JSON_LOCAL_MAC = 0x0048 ;
	public static int	JSON_VERSION = 0x0049 ;
	public static int	JSON_KHMC = 0x004a ;
	public static int	JSON_TRADE_DATE = 0x004b ;
	public static int	JSON_LAST_TRADE_DATE = 0x004c ;
	public static int	JSON_LAST_LOGIN_MAC = 0x004d ;
	public static int	JSON_LAST_LOGIN_DATE = 0x004e ;
	public static int	JSON_LAST_LOGIN_TIME = 0x004f ;
	public static int	JSON_LAST_LOGIN_TYPE = 0x0050 ;
	public static int	JSON_LOGIN_INFO = 0x0051 ;
	public static int	JSON_QZZHQR = 0x0052 ;//强制账号确认，0-提示， 1-强制确认

	/**
	 * Written in decimal, 83 equals 0x53, so this picks up directly after 0x0052 above; the change
	 * of base hides that continuity, so convert to one base before choosing a new value.
	 */
	public static int JSON_SERVER_VERSION = 83;
	public static int JSON_XTZT = 84;
	public static int JSON_XTZTMC = 85;

	public static int JSON_LOGIN_FLAG = 86;
	public static int JSON_XGMMTS = 87;

	/**
	 * 88 is 0x58, and with 89 (0x59) on the lines below, the decimal run ends just before 0x005a.
	 */
	public static int JSON_ZC_ZJZH = 88;//注册时用到的资金账号

	public static int JSON_RISK_VERSION = 89;

	/**
	 * 0x005a is 90, the first hex value after the decimal block that ends at 89.
	 */
	public static int JSON_YLXX = 0x005a ;

	//查询资金返回
	public static int JSON_ZJYE = 0x005b ;
	public static int JSON_QCYE = 0x005c ;
	public static int JSON_KYZJ = 0x005d ;
	public static int JSON_DJZJ = 0x005e ;
	public static int JSON_KQZJ = 0x005f ;
	public static int JSON_ZSZ = 0x0060;
	public static int JSON_ZZC = 0x0061 ;
	public static int JSON_ZJZCZZ = 0x0062 ;
	/**
	 * The value 0x0064 (100) is skipped between this key at 0x0063 and the next at 0x0065, so it
	 * is free for a new key.
	 */
	public static int JSON_QCQY = 0x0063 ;
	public static int JSON_CCFDYK = 0x0065 ;
	public static int JSON_PCFDYK = 0x0066 ;
	public static int JSON_CCDSYK = 0x0067 ;
	public static int JSON_PCDSYK = 0x0068 ;
	public static int JSON_CCSXF = 0x0069 ;
	public static int JSON_ZYJE = 0x006a ;
	public static int JSON_JYSFXD = 0x006b ;//交易所风险度
	public static int JSON_FXLB = 0x006c ;// 风险警告级别
	public static int JSON_FXLBMC = 0x006d ;//风险警告名称
	public static int JSON_XJZC = 0x006e ;//现金资产
	public static int JSON_KYBZJ = 0x006f ;//可用保证金

	//查历史成交返回
	public static int JSON_MMLB = 0x0070 ;//买卖类别
	public static int JSON_CJSL = 0x0071 ;
	public static int JSON_CJJG = 0x0072 ;
	public static int JSON_QSMC = 0x0073 ;
	public static int JSON_CJSJ = 0x0074 ;
	public static int JSON_KPBZ = 0x0075 ;
	public static int JSON_KPBZMC = 0x0076 ;
	public static int JSON_TBBZ = 0x0077 ;
	
	//查历史委托返回
	public static int JSON_WTXTH = 0x0078 ;
	public static int JSON_BDDM = 0x0079 ;
	public static int JSON_BDMC = 0x007a ;
	public static int JSON_QQHYZH = 0x007b ;
	public static int JSON_QQHYBZ = 0x007c ;
	public static int JSON_BDBZ = 0x007d ;
	public static int JSON_BDBZMC = 0x007e ;
	public static int JSON_SJWTLB = 0x007f ;
	public static int JSON_SJWTLBMC = 0x0080 ;
	public static int JSON_WTJG = 0x0081 ;
	public static int JSON_WTSL = 0x0082 ;
	public static int JSON_HYLB = 0x0083 ;
	public static int JSON_HYDMQC = 0x0084 ;
	
	/**
	 * These two keys sit between the group ending at 0x0084 and the one starting at 0x0087,
	 * keeping the sequence unbroken.
	 */
	public static int JSON_CJJE = 0x0085 ;
	public static int JSON_MMLBSM = 0x0086 ;
	
	//查当前委托
	public static int JSON_DQSL = 0x0087 ;
	public static int JSON_MRJJ = 0x0088 ;
	
	//查询可用数量和费用
	public static int JSON_KYSL = 0x0089 ;
	
	//行情
	public static int JSON_ZXJ = 0x008A ;
	public static int JSON_CBJ = 0x008B ;
	public static int JSON_BBJ = 0x008C ;
	
	//当前更新持仓
	public static int JSON_FDYK = 0x008D ;
	public static int JSON_ZQSZ = 0x008E ;
	public static int JSON_LJYK = 0x008F ;
	public static int JSON_CCCB = 0x0090 ;
	public static int JSON_DJSL = 0x0091 ;
	public static int JSON_WJSSL = 0x0092 ;
	public static int JSON_KCRQ = 0x0093 ;
	
	/**
	 * This group of eight runs 0x0094 to 0x009b (148 to 155) and meets the next group at 0x009c
	 * with no gap.
	 */
	public static int JSON_MRJE = 0x0094 ;
	public static int JSON_MCJE = 0x0095 ;
	public static int JSON_LXBJ = 0x0096 ;
	public static int JSON_FLTSL = 0x0097 ;
	public static int JSON_BZJ = 0x0098 ;
	public static int JSON_JKCCCL = 0x0099 ;
	public static int JSON_JPCCCL = 0x009a ;
	public static int JSON_JPCWTL = 0x009b ;
	
	//查委托撤单，撤单成功回报
	public static int JSON_WTZT = 0x009c ;
	public static int JSON_WTZTMC = 0x009d ;
	public static int JSON_CDSL = 0x009e ;
	public static int JSON_WTSJ = 0x009f ;
	public static int JSON_WTRQ = 0x00a0 ;
	public static int JSON_XWH = 0x00a1 ;
	
	public static int JSON_XDXW = 0x00a2 ;
	public static int JSON_BZXX = 0x00a3 ;
	public static int JSON_XDYY = 0x00a4 ;//修改原因
	public static int JSON_CJSX = 0x00a5 ;
	
	public static int JSON_NEWMM = 0x00a6 ; //新密码  string
	public static int JSON_PWDTYPE = 0x00a7 ; //修改密码的类型
	
	public static int JSON_ZZHBZ = 0x00a8 ;
	public static int JSON_ZHSX = 0x00a9 ;
	/**
	 * 0x00aa (170) is skipped between the key at 0x00a9 above and this one at 0x00ab.
	 */
	public static int JSON_QSRQ = 0x00ab ;
	public static int JSON_ZZRQ = 0x00ac ;
	public static int JSON_CJRQ = 0x00ad ;
	
	//成交回报
	public static int JSON_JGBZ = 0x00ae ;//机构标志
	public static int JSON_JGXH = 0x00af ;//机构序号
	public static int JSON_CJHSL = 0x00b0 ;
	public static int JSON_QSJE = 0x00b1 ;//清算金额
	public static int JSON_CJHZJYE = 0x00b2 ;//成交后资金余额
	public static int JSON_YJ = 0x00b3 ;
	public static int JSON_YHS = 0x00b4 ;
	public static int JSON_GHF = 0x00b5 ;
	public static int JSON_SXF = 0x00b6 ;
	public static int JSON_ZGF = 0x00b7 ;
	public static int JSON_QSF = 0x00b8 ;
	public static int JSON_QTFY = 0x00b9 ;
	
	//查询结算单
	public static int JSON_JSSLB = 0x00ba ;
	public static int JSON_JSSBB = 0x00bb ;
	public static int JSON_JSSNR = 0x00bc ;
	public static int JSON_XXNRGS = 0x00bd ;
	public static int JSON_XXNR = 0x00be ;
	
	//银期请求资金 返回
	public static int JSON_ZRYE = 0x00bf ;
	public static int JSON_ZJKYJE = 0x00c0 ;
	public static int JSON_ZJDJJE = 0x00c1 ;
	public static int JSON_ZJJDJE = 0x00c2 ;
	public static int JSON_JYDJJE = 0x00c3 ;// 交易冻结金额
	public static int JSON_JYJDJE = 0x00c4 ;// 交易解冻金额
	public static int JSON_JYZTJE = 0x00c5 ;
	public static int JSON_ZCJE = 0x00c6 ;
	public static int JSON_ZJZT = 0x00c7 ;// 资金状态
	
	public static int JSON_LSXH = 0x00c8 ;// 流水序号
	public static int JSON_JSRQ = 0x00c9 ;//结束日期
	public static int JSON_FSRQ = 0x00ca ;
	public static int JSON_FSSJ = 0x00cb ;
	
	//银期
	public static int JSON_CGZH = 0x00cd ; //存管账号
	public static int JSON_YZYWBZ = 0x00ce ;
	public static int JSON_YZYWSM = 0x00cf ;
	public static int JSON_YWDM = 0x00d0 ;
	public static int JSON_YWJE = 0x00d1 ;
	public static int JSON_YZYWZT = 0x00d2 ;//银证业务状态
	public static int JSON_YZYWZTSM = 0x00d3 ;
	public static int JSON_SCCL = 0x00d4 ;
	public static int JSON_INITFLAG = 0x00d5 ;
	public static int JSON_YHZH = 0x00d6 ;
	public static int JSON_YHBM = 0x00d7 ;
	public static int JSON_YHMC = 0x00d8 ;
	public static int JSON_YECXMMBZ = 0x00d9 ;
	public static int JSON_ZJMMBZ = 0x00da ;
	public static int JSON_YHMMBZ = 0x00db ;
	public static int JSON_ZZJE = 0x00dc ;
	public static int JSON_YZLSH = 0x00dd ;
	public static int JSON_FHXX = 0x00de ;
	public static int JSON_TSLB = 0x00df;
	public static int JSON_YHYE = 0x00e0 ;
	public static int JSON_NEWYHMM = 0x00e1;  //新银行密码
	public static int JSON_JGSM = 0x00e2 ;
	public static int JSON_SQRQ = 0x00e3 ;
	public static int JSON_SQSJ = 0x00e4 ;
	public static int JSON_JSDCXLB = 0x00e5 ;
	public static int JSON_XQSL = 0x00e6;
	
	public static int JSON_XYBH = 0x00e7 ;
	public static int JSON_TZXH = 0x00e8 ;
	public static int JSON_FXBSLB = 0x00e9;//风险表示类别
	public static int JSON_FXBSMC = 0x00ea ;//风险表示名称
	public static int JSON_TZCJRQ = 0x00eb ;
	public static int JSON_TZCJSJ = 0x00ec ;
	public static int JSON_TZQDLB = 0x00ed;//通知渠道类别
	public static int JSON_TZQDMC = 0x00ee ;//通知渠道名称
	public static int JSON_TZFSRQ = 0x00ef ;
	public static int JSON_TZFSSJ = 0x00f0;
	public static int JSON_FKBZ = 0x00f1;//反馈标志
	public static int JSON_FKBZMC = 0x00f2 ;//反馈标志名称
	public static int JSON_TZNR = 0x00f3 ;
	public static int JSON_MSSL = 0x00f4 ;
	public static int JSON_ZXBDJW = 0x00f5 ;
	public static int JSON_WTSX = 0x00f6 ;
	public static int JSON_ZCSX = 0x00f7;
	public static int JSON_JYRQ = 0x00f8 ;//交易日期
	public static int JSON_DLZH = 0x00f9 ;
	public static int JSON_KMSL = 0x00fa ;//可买数量
	
	//实时信息
	public static int JSON_XXLB = 0x00fb ;//消息类别
	public static int JSON_SDFX = 0x00fc ;
	
	//修改密码返回
	public static int JSON_OLDMM = 0x00fd ;
	
	public static int JSON_CP = 0x00fe ;
	public static int JSON_PT = 0x00ff ;
	public static int JSON_JJSMC = 0x0100 ;
	
	//登录扩展返回的几个字段
	public static int JSON_LAST_LOGIN_IP = 0x0101 ;
	public static int JSON_LAST_LGOIN_TIMES = 0x0102 ;
	
	public static int JSON_KHJB = 0x0103 ;//客户级别
	
	/**
	 * 0x0104 (260) is left unused between 0x0103 above and this key at 0x0105.
	 */
	public static int JSON_FJYSQLB = 0x0105 ;
	public static int JSON_KXQSL = 0x0106 ;
	public static int JSON_SBSJ = 0x0107 ;
	public static int JSON_FJYSQLBMC = 0x0108 ;
	
	public static int JSON_JYLB = 0x0109 ; //交易类别
	public static int JSON_ZQGFYE = 0x010a ;//证券股份余额
	public static int JSON_KSDSL = 0x010b ;//可锁定数量
	public static int JSON_KJSSL = 0x010c ;//可解锁数量
	
	public static int JSON_XQJG = 0x010d;
	public static int JSON_MMLBMC = 0x010e ;
	
	public static int JSON_BDJFSL = 0x010f ;
	public static int JSON_JSJE = 0x0110 ;
	
	public static int JSON_XQLB = 0x0111 ;
	
	public static int JSON_XQCLZ = 0x0112 ;
	
	public static int JSON_XQKZKG = 0x0113 ;
	
	public static int JSON_QQXQR = 0x0114 ;
	
	public static int JSON_HQZH = 0x0115 ;//行情账号
	public static int JSON_HQMM = 0x0116 ;//行情密码
	 	
	
	public static int JSON_TZZMC = 0x0117 ;//投资者名称
	
	public static int JSON_DWBZJ = 0x0118 ;
	
	public static int JSON_SJHM = 0x0119 ;
	
	//文件服务器addfile
	public static int JSON_WJBZ = 0x011a ;
	public static int JSON_MD5 = 0x011b ;
	public static int JSON_WJNR = 0x011c;
	
	public static int JSON_QLJ = 0x011d ;
	
	public static int JSON_BDKYGF = 0x011e;//标的可用股份
	public static int JSON_BDKYYE = 0x011f; //标的可用余额
	
	public static int JSON_XQCLYXJB = 0x0120 ;
	
	public static int JSON_BDLB = 0x0121;//标的类别
	
	/**
	 * Values jump from 0x0121 (289) to 0x012c (300), leaving 0x0122 through 0x012b free.
	 */
	public static int JSON_YXJBSM = 0x012c ;
	
	public static int JSON_BDGFKY = 0x012d ;
	public static int JSON_BDGFYE = 0x012e ;
	//查询协议详细代码

	public static int JSON_XYLX = 0x012f ; //协议类型
	public static int JSON_XYBB = 0x0130 ; //协议版本
	public static int JSON_DZXYLB = 0x0131; //电子协议类别
	public static int JSON_XYZTMC = 0x0132 ;//协议状态名称
	public static int JSON_QDMC = 0x0133 ; //渠道名称
	public static int JSON_CZZD = 0x0134 ;	//操作站点
	
	public static int JSON_ZJLXMC = 0x0135;//证件类型名称
	public static int JSON_ZJHM = 0x0136 ; //证件号码
	public static int JSON_QSJGDM = 0x0137 ;//签署机构代码
	public static int JSON_QSLX = 0x0138 ; //签署类型
	public static int JSON_QSSJ = 0x0139 ; //签署时间
	public static int JSON_SXRQ = 0x013a ; // 生效日期
	public static int JSON_YXRQ = 0x013b ; //有效日期
	public static int JSON_ZXRQ = 0x013c ;
	public static int JSON_ZXSJ = 0x013d ;
	public static int JSON_XYZT = 0x013e ;// 协议状态
	public static int JSON_BZJQK = 0x013f ;//保证金缺口
	public static int JSON_MRED = 0x0140 ;//每日额度
	public static int JSON_DQBZJL = 0x0141 ;//当前保证金率
	public static int JSON_DQBZJJE = 0x0142 ;//当前保证金金额
	public static int JSON_KCSXF1 = 0x0143 ;//开仓手续费1
	public static int JSON_KCSXF2 = 0x0144 ;//开仓手续费2
	
	public static int JSON_PCSXF3 = 0x0145 ;//平仓手续费3
	public static int JSON_PCSXF4 = 0x0146 ;//平仓手续费4
	
	public static int JSON_XQSXF5 = 0x0147 ;//行权手续费5
	public static int JSON_XQSXF6 = 0x0148 ;//行权手续费6
	public static int JSON_KZXCSL = 0x0149 ;
	
	public static int JSON_KDXCSL = 0x014a ;
	public static int JSON_BDDMLB = 0x014b ;//标的代码类别
	
	public static int JSON_QSSL = 0x014c ;
	public static int JSON_JSSL = 0x014d ;
	public static int JSON_QKSL = 0x014e ;
	public static int JSON_CZSL = 0x014f ;
	public static int JSON_FHSL = 0x0150 ;
	
	public static int JSON_QKZJ = 0x0151 ;
	public static int JSON_FHJE = 0x0152 ;
	public static int JSON_TZJE = 0x0153 ;
	public static int JSON_FZLX = 0x0154 ;
	public static int JSON_FZMC = 0x0155 ;
	
	public static int JSON_IMEI = 0x0156 ;
	/**
	 * 0x0157 and 0x0158 (343 and 344) are skipped; this key follows 0x0156 (342) directly at
	 * 0x0159 (345).
	 */
	public static int JSON_FXD = 0x0159 ;//风险度
	

	public static int JSON_ZYBZJ = 0x015a ;//质押保证金
	/**
	 * 0x0165 is 357, leaving 0x015b through 0x0164 unused after 0x015a (346).
	 */
	public static int JSON_DXYZM = 0x0165 ;//短信验证码
	
	/**
	 * 0x01ba is 442 and 0x01BB is 443, far above the dense range that ends at 0x0165 (357).
	 */
	public static int JSON_CRJ = 0x01ba ;
	public static int JSON_DJSXF = 0x01BB ;

	/**
	 * The group prefixed BD starts at 0x03e9 (1001) and runs to 0x03EE (1006); no key lies between
	 * 0x01BB (443) and this one.
	 */
	public static int JSON_BD_HYDM = 0x03e9 ;//字段:合约代码
	public static int JSON_BD_FDYK = 0x03ea ;//字段:浮动盈亏
	public static int JSON_BD_CCSZ = 0x03eb ;//字段:持仓市值
	public static int JSON_BD_HYSZ = 0x03ec ;
	public static int JSON_BD_JYSFXD = 0x03ed ;//字段:交易所风险度
	
	/**
	 * At 0x03EE (1006) this is the largest value and the end of the strictly rising order, so a
	 * key added after it must be larger to keep every code distinct.
	 */
	public static int JSON_BD_SRFXD = 0x03EE ;
	
	
}
