/*
 * Checks ICBC's parsing rules in two ways. One is an end-to-end run, rewritten from
 * icbc-detail.json so that eleven drafts await one account. The other is direct calls to
 * AcceptNotePayableImpl.parse and ICBC_OPA_Parser with hand-built bank responses. The responses
 * are parsed with Feature.SupportNonPublicField so that their private fields get filled. Each
 * parse call writes its state into the single info in the request's list, overwriting the state
 * set by the call before it. For that reason every assertion follows right after its call.
 */
package kd.ebg.note.example;

import static kd.ebg.note.example.StandIns.body;
import static kd.ebg.note.example.StandIns.details;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.icbc.api.response.MybankEnterpriseBillAceptbillResponseV1;
import com.icbc.api.response.MybankEnterpriseBillQbillinsResponseV1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.note.banks.icbc.opa.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.icbc.opa.service.note.util.ICBC_OPA_Parser;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.Test;

/** The rules ICBC's parsers rest on: paging stops on the last page; the bank's codes give SUCCESS, FAIL or UNKNOWN. */
public class IcbcParserRulesTest {

    /** 11 drafts await another account's receive: the awaiting-sign query reads both pages (10 a page); holdings one page a call */
    @Test
    public void pagingStopsOnTheLastPage() throws Exception {
        // The account is set both as the context account and as every draft's payee, so the
        // registered drafts await this account.
        String acct = "0200001009000000077";
        JSONObject input = IcbcPayableTest.input("icbc-detail.json");
        input.getJSONObject("context").getJSONObject("acnt").put("accNo", acct);
        JSONArray steps = input.getJSONArray("steps");
        JSONObject register = steps.getJSONObject(0);
        JSONObject body = register.getJSONObject("request").getJSONObject("body");
        JSONObject template = body.getJSONArray("details").getJSONObject(0);
        JSONArray details = new JSONArray();
        for (int i = 1; i <= 11; i++) {
            // Each copy gets its own detail number IPG1-i, which is the batch-n form that the
            // stored-draft lookup expects.
            JSONObject d = (JSONObject) template.clone();
            d.put("detailSeqID", "IPG1-" + i);
            d.put("payeeAccNo", acct);
            details.add(d);
        }
        register.put("batchSeqId", "IPG1");
        body.put("batchSeqId", "IPG1");
        body.put("details", details);
        // The totals are kept consistent with the eleven details.
        body.put("totalCount", 11);
        body.put("totalAmount", "110000.00");
        // The sync step is renamed to the same batch so that it syncs these eleven drafts.
        JSONObject sync = steps.getJSONObject(1);
        sync.put("batchSeqId", "IPG1");
        sync.getJSONObject("request").getJSONObject("body").put("batchSeqId", "IPG1");
        // A JSON round trip gives an independent copy, so setting page 2 here leaves step 10 on
        // its own page.
        JSONObject hold2 = JSON.parseObject(steps.getJSONObject(10).toJSONString());
        hold2.getJSONObject("request").getJSONObject("body").put("pageNum", 2);
        JSONArray run = new JSONArray();
        // The steps run as register, sync twice (the same object), awaiting-sign query, holdings
        // page 1, and holdings page 2. Their responses are r.get(0) to r.get(5).
        run.addAll(java.util.Arrays.asList(register, sync, sync, steps.get(3), steps.get(10), hold2));
        input.put("steps", run);
        List<Object> r = StandIns.run(input);

        // A set counts each bill number once. Eleven distinct numbers show that both pages, 10 and
        // 1, were read.
        Set<String> noteNos = new HashSet<>();
        for (JSONObject d : details(r.get(3))) {
            noteNos.add(d.getString("noteNo"));
        }
        assertEquals(11, noteNos.size());
        assertEquals(10, details(r.get(4)).size());
        // A full first page carries keepFlag "0", and the last page carries "1".
        assertEquals("0", body(r.get(4)).getString("keepFlag"));
        assertEquals(1, details(r.get(5)).size());
        assertEquals("1", body(r.get(5)).getString("keepFlag"));
    }

