/*
 * Generates one batch serial per request and writes it onto every note the request holds, with one
 * overload for payable requests and one for receivable requests. Both overloads build the value
 * the same way; only the payable one also clears reversed4 on each note.
 */
package kd.ebg.note.banks.zsb.opa.services.utils;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.note.banks.zsb.opa.ZsbOpaMetaDataImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 批次号工具类
 *
 */
public class BatNoUtil {
    public static void genBatNo(BankNotePayableRequest request) {
        StringBuilder builder = new StringBuilder();
        // The serial is "yqt" + the appid bank parameter + today's formatted date +
        // Sequence.gen8Sequence(). For appid "A1", date string D and sequence S, that gives
        // "yqtA1" + D + S. It is built once, so every note in the request gets an identical value.
        builder.append("yqt");
        String appid = RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.appid);
        builder.append(appid);
        String date = DateUtil.formatDate(new Date());
        builder.append(date);
        builder.append(Sequence.gen8Sequence());

        for (NotePayableInfo info : request.getNotePayableInfoList()) {
            info.setRqstserialno(builder.toString());
            // Only the payable overload resets reversed4 to an empty string.
            info.setReversed4("");
        }
    }

    public static void genBatNo(BankNoteReceivableRequest request) {
        StringBuilder builder = new StringBuilder();
        builder.append("yqt");
        String appid = RequestContextUtils.getBankParameterValue(ZsbOpaMetaDataImpl.appid);
        builder.append(appid);
        String date = DateUtil.formatDate(new Date());
        builder.append(date);
        builder.append(Sequence.gen8Sequence());

        // With an empty note list the serial is built but written nowhere.
        for (NoteReceivableInfo info : request.getNoteReceivableInfos()) {
            info.setRqstserialno(builder.toString());
        }
    }

}
