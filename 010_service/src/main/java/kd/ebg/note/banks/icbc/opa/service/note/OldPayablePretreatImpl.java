/*
 * Reuses every routing hook of NotePayablePretreatImpl for the requests whose isNewECDS is not
 * "0", null included.
 */
package kd.ebg.note.banks.icbc.opa.service.note;

import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付票据路由（电票一代）：开放平台的接口同样办理，与新一代票据走同一组实现类
 */
public class OldPayablePretreatImpl extends NotePayablePretreatImpl {

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return !"0".equals(notePayableInfo.getIsNewECDS());
    }
}
