/*
 * Holds shared integer constants: two small codes, plus one order-type code for each kind,
 * numbered 0x01 to 0x0e and grouped by the section comments. TEMP_1 reuses 0x01, so a comparison
 * by value cannot tell it apart from WEI_XIU_DAN.
 */
package com.renvotia.util;

public class Constant {
	public static final int REQ_CODE_SELECT_BT_DEVICE = 0;
	public static final int RES_CODE_GET_BT_ADDRESS = 1;

	//======== 微修 ======
	public static final int WEI_XIU_DAN = 0x01;
	//======== 销售 =======
	public static final int XIAO_SHOU_DAN = 0x02;
	public static final int XIAO_SHOU_TUI_HUO_DAN = 0x03;
	
	public static final int BAO_XIAO_DAN = 0x04;
	//======== 财务 ========
	public static final int CAI_GOU_RU_KU_DAN = 0x05;
	public static final int CAI_GOU_TUI_HUO_DAN = 0x06;
	//======== 仓库管理 =====
	public static final int XIAO_SHOU_DING_HUO_DAN = 0x07;
	public static final int CANG_KU_DIAO_BO_DAN = 0x08;
	public static final int LING_LIAO_DAN = 0x09;
	public static final int LING_LIAO_TUI_HUO_DAN = 0x0a;
	//======== 车间 ========
	public static final int SHI_GONG_DAN = 0x0b;

	public static final int WEI_XIU_WEI_TUO_DAN = 0x0c;
	public static final int WEI_XIU_JIE_SUAN_DAN = 0x0d;
	
	public static final int CHU_MEN_ZHENG = 0x0e;
	/*===== 临时订单打印=============*/
	public static final int TEMP_1 = 0x01;
	
}
