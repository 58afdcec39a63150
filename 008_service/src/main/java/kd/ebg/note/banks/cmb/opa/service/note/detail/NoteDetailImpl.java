/*
 * Collects all bills waiting for sign-in by calling the inherited doBiz once per page and merging
 * the details of each page into one response. The page number is set in the request body before
 * each call, and paging stops when a page reports keepFlag "1". This class only replaces the
 * request content, and parsing of each bill comes from NoteHoldDetailImpl.
 */
package kd.ebg.note.banks.cmb.opa.service.note.detail;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

/**
 * 待签收票据查询: 同一客户票据信息接口, 查询类型 SGN(发给本账号、待本账号签收的票据, 按交易类型所指的业务),
 * 逐页取到最后一页; 每张票的解析(含背书信息)同持票查询
 */
public class NoteDetailImpl extends NoteHoldDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待签收票据查询", "NoteDetailImpl_0", "ebg-note-banks-cmb-opa");
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        List<Detail> details = new ArrayList<>(16);
        EBBankDetailResponse page;
        int pageNum = 1;
        do {
            // Post-increment sends pages 1, 2, 3 and so on. The body is changed in place, so after
            // return it still holds the last page number.
            request.getBody().setPageNum(pageNum++);
            page = super.doBiz(request);
            details.addAll(page.getDetails());
        } while (!"1".equals(page.getKeepFlag()));
        return new EBBankDetailResponse(details);
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        BankAcnt acnt = request.getAcnt();
        JSONObject input = new JSONObject();
        input.put("cltEac", acnt.getAccNo());
        input.put("qryTyp", "SGN");
        // busCod and bilTyp are sent only when their source is non-empty, so an empty filter
        // leaves the key out of the input.
        if (!StringUtils.isEmpty(request.getBody().getTranType())) {
            input.put("busCod", MsgPacker.busCod(request.getBody().getTranType()));
        }
        if (!StringUtils.isEmpty(request.getBody().getDraftType())) {
            input.put("bilTyp", request.getBody().getDraftType());
        }
        input.put("pageSize", "200");
        // The page number sent comes from pageTag, not from the pageNum that doBiz sets on the
        // body.
        input.put("pageNum", pageTag);
        return MsgPacker.pack(getBizCode(), MsgPacker.qryBody(acnt.getAccNo(), "cltBillInfoQueryInpDto", input), logger);
    }
}
