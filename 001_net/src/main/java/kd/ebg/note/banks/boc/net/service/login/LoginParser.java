/*
 * Parses a sign-in response. It first runs the shared B2E error check, then reads the status under
 * trn-b2e0001-rs and returns the token from the head element.
 */
package kd.ebg.note.banks.boc.net.service.login;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Parser;

import org.jdom2.Element;

public class LoginParser {
    public String parseLogin(String rspStr) throws Exception {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0001-rs");
        Element status = trn.getChild("status");

        Element rspcod = status.getChild("rspcod");
        Element rspmsg = status.getChild("rspmsg");
        // Any code other than "B001" throws with the code and message; a missing trans, trn or
        // status element gives a NullPointerException instead.
        if (!"B001".equals(rspcod.getTextTrim())) {
            String err = String.format(ResManager.loadKDString("签到（登录）失败：[rspcod：%1$s，"
                    + " rspmsg：%2$s]。", "LoginParser_2", "ebg-note-banks-boc-net", new Object[0]), rspcod.getText(), rspmsg.getText());
            throw EBExceiptionUtil.serviceException(err);
        }
        Element head = root.getChild("head");
        return head.getChildTextTrim("token");
    }
}
