/*
 * Rewrites each list row's bank_msg into a localized readable form before display; packageData
 * hands the raw text to bankMsgDetails and stores its result back into the same row field.
 */
package kd.ebg.note.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.ebg.egf.common.utils.string.StringUtils;

public class NotePayablePlugin extends AbstractListPlugin {
    @Override
    public void packageData(PackageDataEvent evt) {
        DynamicObject rowData = evt.getRowData();
        String bankMsg = rowData.getString("bank_msg");
        rowData.set("bank_msg", bankMsgDetails(bankMsg));
    }

    public String bankMsgDetails(String bankMsg) {
        // Empty or null messages become an empty string, so no labels appear for rows without a
        // bank reply.
        if (StringUtils.isEmpty(bankMsg)) {
            return "";
        }
        // Text already holding the localized first-response label is returned as is, which keeps
        // it from being labelled twice.
        if (bankMsg.contains(ResManager.loadKDString("首次银行响应", "NotePayablePlugin_2", "ebg-note-formplugin", new Object[0]))) {
            return bankMsg;
        }
        // The first bank response and the latest synced response are joined by this separator
        int index = bankMsg.indexOf("__KDSPLITOR__");
        String payBankMsg = null;
        String queryPayBankMsg = null;
        // For example, "OK__KDSPLITOR__DONE" splits into "OK" and "DONE"; without the separator
        // the whole text counts as the first response.
        if (index > -1) {
            payBankMsg = bankMsg.substring(0, index);
            queryPayBankMsg = bankMsg.substring(index + "__KDSPLITOR__".length());
        } else {
            payBankMsg = bankMsg;
        }

        // When nothing follows the separator, only the first-response sentence is built.
        String succMsg = StringUtils.isEmpty(queryPayBankMsg) ? String.format(ResManager.loadKDString("首次银行响应：%s。", "PaymentInfo_2", "ebg-note-formplugin", new Object[0]), payBankMsg) : String.format(ResManager.loadKDString("首次银行响应：%s。", "PaymentInfo_2", "ebg-note-formplugin", new Object[0]), payBankMsg) + String.format(ResManager.loadKDString(";最新同步银行响应：%s。", "PaymentInfo_3", "ebg-note-formplugin", new Object[0]), queryPayBankMsg);

        return succMsg;
    }
}
