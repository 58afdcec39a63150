/*
 * Turns a bank's XML reply into a BankResponse holding a status code and message, and throws a
 * service exception when that code is not the expected success value. The raw reply goes through
 * parseString2Root first. Its root then goes to parseResponse for transaction status or to
 * noteParseString2Root for sign-on status, and checkRspCode checks the result.
 */
package kd.ebg.note.banks.cib.dc.services.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CIB_DC_Parser implements CIB_DC_Constants{

    public static Element parseString2Root(String rspStr){
        // Replies are always decoded as GBK, whatever charset was used for packing.
        Element root = JDomUtils.string2Root(rspStr,"GBK");
        return root;
    }


    public static BankResponse parseResponse(Element root) {
        BankResponse rsp = new BankResponse();
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element eb = eb1.getChild("XPMTTRNRS");
        Element pub = eb.getChild("STATUS");
        String recode = pub.getChildTextTrim("CODE");
        String reMessage = pub.getChildTextTrim("MESSAGE");
        String errorMessage = pub.getChildText("MESSAGE");
        rsp.setResponseCode(recode);
        // When the trimmed message is empty, the untrimmed text is used instead. If MESSAGE is
        // absent, both values are null.
        if (StringUtils.isEmpty(reMessage)) {
            rsp.setResponseMessage(errorMessage);
        } else {
            rsp.setResponseMessage(reMessage);
        }
        return rsp;

    }

    public static void checkRspCode(BankResponse rsp, String successCode){
        // Because equals is called on successCode, a null response code fails the check.
        if (!successCode.equals(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("失败 ，银行返回 ：%1$s %2$s。","CIB_DC_Parser_1",
            "ebg-note-banks-cib-dc"), rsp.getResponseCode(), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
    }

    public static BankResponse noteParseString2Root(Element root) {
        Element status = root.getChild("SIGNONMSGSRSV1").getChild("SONRS").getChild("STATUS");
        String code = JDomUtils.getChildText(status,"CODE");
        BankResponse bankResponse = new BankResponse();
        bankResponse.setResponseCode(code);
        // A code of "0" gets an empty message instead of the bank's MESSAGE text.
        bankResponse.setResponseMessage("0".equals(code)?"":JDomUtils.getChildText(status,"MESSAGE"));
        return bankResponse;
    }
}
