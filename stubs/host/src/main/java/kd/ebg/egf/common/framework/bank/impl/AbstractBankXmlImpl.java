// Stand-in for the gateway framework's base of the bank classes that pack and parse a message,
// with the codeless (auto pack / auto parse) hooks; written from its callers in this project.
package kd.ebg.egf.common.framework.bank.impl;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBankXmlImpl extends AbstractImpl {

    /** true: the request is packed by the codeless engine from getStructIdPacker() and getStructMapPacker(). */
    public boolean isPackerAuto() {
        return false;
    }

    /** true: the answer is parsed by the codeless engine. */
    public boolean isParserAuto() {
        return false;
    }

    /** Struct (interface) id of the codeless message. */
    public String getStructIdPacker() {
        return "";
    }

    /** Extra head fields of the codeless message; callers add to it (e.g. pageTag). */
    public Map<String, String> getStructMapPacker() {
        return new HashMap<>();
    }

    /** Date pattern used when the codeless engine writes dates. */
    public String getDateStr() {
        return "yyyyMMdd";
    }

    /** Pause in milliseconds between two calls of a paged query. */
    public long getBankInterval() {
        return 0;
    }

    /** Whether a codeless packed message goes through getSendMsg. */
    public boolean isNeedHead() {
        return true;
    }

    /** Hook to wrap a codeless packed message before it is sent. */
    public String getSendMsg(String msg) {
        return msg;
    }

    /** Hook to unwrap the bank's answer before it is parsed. */
    public String getReceiveMsg(String msg) {
        return msg;
    }
}
