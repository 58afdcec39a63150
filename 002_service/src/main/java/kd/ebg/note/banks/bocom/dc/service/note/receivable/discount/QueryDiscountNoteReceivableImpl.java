package kd.ebg.note.banks.bocom.dc.service.note.receivable.discount;

import kd.ebg.note.banks.bocom.dc.service.news.receivable.discount.CodelessQueryDiscountNoteReceivableImpl;

/**
 * 420105 单笔电票查询：一代票据的贴现申请同样以请求流水号（银行明细流水号）查询处理结果
 */
public class QueryDiscountNoteReceivableImpl extends CodelessQueryDiscountNoteReceivableImpl {
}
