/*
 * Pairs a payment status string with its description; both are given to the constructor and remain
 * public fields.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

public class SsyPayResult {

    public String payStatus;
    public String payDesc;

    public SsyPayResult(String payStatus, String payDesc){
        this.payStatus = payStatus;
        this.payDesc = payDesc;
    }
}
