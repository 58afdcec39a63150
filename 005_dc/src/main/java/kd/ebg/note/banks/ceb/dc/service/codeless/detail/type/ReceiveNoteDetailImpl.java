/*
 * Queries the bank for notes waiting to be signed for on receipt, one page at a time, and turns
 * each reply into Detail records. The paging tag starts at "1" and grows by 20 for each page.
 * isLastPage compares that tag with the SUMNUM total the bank returns. parserUtil checks the reply
 * for a rights error and for an empty total before handing it to the inherited parser, then stamps
 * fixed statuses on the results. CEBHelper sets up the bank connection for this business code
 * before the parent configures the factory.
 */
package kd.ebg.note.banks.ceb.dc.service.codeless.detail.type;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ceb.dc.service.CEBHelper;
import kd.ebg.note.business.noteDetail.atomic.codeless.CodeLessAbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class ReceiveNoteDetailImpl extends CodeLessAbstractNoteDetailImpl {
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "b2e016030";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票待签收查询", "ReceiveNoteDetailImpl_0", "ebg-note-banks-ceb-dc", new Object[0]);
    }

    /**
     * Treats the tag as a record offset, so "1" becomes "21" and then "41"; a tag that is not
     * numeric throws NumberFormatException.
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {

        int i = Integer.parseInt(pageTag);
        i += 20;

        return i + "";


    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Namespace ns = root.getNamespace();
        Element transContent = root.getChild("TransContent", ns);

        String sumnum = transContent.getChildTextTrim("SUMNUM", ns);

        int sum = Integer.parseInt(sumnum);
        int i = Integer.parseInt(pageTag);

        // Paging stops only once the tag passes SUMNUM: with SUMNUM 45, tags 1, 21 and 41 are not
        // last and 61 is; a missing TransContent or SUMNUM fails here instead of ending paging.
        if (i <= sum) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        CEBHelper.configFactory(factory, this.getBizCode());
        super.configFactory(factory);
    }

    @Override
    public String getDateStr() {
        return "yyyy-MM-dd";
    }

    @Override
    public List<Detail> parserUtil(BankNoteDetailRequest request, String responStr) {

        Element root = JDomUtils.string2Root(responStr, RequestContextUtils.getCharset());
        // ReturnCode is read without the namespace, unlike the TransContent and SUMNUM lookups
        // below, and only this one code is turned into an exception.
        String ReturnCode = root.getChildTextTrim("ReturnCode");
        if (StringUtils.isNotEmpty(ReturnCode)) {
            if ("role.user_has_not_enough_rights".equals(ReturnCode)) {
                String error = root.getChildTextTrim("error");
                throw EBExceiptionUtil.serviceException(error);
            }
        }
        Namespace ns = root.getNamespace();
        Element transContent = root.getChild("TransContent", ns);
        String sumnum = transContent.getChildTextTrim("SUMNUM", ns);
        // A zero total returns an empty list without running the inherited parser.
        if ("0".equals(sumnum)) {
            List<Detail> result = new ArrayList<Detail>(0);
            return result;
        }

        List<Detail> details = super.parserUtil(request, responStr);
        // Every parsed detail gets the same note and circulation status codes, which replace
        // whatever the parser set.
        for (Detail info : details) {
            info.setNoteStatus("CS02");
            info.setCirStatus("TF0302");
        }
        return details;
    }
}
