/*
 * Builds the XML sign-on header for an outgoing bank request and serializes it together with a
 * transaction element. buildHeadMessage must run first. The root it returns is then passed to
 * packAll2XML along with the transaction body, which produces the final XML string.
 */
package kd.ebg.note.banks.cib.dc.services.util;

import java.util.Date;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CIB_DC_Packer implements CIB_DC_Constants {

    /**
     * Reads CID, OpNo and pwd from the current request's bank parameters and places them under
     * FOX/SIGNONMSGSRQV1/SONRQ, along with the client's current time.
     */
    public static Element buildHeadMessage(){
        String cid = RequestContextUtils.getBankParameterValue("CID");
        String userId = RequestContextUtils.getBankParameterValue("OpNo");
        String pwd = RequestContextUtils.getBankParameterValue("pwd");

        Element cms = new Element("FOX");
        Element eb = JDomUtils.addChild(cms,"SIGNONMSGSRQV1");
        Element pub = JDomUtils.addChild(eb,"SONRQ");
        Date tt = new Date();
        JDomUtils.addChild(pub,"DTCLIENT", DateTimeUtils.format(tt,"yyyy-MM-dd HH:mm:ss"));
        JDomUtils.addChild(pub,"CID",cid);
        JDomUtils.addChild(pub,"USERID",userId);
        JDomUtils.addChild(pub,"USERPASS",pwd);
        JDomUtils.addChild(pub,"GENUSERKEY","N");
        JDomUtils.addChild(pub,"LANGUAGE","CHS");
        JDomUtils.addChild(pub,"APPID","");
        JDomUtils.addChild(pub,"APPVER","1.0");
        return cms;
    }

    public static String packAll2XML(Element header,Element txInfo){
        // Attaches txInfo under the FOX root, then serializes the whole tree with the request's
        // charset.
        JDomUtils.addChild(header,txInfo);
        String encoding = RequestContextUtils.getCharset();
        String xml = JDomUtils.root2String(header,encoding);
        return xml;
    }
}
