/*
 * Calls two old-generation accept parsers directly on small XML answers, and runs the reply and
 * holdings queries through StandIns.run with inputs widened to 21 drafts. parse sets the EBContext
 * on the current thread, passes a one-record request and a stream with status, returnMsg and
 * pbcPcsStat to the submit or the query parse, and returns the state of the first record it gets
 * back. The paging tests copy the first draft of a step, renumber the copies, restate the totals
 * and cut the steps down so that the response indices are known.
 */
package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.AcceptNotePayableImpl;
import kd.ebg.note.banks.citic.dc.service.note.payable.accept.QueryAcceptNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/** The rules CITIC's old-generation parsers rest on, and paging of the new-generation reply query. */
public class CiticParserRulesTest {

    /**
     * impl must be one of the two parser kinds; anything else fails the cast.
     */
    private static PaymentState parse(Object impl, String status, String pbcPcsStat) {
        EBContext.setContext(EBContext.builder().bankVersionID("CITIC_DC").bankParameters(Collections.singletonMap("charset", "GBK")).build());
        BankNotePayableRequest request = new BankNotePayableRequest();
        request.setNotePayableInfoList(Collections.singletonList(new NotePayableInfo()));
        // Only status and pbcPcsStat vary between cases; returnMsg is fixed.
        String answer = "<stream><status>" + status + "</status><returnMsg>m</returnMsg><pbcPcsStat>" + pbcPcsStat + "</pbcPcsStat></stream>";
        List<NotePayableInfo> infos = impl instanceof AbstractNotePayableImpl ? ((AbstractNotePayableImpl) impl).parse(request, answer)
                : ((AbstractQueryNotePayableImpl) impl).parse(request, answer);
        return PaymentState.getEnumById(infos.get(0).getStatus());
    }

    /** a submit: accepted (to be synced), refused by the bank (ED..), or any other code unknown; a sync: by pbcPcsStat */
    @Test
    public void bankCodesGiveStates() {
        AcceptNotePayableImpl submit = new AcceptNotePayableImpl();
        assertEquals(PaymentState.SUBMITED, parse(submit, "AAAAAAA", ""));
        assertEquals(PaymentState.FAIL, parse(submit, "ED2003", ""));
        assertEquals(PaymentState.UNKNOWN, parse(submit, "AAAAAAC", ""));
        QueryAcceptNotePayableImpl sync = new QueryAcceptNotePayableImpl();
        // On a sync with status AAAAAAA, pbcPcsStat decides the state: A05 gives SUCCESS, A04
        // gives FAIL and A02 leaves it SUBMITED.
        assertEquals(PaymentState.SUCCESS, parse(sync, "AAAAAAA", "A05"));
        assertEquals(PaymentState.FAIL, parse(sync, "AAAAAAA", "A04"));
        assertEquals(PaymentState.SUBMITED, parse(sync, "AAAAAAA", "A02"));
        assertEquals(PaymentState.UNKNOWN, parse(sync, "ED2006", "")); // the query failed: the step's result is not known
    }

