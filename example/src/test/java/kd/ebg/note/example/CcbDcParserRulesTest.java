/*
 * Checks two CCB_DC parser rules. One is that CommonParser.parsePayable maps the register's
 * RETURN_CODE to SUBMITED, FAIL or UNKNOWN. The other is that holdings queries page by the bank's
 * counters and stop on the last page. The paging test reuses the register of ccbdc-payable.json
 * under a new batch number, then reads holdings pages 1 and 2 and one detail query.
 */
package kd.ebg.note.example;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.note.banks.ccb.dc.services.codeless.CommonParser;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.junit.Test;

/** The rules CCB_DC's parsers rest on: the register's answer code, and holdings paging by the bank's page counters. */
public class CcbDcParserRulesTest {

    private static PaymentState registerAnswer(String codeElement) {
        // The context's bank parameters give the parser the GB18030 charset.
        EBContext.setContext(EBContext.builder().bankParameters(Collections.singletonMap("charset", "GB18030")).build());
        NotePayableInfo info = new NotePayableInfo();
        // Wraps the given code element, plus a fixed RETURN_MSG, in a TX reply.
        CommonParser.parsePayable(Collections.singletonList(info), "<TX>" + codeElement + "<RETURN_MSG>m</RETURN_MSG></TX>");
        return PaymentState.getEnumById(info.getStatus());
    }

    @Test
    public void registerAnswerCodeGivesSubmittedFailOrUnknown() {
        assertEquals(PaymentState.SUBMITED, registerAnswer("<RETURN_CODE>000000</RETURN_CODE>"));
        assertEquals(PaymentState.FAIL, registerAnswer("<RETURN_CODE>2002</RETURN_CODE>"));
        // With no RETURN_CODE element at all, the state is UNKNOWN rather than FAIL.
        assertEquals(PaymentState.UNKNOWN, registerAnswer(""));
    }

    @Test
    public void holdingsPagingStopsOnTheLastPage() throws Exception {
        // the drawer holds the 31 drafts it registered: pages of 20
        JSONObject input = CcbDcPayableTest.input("ccbdc-payable.json");
        JSONArray steps = input.getJSONArray("steps");
        // Renaming step 2's batch and detail ids to CPG makes it a batch not yet stored, so the
        // register is not refused as a repeat.
        JSONObject register = steps.getJSONObject(2);
        register.put("batchSeqId", "CPG");
        register.getJSONObject("request").getJSONObject("body").put("batchSeqId", "CPG");
        for (Object d : register.getJSONObject("request").getJSONObject("body").getJSONArray("details")) {
            ((JSONObject) d).put("detailSeqID", ((JSONObject) d).getString("detailSeqID").replace("CP2", "CPG"));
        }
        JSONArray run = new JSONArray();
        run.add(register);
        for (String q : new String[]{"\"hold\", \"pageNum\": 1", "\"hold\", \"pageNum\": 2", "\"detail\", \"pageNum\": 1"}) {
            // Each string carries the sub-business between its first pair of quotes and the page
            // after its last space; for example, "\"hold\", \"pageNum\": 2" gives sub "hold" and
            // page 2.
            String sub = q.substring(1, q.indexOf('"', 1));
            run.add(JSONObject.parseObject("{\"method\": \"NoteDetailMethod\", \"subBizName\": \"" + sub + "\", \"request\": {\"header\": "
                    + "{\"bizType\": \"queryNoteDetail\", \"subBizType\": \"" + sub + "\", \"customId\": \"demo\"}, \"body\": {\"isNewECDS\": \"0\", "
                    + "\"draftType\": \"AC01\", \"pageNum\": " + q.substring(q.lastIndexOf(' ') + 1) + "}}}"));
        }
        input.put("steps", run);
        List<Object> r = StandIns.run(input);
        // 31 = 20 + 11: page 1 is full with keepFlag "0", and page 2 holds the rest with "1".
        assertEquals(20, StandIns.details(r.get(1)).size());
        assertEquals("0", StandIns.body(r.get(1)).getString("keepFlag"));
        assertEquals(11, StandIns.details(r.get(2)).size());
        assertEquals("1", StandIns.body(r.get(2)).getString("keepFlag"));
        Set<String> all = new HashSet<>();
        for (JSONObject d : StandIns.details(r.get(3))) {
            all.add(d.getString("noteNo"));
        }
        // The detail query returns all 31 drafts, counted by distinct note number.
        assertEquals(31, all.size());
    }
}
