/*
 * Checks bankMsgDetails: one message is shown as the first bank response, two parts split on
 * __KDSPLITOR__ become first and latest responses joined by ";", and empty input gives "".
 */
package kd.ebg.note.formplugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NotePayablePluginTest {

    @Test
    public void bankMsgDetailsShowsFirstAndLatestResponse() {
        NotePayablePlugin plugin = new NotePayablePlugin();
        assertEquals("首次银行响应：accepted。", plugin.bankMsgDetails("accepted"));
        assertEquals("首次银行响应：accepted。;最新同步银行响应：paid。", plugin.bankMsgDetails("accepted__KDSPLITOR__paid"));
        assertEquals("", plugin.bankMsgDetails(""));
    }
}
