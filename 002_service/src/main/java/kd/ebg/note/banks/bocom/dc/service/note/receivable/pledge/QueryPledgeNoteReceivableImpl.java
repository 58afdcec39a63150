package kd.ebg.note.banks.bocom.dc.service.note.receivable.pledge;

import kd.ebg.note.banks.bocom.dc.service.news.receivable.pledge.CodelessQueryPledgeNoteReceivableImpl;

/**
 * 420105 单笔电票查询：一代票据的质押申请同样以请求流水号（银行明细流水号）查询处理结果
 */
public class QueryPledgeNoteReceivableImpl extends CodelessQueryPledgeNoteReceivableImpl {
}
