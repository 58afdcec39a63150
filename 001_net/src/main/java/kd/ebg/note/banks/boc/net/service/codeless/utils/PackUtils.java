/*
 * Builds the b2e0697 query request XML for a receivable note operation. It takes a login access
 * and picks a token, maps the sub-business type to a transaction type code, and nests the account
 * and sequence number under the request header. The result is serialised with the request charset.
 * The login access is released in a finally block, so it is given back even when an unsupported
 * type throws.
 */
package kd.ebg.note.banks.boc.net.service.codeless.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;

import org.jdom2.Element;

public class PackUtils {


    public static String packQuery(String subBiz, String accNo, String bankRefKey) {
        // Taken before the try, so every exit path, including the unsupported-type exception,
        // reaches the release below.
        LoginAccess loginAccess = LoginAccessManager.searchLock();
        try {
            String token;
            // A bank login ID of "test" uses a fixed token and never reads one from the login
            // access.
            if ("test".equals(EBContext.getContext().getBankLoginID())){
                 token = "testToken";
            }else {
                token = loginAccess.getToken();//获取token
            }
            String type = "";
            // Five types are supported; any other type throws a service exception, and a null
            // subBiz fails with a NullPointerException from equals.
            if (subBiz.equals("note_endorse")) {//背书转让
                type = "010";
            } else if (subBiz.equals("note_discount")) {//票据贴现
                type = "011";
            } else if (subBiz.equals("present_payment")) {
                type = "020";
            } else if (subBiz.equals("note_cancle")) {
                type = "032";
            } else if (subBiz.equals("pledge_note")) {//票据质押
                type = "018";
            } else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应收票据未实现的类型，请检查业务类型是否输入正确。", "PackUtils_0", "ebg-note-banks-boc-net", new Object[0]));
            }

            // The header carries the token and the transaction code, and the body is nested as
            // trans, then trn-b2e0697-rq, then b2e0697-rq.
            Element root = Packer.getHeader(token, "b2e0697");
            /** trans */
            Element trans = JDomUtils.addChild(root, "trans");

            /** trn-b2e0697-rq */
            Element trn = JDomUtils.addChild(trans, "trn-b2e0697-rq");

            /** b2e0697-rq */
            Element rq = JDomUtils.addChild(trn, "b2e0697-rq");
            JDomUtils.addChild(rq, "actacn", accNo);//账号
            JDomUtils.addChild(rq, "msgseq", bankRefKey);//交易编号

            JDomUtils.addChild(rq, "transtype", type);//业务类型

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            loginAccess.unavailableRelease();
        }
    }
}
