/*
 * Checks the EPC engine through the scheme wrappers, using one value set per scheme: exact hex,
 * bit strings, URIs and barcodes. It also checks the error code for each kind of misuse, EPCUtil's
 * parsing, escaping and checksum rules, and the partition table lookups. The expected values
 * follow the current bit tables, so a change to a table shows up here.
 */
package com.norrelix.tdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class EPCTagEngineTest {

    private static StringBuilder sb(String s) {
        return new StringBuilder(s);
    }

    private static int code(org.junit.function.ThrowingRunnable r) {
        // Runs r and returns the code of the EPCTagEngineException it must throw. Any other
        // outcome fails the test.
        return assertThrows(EPCTagEngineException.class, r).getCode();
    }

    @Test
    public void sgtin96WorkedExample() throws Exception {
        SGTIN96Tag tag = new SGTIN96Tag(new EPCTagEngine(48));
        tag.setFilter((byte) 3);
        tag.setPartition((byte) 5);
        tag.setCompanyPrefix(sb("0614141"));
        tag.setItemRefInt(812345);
        tag.setSerialInt(6789);
        // 96 bits give 24 hex characters. 0x30 is header 48, and 0x74 = 01110100 holds filter 3 as
        // 011 and partition 5 as 101.
        assertEquals("3074257BF7194E4000001A85", tag.buildDataString());
        assertEquals("urn:epc:tag:sgtin-96:3.0614141.812345.6789", tag.buildTagURI());
        assertEquals("urn:epc:id:sgtin:0614141.812345.6789", tag.buildPureIdentityURI());
        assertEquals("0180614141123458216789", tag.buildBarcode(true, true, true));
        assertEquals("8061414112345", tag.buildBarcode(false, false, false));
        assertEquals(96, tag.buildBitString().length());
        // Header 48 as 00110000, filter 3 as 011, then the first bit of partition 5 (101).
        assertEquals("001100000111", tag.buildBitString().substring(0, 12));
    }

    @Test
    public void eachSchemeEncodesAndBuildsItsBarcode() throws Exception {
        SGTIN198Tag sgtin = new SGTIN198Tag();
        sgtin.setFilter((byte) 1);
        sgtin.setPartition((byte) 5);
        sgtin.setCompanyPrefix(sb("0614141"));
        sgtin.setItemRef(sb("812345"));
        sgtin.setSerial(sb("A/1"));
        // 198 bits round up to 13 16-bit words, giving 52 hex characters.
        assertEquals("3634257BF7194E60AF6200000000000000000000000000000000", sgtin.buildDataString());
        // The serial "A/1" appears escaped in the URI.
        assertEquals("urn:epc:tag:sgtin-198:1.0614141.812345.A%2F1", sgtin.buildTagURI());
        assertEquals("01806141411234582" + "1A/1", sgtin.buildBarcode(true, true, true));

        SSCC96Tag sscc = new SSCC96Tag();
        sscc.setFilter((byte) 3);
        sscc.setPartition((byte) 5);
        sscc.setCompanyPrefix(sb("0614141"));
        sscc.setSerialRefInt(1234567890);
        assertEquals("3174257BF4499602D2000000", sscc.buildDataString());
        // Only two parts, because SSCC segment 2 is reserved.
        assertEquals("urn:epc:id:sscc:0614141.1234567890", sscc.buildPureIdentityURI());
        assertEquals("00106141412345678908", sscc.buildBarcode(true, true, true));

        SGLN96Tag sgln = new SGLN96Tag(new EPCTagEngine(50));
        sgln.setFilter((byte) 3);
        sgln.setPartition((byte) 5);
        sgln.setCompanyPrefixInt(614141);
        sgln.setLocationRef(sb("12345"));
        sgln.setExtensionInt(400);
        assertEquals("3274257BF460720000000190", sgln.buildDataString());
        // The prefix set as the number 614141 comes back zero-padded as 0614141 in the barcode.
        assertEquals("41406141411234522" + "54400", sgln.buildBarcode(true, true, true));

        GRAI96Tag grai = new GRAI96Tag();
        grai.setFilter((byte) 3);
        grai.setPartition((byte) 5);
        grai.setCompanyPrefix(sb("0614141"));
        grai.setAssetTypeInt(12345);
        grai.setSerial(sb("5678"));
        assertEquals("3374257BF40C0E400000162E", grai.buildDataString());
        assertEquals("800300614141123452" + "5678", grai.buildBarcode(true, true, true));

        GIAI96Tag giai = new GIAI96Tag();
        giai.setFilter((byte) 3);
        giai.setPartition((byte) 5);
        giai.setCompanyPrefix(sb("0614141"));
        giai.setAssetRef(sb("005678"));
        assertEquals("3474257BF40000000000162E", giai.buildDataString());
        // The leading zeros of "005678" are dropped.
        assertEquals("urn:epc:tag:giai-96:3.0614141.5678", giai.buildTagURI());
        assertEquals("800406141415678", giai.buildBarcode(true, true, true));

        GSRN96Tag gsrn = new GSRN96Tag();
        gsrn.setFilter((byte) 3);
        gsrn.setPartition((byte) 5);
        gsrn.setCompanyPrefix(sb("0614141"));
        gsrn.setServiceRef(sb("1234567890"));
        assertEquals("2D74257BF4499602D2000000", gsrn.buildDataString());
        assertEquals("801806141411234567890" + "2", gsrn.buildBarcode(false, true, true));

        GDTI113Tag gdti = new GDTI113Tag();
        gdti.setFilter((byte) 3);
        gdti.setPartition((byte) 5);
        gdti.setCompanyPrefix(sb("0614141"));
        gdti.setDocType(sb("12345"));
        gdti.setSerial(sb("0042"));
        // 113 bits round up to 8 words, giving 32 hex characters. The numeric-string serial "0042"
        // is packed as 10042.
        assertEquals("3A74257BF460720000000000139D0000", gdti.buildDataString());
        assertEquals(113, gdti.buildBitString().length());
        assertEquals("2530614141123452" + "0042", gdti.buildBarcode(true, true, true));

        GID96Tag gid = new GID96Tag();
        gid.setGMN(sb("31415"));
        gid.setObjectClassInt(271828);
        gid.setSerialInt(1414);
        assertEquals("350007AB70425D4000000586", gid.buildDataString());
        // No filter appears in the GID tag URI.
        assertEquals("urn:epc:tag:gid-96:31415.271828.1414", gid.buildTagURI());
        assertEquals("314152718281414", gid.buildBarcode(true, true, true));
    }

    @Test
    public void wrongUseIsRefusedWithItsCode() throws Exception {
        // A wrapper given another scheme's engine fails with the same code as an unknown header.
        assertEquals(13, code(() -> new SGTIN96Tag(new EPCTagEngine(49))));
        assertEquals(13, code(() -> new EPCTagEngine(99)));

        SGTIN96Tag sgtin = new SGTIN96Tag();
        sgtin.setPartition((byte) 5);
        // A letter in a digit segment gives code 5.
        assertEquals(5, code(() -> sgtin.setCompanyPrefix(sb("06A4141"))));
        assertEquals(5, code(() -> new SGTIN198Tag().setSerial(sb("A#1"))));
        // 8 does not fit the 3 filter bits, which allow 0..7.
        assertEquals(11, code(() -> sgtin.setFilter((byte) 8)));
        // Only rows 0..6 exist.
        assertEquals(11, code(() -> sgtin.setPartition((byte) 7)));
        // Eight digits where partition 5 allows seven.
        assertEquals(11, code(() -> sgtin.setCompanyPrefix(sb("06141410"))));
        // 2^38 needs 39 bits, one more than the SGTIN-96 serial has.
        assertEquals(11, code(() -> sgtin.setSerialInt(1L << 38)));
        assertEquals(11, code(() -> sgtin.getTagEngine().getSegment(3)));
        // 21 characters against a limit of 20 at partition 0.
        assertEquals(11, code(() -> new SGTIN198Tag().setSerial(sb("123456789012345678901"))));
        assertEquals(11, code(() -> new GIAI202Tag().setAssetRef(sb("ABCDEFGHIJKLMNOPQRS"))));
        assertEquals(11, code(() -> new SSCC96Tag().getTagEngine().setSegment(2, sb("1"))));
        // GID has no filter bits, so even 1 is out of bounds.
        assertEquals(11, code(() -> new GID96Tag().getTagEngine().setFilter((byte) 1)));

        sgtin.setCompanyPrefix(sb("0614141"));
        // The partition change is accepted. The mismatch with the 7-digit prefix shows only when
        // building.
        sgtin.setPartition((byte) 6);
        assertEquals(11, code(sgtin::buildData));

        GRAI96Tag grai = new GRAI96Tag();
        grai.setPartition((byte) 5);
        grai.setCompanyPrefix(sb("0614141"));
        grai.setAssetType(sb("12345"));
        // Without a serial the barcode fails with code 12.
        assertEquals(12, code(() -> grai.buildBarcode(false, true, true)));
        assertEquals(12, code(() -> new GDTI96Tag().buildBarcode(true, true, true)));
    }

    @Test
    public void epcUtilFollowsItsRules() throws Exception {
        // Decimal by default, hex only with a lowercase 0x prefix, and an empty string gives 0.
        assertEquals(1234, EPCUtil.strtou64("1234"));
        assertEquals(0x1F, EPCUtil.strtou64(sb("0x1f")));
        assertEquals(0, EPCUtil.strtou64(""));
        assertEquals(5, code(() -> EPCUtil.strtou64("0X1F")));
        // The expected value is the int literal 0xABCDEF12, so the leading 99 is not kept.
        assertEquals(0xABCDEF12, EPCUtil.hexstrtol(sb("99ABCDEF12")));

        // '/', '%' and '"' become %XX escapes, while a space is refused outright.
        assertEquals("A%2FB%25%22", EPCUtil.escapeString7Bit(sb("A/B%\"")).toString());
        assertEquals("A/B%\"", EPCUtil.unescapeString7Bit(sb("A%2FB%25%22")).toString());
        assertEquals(5, code(() -> EPCUtil.escapeString7Bit(sb("A B"))));
        // An incomplete escape and a character outside the allowed set are both refused with code
        // 5.
        assertEquals(5, code(() -> EPCUtil.unescapeString7Bit(sb("A%2"))));
        assertEquals(5, code(() -> EPCUtil.unescapeString7Bit(sb("$1"))));

        // Weights 3 and 1 counted from the right: 2×3 + 1×1 = 7, and 10 − 7 = 3.
        assertEquals('3', (char) EPCUtil.calculateGTINChecksum(sb("12")));
        assertEquals('0', (char) EPCUtil.calculateGTINChecksum(sb("")));
        // Upper-case hex with two characters per byte, so -1 prints as FF.
        assertEquals("0AFF", EPCUtil.buildDataString(new byte[]{0x0A, -1}));
    }

    @Test
    public void schemeTablesFollowTheirComments() throws Exception {
        TDTPartitionEntry entry = new TDTPartitionEntry(40, 4, 38);
        // 40 bits give 12 digits and 4 bits give 1.
        assertEquals(12, entry.segDigits[0]);
        assertEquals(1, entry.segDigits[1]);

        EPCTagEngine grai = new EPCTagEngine(51);
        assertEquals(0, grai.getSegmentStrLen(1, 0));
        assertEquals(6, grai.getSegmentStrLen(0, 6));
        assertEquals(20, new EPCTagEngine(54).getSegmentStrLen(2, 0));
        assertEquals(17, new EPCTagEngine(58).getSegmentStrLen(2, 3));
        assertEquals(0, new EPCTagEngine(49).getSegmentStrLen(2, 0));
        // An out-of-range partition, segment index or filter index all give code 11.
        assertEquals(11, code(() -> grai.getSegmentStrLen(0, 7)));
        assertEquals(11, code(() -> grai.getSegmentEnc(3)));
        assertEquals(11, code(() -> grai.getFilterName(7)));
    }
}
