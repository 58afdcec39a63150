/*
 * Queries note face information through the GDB codeless-note interface. It uses business code
 * A092 like CodelessNoteHoldImpl but packs with struct id A092_I, and reads side data with A070.
 * Packing and parsing are flagged automatic, and the hand-written pack and parse hooks return
 * null. Paging, the SMUtil.getEncry call before doBiz, the JSON endpoint and the ET05 side filter
 * match the other two query classes, but unlike CodelessNoteHoldImpl the results are not filtered
 * by status.
 */
package kd.ebg.note.banks.gdb.dc.services.newnote.detail;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.gdb.dc.services.util.SMUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class CodelessNoteInfoImpl extends AbstractNoteDetailImpl {


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "A092";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票面信息查询", "CodelessNoteInfoImpl_0",
                "ebg-note-banks-gdb-dc", new Object[0]);
    }

    /**
     * Accepts every request.
     */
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
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        return null;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }

    @Override
    public boolean revertSide() {
        return true;
    }

    @Override
    public String getStructIdPacker() {
        return "A092_I";
    }

    @Override
    public String getStructIdSide() {
        return "A070";
    }

    @Override
    public String getFirstPageTag() {
        return "0";
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    /**
     * Stops with null when Body.lastPageFlag is "Y". Otherwise "0" is followed by "2" and other
     * tags by their value plus one, e.g. "2" gives "3".
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        JSONObject jsonObject = JSONObject.parseObject(rspStr);
        JSONObject object = jsonObject.getJSONObject("Body");
        String lastPageFlag = object.getString("lastPageFlag");
        if ("Y".equals(lastPageFlag)) {
            return null;
        }
        if ("0".equals(pageTag)) {
            return "2";
        } else {
            return Integer.parseInt(pageTag) + 1 + "";
        }
    }

    /**
     * True only for a null or empty tag, the value getNextPageTag returns after the final page.
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        if (StringUtils.isEmpty(pageTag)) {
            return true;
        }
        return false;
    }

    /**
     * Calls SMUtil.getEncry before the inherited request flow and keeps no result.
     */
    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        // 获取国密加密结果
        SMUtil.getEncry();
        return super.doBiz(request);
    }

    @Override
    public boolean isCodelessSide() {
        return true;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Built into the Content-Type header, e.g. GBK yields "application/json;charset=GBK".
        String encoding = RequestContextUtils.getCharset();
        factory.setUri("/CGBClient/BankAction");
        factory.setHttpHeader("Content-Type", "application/json;charset=" + encoding);
    }

    /**
     * After the inherited sort, returns only side records with resv2 "ET05", each changed in place
     * to business code "10"; an empty input gives an empty list.
     */
    @Override
    public List<NoteSidesInfo> sortSide(List<NoteSidesInfo> noteSidesInfos) {
        super.sortSide(noteSidesInfos);
        List<NoteSidesInfo> result = new ArrayList<>(1);
        for (NoteSidesInfo noteSidesInfo : noteSidesInfos) {
            if ("ET05".equals(noteSidesInfo.getResv2())) {
                noteSidesInfo.setBusinessCode("10");
                result.add(noteSidesInfo);
            }
        }
        return result;
    }

    @Override
    public boolean isSidePage() {
        return true;
    }


    /**
     * Side paging follows the same rule as getNextPageTag: "Y" stops, and otherwise "0" is
     * followed by "2".
     */
    @Override
    public String getNextPageTagSide(String rspStr, String pageTag) {
        JSONObject jsonObject = JSONObject.parseObject(rspStr);
        JSONObject object = jsonObject.getJSONObject("Body");
        String lastPageFlag = object.getString("lastPageFlag");
        if ("Y".equals(lastPageFlag)) {
            return null;
        }
        if ("0".equals(pageTag)) {
            return "2";
        } else {
            return Integer.parseInt(pageTag) + 1 + "";
        }
    }

    @Override
    public boolean isLastPageSide(String rspStr, String pageTag) {
        if (StringUtils.isEmpty(pageTag)) {
            return true;
        }
        return false;
    }
}