    /** a submit's negative return code leaves the result unknown, a positive one fails; an instruction's result sets the state */
    @Test
    public void bankCodesGiveTheirStates() {
        // A minimal request holding one empty payable, whose status each parse call sets.
        BankNotePayableRequest accept = new BankNotePayableRequest();
        List<NotePayableInfo> payables = new ArrayList<>();
        payables.add(new NotePayableInfo());
        accept.setNotePayableInfoList(payables);
        // A negative returnCode (-1) leaves the state UNKNOWN. A positive one (2003 below) sets
        // FAIL.
        new AcceptNotePayableImpl().parse(accept, JSON.parseObject("{\"returnCode\":-1,\"returnMsg\":\"timeout\"}",
                MybankEnterpriseBillAceptbillResponseV1.class, Feature.SupportNonPublicField));
        assertEquals((long) PaymentState.UNKNOWN.getId(), (long) payables.get(0).getStatus());
        new AcceptNotePayableImpl().parse(accept, JSON.parseObject("{\"returnCode\":2003,\"returnMsg\":\"state\"}",
                MybankEnterpriseBillAceptbillResponseV1.class, Feature.SupportNonPublicField));
        assertEquals((long) PaymentState.FAIL.getId(), (long) payables.get(0).getStatus());

        // Pairs of instrResult and the state it must give. Each iteration overwrites the same
        // payable's status.
        String[][] payableCodes = {{"15", "SUCCESS"}, {"7", "SUBMITED"}, {"22", "FAIL"}, {"6", "FAIL"}, {"99", "UNKNOWN"}};
        for (String[] c : payableCodes) {
            ICBC_OPA_Parser.parsePayableInfo(accept, instruction(c[0]));
            assertEquals(c[0], PaymentState.valueOf(c[1]).getId(), (long) payables.get(0).getStatus());
        }
        // A non-zero returnCode with no records gives UNKNOWN.
        ICBC_OPA_Parser.parsePayableInfo(accept, JSON.parseObject("{\"returnCode\":3001}", MybankEnterpriseBillQbillinsResponseV1.class,
                Feature.SupportNonPublicField));
        assertEquals((long) PaymentState.UNKNOWN.getId(), (long) payables.get(0).getStatus());

        BankNoteReceivableRequest signIn = new BankNoteReceivableRequest();
        List<NoteReceivableInfo> receivables = new ArrayList<>();
        receivables.add(new NoteReceivableInfo());
        signIn.setNoteReceivableInfos(receivables);
        // instrResult 17 is a finished refusal. It gives SUCCESS, with isRefuse set to "1".
        ICBC_OPA_Parser.parseReceiveInfo(signIn, instruction("17")); // a refusal, done
        assertEquals((long) PaymentState.SUCCESS.getId(), (long) receivables.get(0).getStatus());
        // Field-based serialization reads isRefuse straight from the field.
        assertEquals("1", JSON.parseObject(JSON.toJSONString(receivables.get(0), new com.alibaba.fastjson.serializer.SerializeConfig(true)))
                .getString("isRefuse"));
    }

    /**
     * Builds a successful instruction query (returnCode 0) holding one record with the given
     * instrResult. The record's other fields are fixed.
     */
    private static MybankEnterpriseBillQbillinsResponseV1 instruction(String result) {
        return JSON.parseObject("{\"returnCode\":0,\"rd\":[{\"instrResult\":\"" + result + "\",\"packNo\":\"5\",\"rangeBgn\":\"0\","
                + "\"rangeEnd\":\"0\",\"rangeAmt\":100,\"bankRem\":\"-\"}]}", MybankEnterpriseBillQbillinsResponseV1.class, Feature.SupportNonPublicField);
    }
}
