package kd.ebg.note.example;

import static kd.ebg.note.example.CmbPayableTest.assertState;
import static kd.ebg.note.example.StandIns.payable;
import static kd.ebg.note.example.StandIns.receivable;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.note.common.entity.biz.status.PaymentState;

import org.junit.Test;

/** The rules CMB's parsers rest on: paging stops on the page the bank gives as the last; which bank codes fail a draft. */
public class CmbParserRulesTest {

    /** 201 commercial drafts that one account draws and is asked to accept: pages of 200 */
    @Test
    public void pagingStopsOnTheLastPage() throws Exception {
        // An account no other draft names, so only the 201 drafts registered here wait for its
        // acceptance.
        String acct = "755915711210499";
        JSONObject input = CmbPayableTest.input("cmb-detail.json");
        input.getJSONObject("context").getJSONObject("acnt").put("accNo", acct);
        JSONArray steps = input.getJSONArray("steps");
        JSONObject register = steps.getJSONObject(0);
        JSONObject body = register.getJSONObject("request").getJSONObject("body");
        JSONObject template = body.getJSONArray("details").getJSONObject(0);
        JSONArray details = new JSONArray();
        // Every copy needs its own detailSeqID, and all name the account as acceptor so they show
        // in its awaiting query.
        for (int i = 1; i <= 201; i++) {
            details.add(((JSONObject) template.clone()).fluentPut("detailSeqID", "MPG-" + i).fluentPut("acceptorAccNo", acct));
        }
        // The count and total must match the details: for example, an amount of 10000.00 gives
        // 2010000.00 for 201 drafts.
        body.fluentPut("batchSeqId", "MPG").fluentPut("totalCount", 201).fluentPut("details", details)
                .put("totalAmount", new BigDecimal(template.getString("amount")).multiply(new BigDecimal(201)).toPlainString());
        register.put("batchSeqId", "MPG");
        // A copy of the holdings query (step 8) that asks for page 2. Parsing it from text leaves
        // step 8 itself unchanged.
        JSONObject hold2 = JSON.parseObject(steps.getString(8));
        hold2.getJSONObject("request").getJSONObject("body").put("pageNum", 2);
        // Only the register, the reply query (step 1) and the two holdings pages run, so r holds
        // four results.
        input.put("steps", new JSONArray().fluentAdd(register).fluentAdd(steps.get(1)).fluentAdd(steps.get(8)).fluentAdd(hold2));
        List<Object> r = StandIns.run(input);

        Set<String> awaiting = new HashSet<>();
        for (JSONObject d : StandIns.details(r.get(1))) {
            awaiting.add(d.getString("noteNo"));
        }
        assertEquals(201, awaiting.size()); // the reply query read page 1 and page 2, then stopped
        // A full page holds 200 rows with keepFlag "0". The one remaining row comes on page 2 with
        // keepFlag "1".
        assertEquals(200, StandIns.details(r.get(2)).size());
        assertEquals("0", StandIns.body(r.get(2)).getString("keepFlag"));
        assertEquals(1, StandIns.details(r.get(3)).size());
        assertEquals("1", StandIns.body(r.get(3)).getString("keepFlag"));
    }

    /**
     * ET3SD49 (refused before the bank takes the batch) fails a payable and a receivable; WAE0009 (the batch's channel
     * reference again) fails a payable but leaves a receivable unknown, as ParserPayable and ParserReceivable say
     */
    @Test
    public void bankFailureCodesGiveFailOrUnknown() throws Exception {
        JSONObject input = CmbPayableTest.input("cmb-receivable.json");
        // Batch ids are renamed, so the batches stored here are new to the database even after
        // cmb-receivable.json has run in this JVM.
        JSONArray steps = JSON.parseArray(input.getJSONArray("steps").toJSONString().replace("MR0", "MF0").replace("MS2", "MFS")
                .replace("ME1", "MFE"));
        String revoke = JSON.parseObject(StandIns.text("cmb-payable.json")).getJSONArray("steps").getJSONObject(8).toJSONString();
        // A revoke of a draft number the bank does not know. Only one detail is kept, so the count
        // and total are set to match it.
        JSONObject unknownRevoke = JSON.parseObject(revoke.replace("MP5", "MFP").replace("${billNo:MP3/MP3-1}", "530858400001399999999999999999"));
        unknownRevoke.getJSONObject("request").getJSONObject("body").fluentPut("totalCount", 1).fluentPut("totalAmount", "30000.00")
                .getJSONArray("details").remove(1);
        // The same unknown draft number, sent as an endorse with one detail.
        JSONObject unknownEndorse = JSON.parseObject(steps.getString(7).replace("${billNo:MF0/MF0-1}", "530858400001399999999999999999"));
        unknownEndorse.getJSONObject("request").getJSONObject("body").fluentPut("totalCount", 1).fluentPut("totalAmount", "100000.00")
                .getJSONArray("details").remove(1);
        // Step 5's sign is sent with operationCode "10", which the bank answers with ET3SG01.
        steps.getJSONObject(5).getJSONObject("request").getJSONObject("body").getJSONArray("details").getJSONObject(0).put("operationCode", "10");
        // register, sync, a sign the bank takes and rejects (no endorse is pending for us), the unknown draft numbers
        input.put("steps", new JSONArray().fluentAdd(steps.get(0)).fluentAdd(steps.get(1)).fluentAdd(steps.get(5))
                .fluentAdd(unknownRevoke).fluentAdd(unknownEndorse));
        StandIns.run(input);
        // ET3SD49 fails both the payable and the receivable.
        assertState(PaymentState.FAIL, "MFP", 1, "ET3SD49");
        assertState(PaymentState.FAIL, "MFE", 1, "ET3SD49");
        assertState(PaymentState.UNKNOWN, "MFS", 1, "ET3SG01");

        // the database still holds both batches as PACKAGED from an hour ago: NoteScheduleJob sends them again
        JSONObject payableAgain = row(payable("MF0", 1))
                .fluentPut("id", 910891).fluentPut("batchSeqId", "MFD").fluentPut("detailSeqId", "MFD-1").fluentPut("status", 1);
        JSONObject receivableAgain = row(receivable("MFS", 1))
                .fluentPut("id", 910892).fluentPut("batchSeqId", "MFR").fluentPut("detailSeqId", "MFR-1").fluentPut("status", 1);
        // The copies keep every other field of the stored rows. Inserted 60 minutes ago, they are
        // old enough for the job to send them again.
        input.put("steps", new JSONArray().fluentAdd(new JSONObject().fluentPut("method", "stored").fluentPut("insertedMinutesAgo", 60)
                .fluentPut("payable", new JSONArray().fluentAdd(payableAgain)).fluentPut("receivable", new JSONArray().fluentAdd(receivableAgain)))
                .fluentAdd(new JSONObject().fluentPut("method", "NoteScheduleJob")));
        StandIns.run(input);
        // The same code gives a different outcome: the payable fails and the receivable stays
        // UNKNOWN.
        assertState(PaymentState.FAIL, "MFD", 1, "WAE0009");
        assertState(PaymentState.UNKNOWN, "MFR", 1, "WAE0009");
    }

    /** a stored draft as the database row; its fields in name order (fastjson drops draftType from a NoteReceivableInfo read in some other orders) */
    private static JSONObject row(Object draft) {
        // SerializeConfig(true) writes fields instead of getters, SortField orders them by name,
        // and OrderedField keeps that order when the text is read back.
        return JSON.parseObject(JSON.toJSONString(draft, new SerializeConfig(true), SerializerFeature.SortField), Feature.OrderedField);
    }
}
