/*
 * Inherits every query class from NewDetailPretreatImpl and takes the requests whose body
 * isNewECDS is not "0", null included.
 */
package kd.ebg.note.banks.icbc.opa.service.note.detail;

import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

/**
 * 票据查询路由（电票一代）：开放平台的接口同样办理，与新一代票据走同一组实现类
 */
public class OldDetailPretreatImpl extends NewDetailPretreatImpl {

    @Override
    public boolean match(NoteDetailRequest request) {
        return !"0".equals(request.getBody().getIsNewECDS());
    }
}
