/*
 * Reuses every routing hook of NoteReceivablePretreatImpl for the requests whose isNewECDS is not
 * "0", null included.
 */
package kd.ebg.note.banks.icbc.opa.service.note;

import kd.ebg.note.common.model.NoteReceivableInfo;

/**
 * 应收票据路由（电票一代）：开放平台的接口同样办理，与新一代票据走同一组实现类
 */
public class OldReceivablePretreatImpl extends NoteReceivablePretreatImpl {

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return !"0".equals(noteReceivableInfo.getIsNewECDS());
    }
}
