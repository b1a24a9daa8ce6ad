package cn.priderex.authsdk.http.bean;

/**
 * 银行卡识别信息
 */
public class BankCardOCRInfo {
    private String bankName;
    private String cardNo;
    private String cardType;

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
