package kd.ebg.note.banks.bocom.dc.service.news.util;

/**
 * 新一代票据与一代票据的交易走同一交行直连报文，沿用一代的 BOCOM_DC_Parser
 */
public class BOCOM_DC_Parser extends kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser {
}
