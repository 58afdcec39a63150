/*
 * Turns note business requests into the string a bank expects. Each public method converts its
 * request or Detail into a list of string maps through BussinessToMap, and adds the account number
 * where the format needs it. It then hands the list to PackerCommon.packerCommon with the caller's
 * field map, structId and a fixed business-type key. The methods keep no state, so they can be
 * called in any order.
 */
package kd.ebg.note.business.PackerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.codeless.PackerUtil.PackerCommon;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.ObjectToMap.BussinessToMap;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

public class PackerUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PackerUtil.class);
    private static final String SPLIT = " ";

    /**
     * Each payable entry becomes one map. dateStr and map pass through untouched, and the key
     * notePayable tags the data for packerCommon.
     */
    public static String packerPayable(BankNotePayableRequest request, Map<String, String> map, String structId, String dateStr) {

        List<Map<String, String>> dataList = BussinessToMap.getMapListPayable(request.getNotePayableInfoList(), dateStr);
        return PackerCommon.packerCommon(dataList, map, structId, "notePayable");
    }

    public static String packerReceivable(BankNoteReceivableRequest request, Map<String, String> map, String structId, String dateStr) {
        List<Map<String, String>> dataList = BussinessToMap.getMapListReceivable(request.getNoteReceivableInfos(), dateStr);
        return PackerCommon.packerCommon(dataList, map, structId, "noteReceivable");
    }

    /**
     * The single detail map is wrapped in a one-element list because packerCommon takes a list.
     * The map returned by getMapNoteDetail must be mutable, since accno is written into it.
     */
    public static String packerDetail(BankNoteDetailRequest request, Map<String, String> map, String structId, String dateStr) {
        Map<String, String> sourceDate = BussinessToMap.getMapNoteDetail(request.getBody(), dateStr);
        //在记录中放入账号
        sourceDate.put("accno", request.getAcnt().getAccNo());
        List<Map<String, String>> dataList = new ArrayList<>(1);
        dataList.add(sourceDate);

        return PackerCommon.packerCommon(dataList, map, structId, "queryNoteDetail");
    }

    /**
     * Only the first record gets accno, so any further records go out without it. An empty list
     * from getMapNoteInfo makes get(0) throw IndexOutOfBoundsException.
     */
    public static String packerInfo(BankNoteInfoRequest request, Map<String, String> map, String structId, String dateStr) {
        List<Map<String, String>> sourceDate = BussinessToMap.getMapNoteInfo(request.getBody(), dateStr);
        //在记录中放入账号
        sourceDate.get(0).put("accno", request.getAcnt().getAccNo());
        return PackerCommon.packerCommon(sourceDate, map, structId, "queryNoteInfo");
    }

    public static String packerInfo(Detail detail, Map<String, String> map, String structId, String dateStr, String accno) {

        Map<String, String> sourceDate = BussinessToMap.getMapSide(detail, dateStr);
        //在记录中放入账号
        sourceDate.put("accno", accno);
        List<Map<String, String>> dataList = new ArrayList<>(1);
        dataList.add(sourceDate);

        return PackerCommon.packerCommon(dataList, map, structId, "queryNoteSide");

    }

    /**
     * Works like the Detail overload of packerInfo, except that the caller picks the business-type
     * key instead of the fixed queryNoteSide.
     */
    public static String packer4Detail(Detail detail, Map<String, String> map, String structId, String dateStr, String accno, String bizType) {
        Map<String, String> sourceDate = BussinessToMap.getMapSide(detail, dateStr);
        //在记录中放入账号
        sourceDate.put("accno", accno);
        List<Map<String, String>> dataList = new ArrayList<>(1);
        dataList.add(sourceDate);
        return PackerCommon.packerCommon(dataList, map, structId, bizType);
    }
}