    /** 21 drafts await our receive: the reply query reads page 1 (20 rows) and page 2 (1 row), then stops */
    @Test(timeout = 120000)
    public void replyPagingStopsOnTheLastPage() throws Exception {
        JSONObject input = CiticPayableTest.input("citic-detail.json");
        JSONArray steps = input.getJSONArray("steps");
        // fluentPut returns the same object, so register is step 0 itself, changed in place.
        JSONObject register = steps.getJSONObject(0).fluentPut("batchSeqId", "ZXPG1");
        JSONObject body = register.getJSONObject("request").getJSONObject("body");
        JSONObject template = body.getJSONArray("details").getJSONObject(0);
        JSONArray drafts = new JSONArray();
        // 21 clones of the first draft, numbered ZXPG1-1 to ZXPG1-21.
        for (int i = 1; i <= 21; i++) {
            drafts.add(((JSONObject) template.clone()).fluentPut("detailSeqID", "ZXPG1-" + i));
        }
        String total = new BigDecimal(template.getString("amount")).multiply(new BigDecimal(21)).toPlainString();
        body.fluentPut("details", drafts).fluentPut("batchSeqId", "ZXPG1").fluentPut("totalCount", 21).fluentPut("totalAmount", total);
        // The sync's request is parsed again from text with ZXD000 replaced, so the copy does not
        // share its request with step 1.
        JSONObject sync = (JSONObject) steps.getJSONObject(1).clone();
        sync.put("batchSeqId", "ZXPG1");
        sync.put("request", JSONObject.parseObject(sync.getJSONObject("request").toJSONString().replace("ZXD000", "ZXPG1")));
        JSONArray run = new JSONArray();
        run.add(register);
        run.add(sync);
        run.add(sync);
        // Step 3 is the reply query whose rows are counted below.
        run.add(steps.get(3));
        input.put("steps", run);
        List<Object> r = StandIns.run(input);
        Set<String> noteNos = new HashSet<>();
        for (JSONObject d : StandIns.details(r.get(3))) {
            noteNos.add(d.getString("noteNo"));
        }
        assertEquals(21, noteNos.size());
    }

    /** another account holds 21 drafts: holdings page 2 starts at row 21, so both pages list each draft once, with its acceptor and transfer flag */
    @Test(timeout = 120000)
    public void holdingsPagesAndFields() throws Exception {
        String acct = "8110701012900000002";
        // The whole input text is rewritten: the account is swapped, and ZXD00 becomes ZXH, so
        // batch ZXD000 becomes ZXH0 and does not clash with CiticDetailTest's batches.
        JSONObject input = JSONObject.parseObject(CiticPayableTest.input("citic-detail.json").toJSONString().replace("8110701012900000001", acct)
                .replace("ZXD00", "ZXH"));
        JSONArray steps = input.getJSONArray("steps");
        // The ids are renumbered as in CebRulesTest.step. totalAmount is fixed text, so it must
        // equal 21 times the template's amount.
        for (int s : new int[]{0, 5}) { // the register and the sign in, of 21 drafts
            JSONObject body = steps.getJSONObject(s).getJSONObject("request").getJSONObject("body");
            String template = body.getJSONArray("details").getJSONObject(0).toJSONString();
            JSONArray drafts = new JSONArray();
            for (int i = 1; i <= 21; i++) {
                drafts.add(JSONObject.parseObject(template.replace("-1\"", "-" + i + "\"").replace("-1}", "-" + i + "}")));
            }
            body.fluentPut("details", drafts).fluentPut("totalCount", 21).fluentPut("totalAmount", "630000.00");
        }
        // Step 10, the holdings query, is copied from its text before any steps are removed, and
        // the copy is set to page 2.
        JSONObject page2 = JSONObject.parseObject(steps.getString(10));
        page2.getJSONObject("request").getJSONObject("body").put("pageNum", 2);
        // The removals go from the end so earlier indices stay valid. Steps 0, 1, 2, 5, 6 and 10
        // remain, then page 2 is appended, so r.get(5) is holdings page 1 and r.get(6) is page 2.
        steps.subList(11, steps.size()).clear();
        steps.subList(7, 10).clear();
        steps.subList(3, 5).clear();
        steps.add(page2);
        List<Object> r = StandIns.run(input);
        List<JSONObject> held = StandIns.details(r.get(5));
        held.addAll(StandIns.details(r.get(6)));
        Set<String> noteNos = new HashSet<>();
        for (JSONObject d : held) {
            noteNos.add(d.getString("noteNo"));
            assertEquals("中信银行北京分行", d.getString("acceptorAccName"));
            assertEquals(acct, d.getString("payeeAccNo"));
            assertEquals("EM00", d.getString("transferFlag"));
        }
        // 21 rows and 21 distinct numbers show that no draft repeats across the two pages and none
        // is missing.
        assertEquals(21, held.size());
        assertEquals(21, noteNos.size());
    }
}
