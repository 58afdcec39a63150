package kd.ebg.note.banks.bocom.dc.service.news.util;

/**
 * 新一代票据与一代票据的交易走同一交行直连报文，沿用一代的 CommonUtils
 */
public class CommonUtils extends kd.ebg.note.banks.bocom.dc.service.note.util.CommonUtils {
}
