/*
 * Builds one page of the b2e0104 back-side query: a header with the session token, then the
 * account, note number, the page's starting record number and the fixed page size from
 * NoteInfoPage.
 */
package kd.ebg.note.banks.boc.net.service.note.detail.endorseInfo;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;

import org.jdom2.Element;

/**
 * 票据背面（背书）信息查询 b2e0104 的请求，每页50条
 */
public class NoteInfoPacker {

    public String packNoteInfoRequest(String billNo, String pageTag, String accNo) {
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            // getToken is called inside try, so a failure in it still reaches the release in
            // finally. Unlike the codeless packers, there is no test-login bypass here.
            Element root = Packer.getHeader(la.getToken(), "b2e0104");
            Element trans = JDomUtils.addChild(root, "trans");
            Element rq = JDomUtils.addChild(JDomUtils.addChild(trans, "trn-b2e0104-rq"), "b2e0104-rq");
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", accNo);
            JDomUtils.addChild(rq, "draftno", billNo);
            JDomUtils.addChild(rq, "begnum", pageTag);
            JDomUtils.addChild(rq, "recnum", NoteInfoPage.PAGE_SIZE);
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }
}
