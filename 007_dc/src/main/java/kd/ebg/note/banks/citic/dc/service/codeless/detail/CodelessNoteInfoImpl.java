/*
 * Parses a CITIC face-information response for a single note into one Detail, together with its
 * endorsement chain. Fields are read from the root of the response, not from rows, and a status
 * other than AAAAAAA yields an empty list. Endorsement rows are taken from the list named
 * fixEbillBackInfoTransportList, filtered to five event types and recoded to other business codes.
 * No request message is built here: pack returns null, isPackerAuto returns true and the packer
 * struct id is DLFETZFM. parserUtil then recomputes the large-bag flag from the sub-range.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 票面信息查询
 */
public class CodelessNoteInfoImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessNoteInfoImpl.class);

    public CodelessNoteInfoImpl() {
    }


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLFETZFM";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票面信息查询", "CodelessNoteInfoImpl_0", "ebg-note-banks-citic-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // No message is built here; isPackerAuto returns true and getStructIdPacker names
        // DLFETZFM.
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        List<Detail> result = new ArrayList<>(1);
        String encoding = RequestContextUtils.getCharset();
        Element stream = JDomUtils.string2Root(responseStr, encoding);
        String status = stream.getChildTextTrim("status");
        // A failed status returns an empty list instead of throwing, so a caller that reads the
        // first element must handle getting no result.
        if (!status.equals("AAAAAAA")) {
            return result;
        }

        // A successful response always yields exactly one Detail.
        Detail detail = new Detail();

        //出票日期YYYYMMDD
        String issupprDt = stream.getChildTextTrim("issupprDt");
        if (StringUtils.isNotEmpty(issupprDt)) {
            // Dashes are stripped from the issue date, YYYY-MM-DD to YYYYMMDD, while the due date
            // is kept as sent.
            detail.setIssueDate(issupprDt.replaceAll("-", ""));
        }
        //到期日期
        String expDt = stream.getChildTextTrim("expDt");
        if (StringUtils.isNotEmpty(expDt)) {
            detail.setDueDate(expDt);
        }

        //票据状态
        String billStatNm = stream.getChildTextTrim("billStatNm");
        //是否流通
        String fixCrclFlagNm = stream.getChildTextTrim("fixCrclFlagNm");
        //包号
        String fixBillPkgid = stream.getChildTextTrim("fixBillPkgid");
        detail.setNoteNo(fixBillPkgid);
        //子票区间
        String fixSubBillRng = stream.getChildTextTrim("fixSubBillRng");
        detail.setSubRange(fixSubBillRng);
        //出票人  name
        String rmtrNm = stream.getChildTextTrim("rmtrNm");
        detail.setDrawerAccName(rmtrNm);
        //出票人  账号
        String rmtrAccnum = stream.getChildTextTrim("rmtrAccnum");
        // Party accounts come from rmtrAccnum, payeeAccNum and acptrAccnum, not from the
        // drwrAcc-style names used in the hold query's rows.
        detail.setDrawerAccNo(rmtrAccnum);

        //出票人开户行行名
        String rmtrDepbnkNm = stream.getChildTextTrim("rmtrDepbnkNm");
        detail.setDrawerBankName(rmtrDepbnkNm);
        //出票人开户行行号
        String rmtrDepbnkBrcode = stream.getChildTextTrim("rmtrDepbnkBrcode");
        detail.setDrawerCnapsCode(rmtrDepbnkBrcode);
        //收款人名称
        String payeeNm = stream.getChildTextTrim("payeeNm");
        detail.setPayeeAccName(payeeNm);
        //收款人账号
        String payeeAccNum = stream.getChildTextTrim("payeeAccNum");
        detail.setPayeeAccNo(payeeAccNum);
        //收款人开户行行名
        String payeeDepbnkNm = stream.getChildTextTrim("payeeDepbnkNm");
        detail.setPayeeBankName(payeeDepbnkNm);
        //收款人开户行  行号
        String payeeDepbnkBrcode = stream.getChildTextTrim("payeeDepbnkBrcode");
        detail.setPayeeCnapsCode(payeeDepbnkBrcode);

        //票据类型
        String billTp = stream.getChildTextTrim("billTp");
        detail.setDraftType(billTp);
        //票面金额
        String billfaceAmt = stream.getChildTextTrim("billfaceAmt");
        detail.setAmount(billfaceAmt);

        //承兑人名称
        String acptrNm = stream.getChildTextTrim("acptrNm");
        detail.setAcceptorAccName(acptrNm);
        //承兑人账号
        String acptrAccnum = stream.getChildTextTrim("acptrAccnum");
        detail.setAcceptorAccNo(acptrAccnum);
        //承兑人开户行行名
        String acptrDepbnkNm = stream.getChildTextTrim("acptrDepbnkNm");
        detail.setAcceptorBankName(acptrDepbnkNm);
        //承兑人开户行   行号
        String acptrDepbnkBrcode = stream.getChildTextTrim("acptrDepbnkBrcode");
        detail.setAcceptorCnapsCode(acptrDepbnkBrcode);

        //是否可转让标志
        String tfrFlagNm = stream.getChildTextTrim("tfrFlagNm");
        detail.setTransferFlag(tfrFlagNm);
        //是否大包
        String isPrmtSubpgeNm = stream.getChildTextTrim("isPrmtSubpgeNm");
        // Only the exact value Y marks a large bag with 1; anything else, including a missing
        // field, gives 0, and parserUtil may overwrite it from the sub-range.
        if ("Y".equals(isPrmtSubpgeNm)) {
            detail.setGrdBag("1");
        } else {
            detail.setGrdBag("0");
        }


        //解析背书信息
        List<Element> list = stream.getChildren("list");
        // Every list element is scanned, but only the first one named
        // fixEbillBackInfoTransportList is used; without one, NoteSidesInfo is never set on the
        // Detail.
        for (Element temp : list) {
            String name = temp.getAttributeValue("name");
            // Each list element must carry a name attribute.
            if (!name.equals("fixEbillBackInfoTransportList")) {
                continue;
            }
            List<NoteSidesInfo> infos = new ArrayList<>(16);
            List<Element> rows = temp.getChildren("row");
            // i counts kept rows only and gives the sequence stored in Resv1.
            int i = 0;
            for (Element row : rows) {
                NoteSidesInfo info = new NoteSidesInfo();
                //背书人账户名称
                String appactnm = row.getChildTextTrim("appactnm");
                info.setInitiatorName(appactnm);
                //背书人账号
                String appacct = row.getChildTextTrim("appacct");
                info.setInitiatorAcNo(appacct);

                //被背书人账户名称
                String rcvactnm = row.getChildTextTrim("rcvactnm");
                info.setOpponentName(rcvactnm);
                //被背书人账号
                String rcvacct = row.getChildTextTrim("rcvacct");
                info.setOpponentAcNo(rcvacct);
                //被背书人开户行行号
                String rcvcode = row.getChildTextTrim("rcvcode");
                info.setOpponentLORG(rcvcode);
                // 是否可转让标志
                String nonTransFlag = row.getChildTextTrim("nonTransFlag");
                info.setTransferFlag(nonTransFlag);
                //背书日期
                String signDate = row.getChildTextTrim("signDate");
                // Every row must carry signDate; its dashes are stripped the same way as the issue
                // date's.
                info.setSignDate(signDate.replaceAll("-", ""));
                //签章标志
                String fixSignFlag = row.getChildTextTrim("fixSignFlag");
                info.setReplyCode(fixSignFlag);
                // 背书金额
                String prsntpyAmt = row.getChildTextTrim("prsntpyAmt");
                info.setAmount(prsntpyAmt);

                //背书备注
                String backmem = row.getChildTextTrim("backmem");
                info.setRemark(backmem);
                //背书连续性顺序号从0开始
                info.setResv1(i + "");
                //背书人类型 背书详情类型：01-出票，02-背书，03-贴现（转卖），04-质押，05-保证，06-挂失，07-解挂，08-提示付款，09-持票人质押解除，10-保证解除，11-除权，12-现状，13-收票签收，
                // 14-保证抹销，15-质押解除，16-申请托管，17-取消托管，18-贴现（转贴），19-转质押，20-转保证，21-回购式贴现-质押，22-回购式贴现-保证，23-卖断式贴现-质押，24-卖断式贴现-保证，
                // 25 -标准ABS项下票据回购（非质押），26 -标准ABS项下票据转让，99-其他

                String type = row.getChildTextTrim("ebillInfoType");
                // Event types map to business codes as follows: 05 to 10, 03 to 18, 04 to 19, 09
                // to 20 and 18 to 03; any other type leaves the code unset.
                if ("05".equals(type)) {

                    info.setBusinessCode("10");
                } else if ("03".equals(type)) {

                    info.setBusinessCode("18");
                } else if ("04".equals(type)) {

                    info.setBusinessCode("19");
                } else if ("09".equals(type)) {

                    info.setBusinessCode("20");
                } else if ("18".equals(type)) {

                    info.setBusinessCode("03");
                }

                // Rows without a mapped code are dropped and don't advance i, so kept rows are
                // numbered 0, 1, 2 without gaps; for example, types 01, 03, 05 give two rows: 03
                // with Resv1 0 and code 18, and 05 with Resv1 1 and code 10.
                if (StringUtils.isNotEmpty(info.getBusinessCode())) {
                    i++;
                    infos.add(info);
                }

            }

            detail.setNoteSidesInfo(infos);
            // Stops after the first matching list, so any later list with the same name is
            // ignored.
            break;
        }

        result.add(detail);
        return result;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }


    public String getStructIdPacker() {
        return "DLFETZFM";
    }


    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        String encoding = RequestContextUtils.getCharset();
        Element stream = JDomUtils.string2Root(rspStr, encoding);
        Element list = stream.getChild("list");
        List row = list.getChildren("row");
        // Same offset arithmetic as the hold query: the tag grows by the number of rows in the
        // first list element, so tag 1 plus 20 rows gives 21.
        int i = Integer.parseInt(pageTag) + row.size();
        return i + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        String encoding = RequestContextUtils.getCharset();
        Element stream = JDomUtils.string2Root(rspStr, encoding);
        String totalNum = stream.getChildTextTrim("totalNum");
        // True only when totalNum is below the tag; a response without totalNum fails to parse as
        // a number.
        if (Integer.parseInt(totalNum) < Integer.parseInt(pageTag)) {
            return true;
        }
        return false;
    }

    @Override
    public List<Detail> parserUtil(BankNoteDetailRequest request, String responStr) {
        // For each Detail the base parserUtil returns, GrdBag is recomputed from the sub-range
        // alone and replaces any earlier value: a range such as 00000001-00000010 gives 1, while
        // an empty range or 0 gives 0.
        List<Detail> details = super.parserUtil(request, responStr);
        for (Detail info : details) {
            String subRange = info.getSubRange();
            if (StringUtils.isNotEmpty(subRange) && (!"0".equals(subRange))) {
                info.setGrdBag("1");
            } else {
                info.setGrdBag("0");
            }
        }
        return details;
    }


    @Override
    public boolean isCodelessSide() {
        return true;
    }


    @Override
    public boolean revertSide() {
        return true;
    }

}
