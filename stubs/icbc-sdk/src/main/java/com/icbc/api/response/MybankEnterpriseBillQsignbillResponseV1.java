// Stand-in for ICBC's SDK response class of the query of drafts awaiting the account's sign (qsignbill), written from
// NoteDetailImpl of 010_service: a page of drafts as qstockbill gives them.
package com.icbc.api.response;

public class MybankEnterpriseBillQsignbillResponseV1 extends MybankEnterpriseBillQstockbillResponseV1 {
}
