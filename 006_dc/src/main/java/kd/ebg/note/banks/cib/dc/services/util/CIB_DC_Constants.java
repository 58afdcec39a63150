/*
 * Shared string constants that the packer and parser inherit.
 */
package kd.ebg.note.banks.cib.dc.services.util;

public interface CIB_DC_Constants {
    String KD_SPLIT = "@KD";
    String SEPERATOR = "|";
}
