/*
 * Queries the bank for the bills held by one account, one page per call, and turns each returned
 * bill into a Detail. doBiz maps page 0 to 1 and builds the request with pack. It sends the
 * request through PostUtil and rejects raw replies containing ErrMsg. It then unwraps the reply
 * with MsgParser, converts it with parse and stamps each Detail with the request's isNewECDS
 * value. parse calls EndorseInfoImpl for every kept bill to attach side information. The
 * response's keep flag comes from isLastPage, which compares the already-incremented page tag with
 * the page count the bank reports.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgParser;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

/**
 * Paged held-bill query for this bank's note detail service, registered under biz code
 * cltbilinfoqry.
 */
public class NoteHoldDetailImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteHoldDetailImpl.class);


    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "cltbilinfoqry";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("持票信息查询", "NoteHoldDetailImpl_0", "ebg-note-banks-cmb-opa");
    }

    /**
     * Accepts every note detail request without inspecting it.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;

    }

    public boolean isNeedPage() {
        return true;
    }

    /**
     * Zero means no extra wait is requested between bank calls.
     */
    public long getBankInterval() {
        return 0;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        List<Detail> infos = new ArrayList<>(16);
        try {
            //组包
            String pageTag = request.getBody().getPageNum() + "";
            // Page numbers start at 1 here, so a requested page 0 is sent as page 1; page 3 stays
            // "3".
            if (request.getBody().getPageNum() == 0) {
                pageTag = "1";
            }
            String responseStr = "";
            String rqstStr = this.pack(request, pageTag);
            responseStr = PostUtil.sendMsg(rqstStr);
            // Checked on the raw text before unwrapping, so any reply containing ErrMsg fails with
            // the whole reply in the message.
            if (responseStr.contains("ErrMsg")) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "NoteDetailImpl_4", "ebg-note-banks-cmb-opa"), responseStr));
            }
            responseStr = MsgParser.getReceMsg(responseStr, this.logger);
            //解析
            infos.addAll(this.parse(request, responseStr));
            // The tag is advanced before the last-page check, e.g. requested page 2 becomes "3";
            // isLastPage subtracts one to compensate.
            pageTag = this.getNextPageTag(responseStr, pageTag);

            infos = this.setData(request, infos);
            EBBankDetailResponse response = new EBBankDetailResponse(infos);
            String keepFlag = "1";
            // Trace: tag "3" with pages 2 gives 3 - 1 = 2 >= 2, so this is the last page and
            // keepFlag stays "1". With pages 5 the check fails and keepFlag becomes "0".
            if (this.isLastPage(responseStr, pageTag)) {
                keepFlag = "1";
            } else {
                keepFlag = "0";
            }
            response.setKeepFlag(keepFlag);
            return response;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Overwrites the "0" that parse sets on each Detail with the request's value, and returns the
     * same list instance.
     */
    public List<Detail> setData(BankNoteDetailRequest request, List<Detail> details) {
        String isNewECDS = request.getBody().getIsNewECDS();
        for (Detail detail : details) {
            detail.setIsNewECDS(isNewECDS);
        }

        return details;
    }

    /**
     * Builds a body with two single-element arrays, qryHdr and cltBillInfoQueryInpDto, then wraps
     * it in a header and packs it into the final send string.
     */
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        JSONObject body = new JSONObject();
        JSONArray array1 = new JSONArray();
        JSONObject qryHdr = new JSONObject();
        qryHdr.put("flwTyp", "ND0010");
        qryHdr.put("oprAcc", acnt.getAccNo());
        // A configured client number takes priority. Otherwise the first 10 characters of the
        // account number are used, so the account number must be at least 10 characters long or
        // substring throws.
        String cltNbr = RequestContextUtils.getBankParameterValue("cltNbr");
        if (!StringUtils.isEmpty(cltNbr)) {
            qryHdr.put("cltNbr", cltNbr);
        } else {
            qryHdr.put("cltNbr", acnt.getAccNo().substring(0, 10));
        }

        array1.add(qryHdr);
        body.put("qryHdr", array1);
        JSONArray array2 = new JSONArray();
        JSONObject replyCltBilInfoInpDto = new JSONObject();
        replyCltBilInfoInpDto.put("cltEac", acnt.getAccNo());
        // The bill type filter is sent only when a draft type is given; otherwise all types are
        // queried.
        if (!StringUtils.isEmpty(request.getBody().getDraftType())) {
            replyCltBilInfoInpDto.put("bilTyp", request.getBody().getDraftType());
        }

        replyCltBilInfoInpDto.put("bilSrc", "CS02");
        String bustype = "";
        replyCltBilInfoInpDto.put("cltEac", acnt.getAccNo());
        replyCltBilInfoInpDto.put("qryTyp", "OWN");
        replyCltBilInfoInpDto.put("issEnd", "N");
        String subRange;
        // Only single-bill queries with subBizType "info" add a bill number and sub-range.
        // subRange "0" sends twelve zeros as both start and end. Any other non-empty value sends
        // the request's start and end numbers, and an empty value sends neither.
        if ("info".equals(request.getHeader().getSubBizType())) {
            replyCltBilInfoInpDto.put("bilNbr", request.getBody().getNoteNo());
            subRange = request.getBody().getSubRange();
            if ("0".equals(subRange)) {
                replyCltBilInfoInpDto.put("bilSbs", "000000000000");
                replyCltBilInfoInpDto.put("bilSbe", "000000000000");
            } else if (!StringUtils.isEmpty(subRange)) {
                replyCltBilInfoInpDto.put("bilSbs", request.getBody().getStartNo());
                replyCltBilInfoInpDto.put("bilSbe", request.getBody().getEndNo());
            }
        }

        // The page size is fixed at 200. pageNum is re-parsed so a tag like "01" is sent as "1"; a
        // non-numeric tag throws NumberFormatException.
        replyCltBilInfoInpDto.put("pageSize", "200");
        replyCltBilInfoInpDto.put("pageNum", Integer.parseInt(pageTag) + "");
        array2.add(replyCltBilInfoInpDto);
        body.put("cltBillInfoQueryInpDto", array2);
        // A new sequence is generated on every call, so each page request gets its own serial
        // number.
        JSONObject head = JsonUtil.getHead("cltbilinfoqry", Sequence.genSequence());
        JSONObject result = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(result, this.logger, "cltbilinfoqry");
    }

    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        BankAcnt acnt = bankNoteDetailRequest.getAcnt();
        List<Detail> result = new ArrayList<>(16);
        BankResponse response = MsgParser.getResponse(rspStr, this.logger);
        // Any response code other than SUC0000 aborts the whole page with the bank's message.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "NoteDetailImpl_4", "ebg-note-banks-cmb-opa"), response.getResponseMessage()));
        }


        JSONObject rootObj = JSONObject.parseObject(rspStr);
        JSONObject resp = rootObj.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray replyCltBilInfoOutDto = body.getJSONArray("cltBillInfoQueryOutDto");
        // A missing or empty result array yields an empty list rather than an error.
        if (replyCltBilInfoOutDto != null && replyCltBilInfoOutDto.size() != 0) {
            EndorseInfoImpl impl = new EndorseInfoImpl();

            for (int i = 0; i < replyCltBilInfoOutDto.size(); i++) {
                // Each element pairs the bill face data with client bill data; the latter is read
                // here only for innNbr.
                JSONObject obiect = replyCltBilInfoOutDto.getJSONObject(i).getJSONObject("billFrontInfoEdcDto");
                JSONObject other = replyCltBilInfoOutDto.getJSONObject(i).getJSONObject("cltBilInfoDto");
                Detail info = new Detail();
                String bilSts = obiect.getString("bilSts");
                info.setNoteStatus(bilSts);
                // Bills in status CS06 or CS05 are skipped: their Detail is built but never added
                // to the result.
                if (!"CS06".equals(bilSts)) {
                    if ("CS05".equals(bilSts)) {
                        continue;
                    }

                    String bilNbr = obiect.getString("bilNbr");
                    info.setNoteNo(bilNbr);
                    String divFlg = obiect.getString("divFlg");
                    // "Y" marks the bill as split into sub-ranges and maps to grdBag "1"; any
                    // other value maps to "0".
                    if (divFlg.equals("Y")) {
                        info.setGrdBag("1");
                    } else {
                        info.setGrdBag("0");
                    }

                    String bilSbs = obiect.getString("bilSbs");
                    info.setStartNo(bilSbs);
                    String bilSbe = obiect.getString("bilSbe");
                    info.setEndNo(bilSbe);
                    // Joins start and end sub-numbers, e.g. "000000000001" and "000000010000" give
                    // "000000000001-000000010000".
                    info.setSubRange(bilSbs + "-" + bilSbe);
                    // Currency is always set to "10", whatever the bank returns.
                    info.setCurrency("10");
                    String bilTyp = obiect.getString("bilTyp");
                    info.setDraftType(bilTyp);
                    String isuDat = obiect.getString("isuDat");
                    info.setIssueDate(isuDat);
                    String dueDat = obiect.getString("dueDat");
                    info.setDueDate(dueDat);
                    // toPlainString avoids exponent notation, e.g. an amount parsed as 1E+4 is
                    // stored as "10000".
                    BigDecimal subAmt = obiect.getBigDecimal("bilAmt");
                    info.setAmount(subAmt.toPlainString());
                    String trdSts = obiect.getString("trdSts");
                    info.setCirStatus(trdSts);
                    info.setIsNewECDS("0");

                    String bilTrf = obiect.getString("bilTrf");
                    info.setTransferFlag(bilTrf);
                    String bilRmk = obiect.getString("bilRmk");
                    info.setExplain(bilRmk);
                    String drwBdn = obiect.getString("drwBdn");
                    info.setDrawerBankName(drwBdn);
                    String drwAcc = obiect.getString("drwAcc");
                    info.setDrawerAccNo(drwAcc);
                    String drwAcn = obiect.getString("drwAcn");
                    info.setDrawerAccName(drwAcn);
                    String acpBrd = obiect.getString("acpBrd");
                    info.setAcceptorCnapsCode(acpBrd);
                    String acpBdn = obiect.getString("acpBdn");
                    info.setAcceptorBankName(acpBdn);
                    String acpAcc = obiect.getString("acpAcc");
                    info.setAcceptorAccNo(acpAcc);
                    String acpAcn = obiect.getString("acpAcn");
                    info.setAcceptorAccName(acpAcn);
                    String pyeBrd = obiect.getString("pyeBrd");
                    info.setPayeeCnapsCode(pyeBrd);
                    String pyeBdn = obiect.getString("pyeBdn");
                    info.setPayeeBankName(pyeBdn);
                    String pyeAcc = obiect.getString("pyeAcc");
                    info.setPayeeAccNo(pyeAcc);
                    String pyeAcn = obiect.getString("pyeAcn");
                    info.setPayeeAccName(pyeAcn);

                    // Set before the endorsement lookup, which receives this partly filled Detail.
                    info.setBusinessCode(bankNoteDetailRequest.getBody().getTranType());
                    // A failed endorsement lookup does not drop the bill: it is flagged with
                    // IsNoteSidesError "Y" and still added without side information.
                    try {
                        List<NoteSidesInfo> list = impl.getmessage(info, acnt);
                        info.setNoteSidesInfo(list);
                    } catch (Exception e) {
                        info.setIsNoteSidesError("Y");
                    }
                    String innNbr = other.getString("innNbr");
                    info.setBankRefKey(innNbr);
                    result.add(info);
                }
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Matches doBiz, which also treats the first page as "1".
     */
    public String getFirstPageTag() {
        return "1";
    }

    /**
     * Ignores the response; the next tag is always the current page plus one, e.g. "4" becomes
     * "5".
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        return "" + (Integer.parseInt(pageTag) + 1);
    }

    /**
     * Reads the total page count from the first element of srchPageZ1, so that array must be
     * present and non-empty. pageTag is expected to be the already-advanced tag from doBiz.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        JSONObject rootObj = JSONObject.parseObject(rspStr);
        JSONObject resp = rootObj.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray srchPageArray = body.getJSONArray("srchPageZ1");
        JSONObject first = (JSONObject) srchPageArray.get(0);
        String pages = first.getString("pages");
        int page = Integer.parseInt(pages);
        return Integer.parseInt(pageTag) - 1 >= page;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The base configuration is applied first; this header is then set so the packed message
        // is posted as form-urlencoded.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
