/*
 * Reuses NoteInfoPacker's request building and changes only the transaction code, to ZL420102.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo;

/**
 * ZL420102 票据历史信息查询：与 420102 同样的请求，应答列出票据的每一笔历史业务
 */
public class ZLNoteInfoPacker extends NoteInfoPacker {

    @Override
    protected String getTrCode() {
        return "ZL420102";
    }
}
