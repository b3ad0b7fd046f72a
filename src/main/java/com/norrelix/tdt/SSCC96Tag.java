package com.norrelix.tdt;

/**
 * SSCC tag view over the engine: segment 0 is the company prefix and segment 1 the serial
 * reference, whose first character is the extension digit.
 */
public class SSCC96Tag extends GENEPCTag
{

    /**
     * Create dummy SSCC tag
     * @throws Exception
     */
    public SSCC96Tag() throws Exception
    {
        super(null, 49);
    }

    /**
     * Create SSCC tag engine
     * @param engine EPC tag engine instance
     * @throws Exception
     */
    public SSCC96Tag(EPCTagEngine engine) throws Exception
    {
        super(engine, 49);
    }

    /**
     * Get Filter
     *
     * @return
     * @throws java.lang.Exception
     */
    public byte getFilter() throws Exception
    {
        return mEng.getFilter();
    }

    /**
     * Set Filter
     *
     * @param val Filter value
     * @throws java.lang.Exception
     */
    public void setFilter(byte val) throws Exception
    {
        mEng.setFilter(val);
    }

    /**
     * Get Partition
     *
     * @return
     * @throws java.lang.Exception
     */
    public byte getPartition() throws Exception
    {
        return mEng.getPartition();
    }

    /**
     * Set Partition
     *
     * @param val Partition value
     * @throws java.lang.Exception
     */
    public void setPartition(byte val) throws Exception
    {
        mEng.setPartition(val);
    }

    /**
     * Get Company Prefix string (numeric)
     *
     * @return Company Prefix string
     * @throws java.lang.Exception
     */
    public StringBuilder getCompanyPrefix() throws Exception
    {
        return mEng.getSegment(0);
    }

    /**
     * Set Company Prefix
     *
     * @param str Company Prefix numeric string
     * @throws java.lang.Exception
     */
    public void setCompanyPrefix(StringBuilder str) throws Exception
    {
        mEng.setSegment(0, str);
    }

    /**
     * Set Company Prefix
     *
     * @param val Company Prefix
     * @throws java.lang.Exception
     */
    public void setCompanyPrefixInt(long val) throws Exception
    {
        mEng.setSegmentInt(0, val);
    }

    public StringBuilder getSerialRef() throws Exception
    {
        return mEng.getSegment(1);
    }

    public void setSerialRef(StringBuilder str) throws Exception
    {
        mEng.setSegment(1, str);
    }

    public void setSerialRefInt(long val) throws Exception
    {
        mEng.setSegmentInt(1, val);
    }

    public String getExtensionDigit() throws Exception
    {
        // An empty serial reference makes charAt(0) throw StringIndexOutOfBoundsException.
        return Character.toString(getSerialRef().charAt(0)); // First digit is the extension digit.
    }

    public String getSerialRef_NoExt() throws Exception
    {
        // An empty serial reference throws here too.
        return getSerialRef().toString().substring(1);  // Everything except the first character (first extension digit)
    }

    /**
     * The current extension digit is kept and put in front of str, so a serial reference must
     * already be set before calling this.
     */
    public void setSerialRef_NoExt(StringBuilder str) throws Exception
    {
        StringBuilder completeSerRef = new StringBuilder();

        completeSerRef.append(getExtensionDigit());
        completeSerRef.append(str);

        setSerialRef(completeSerRef);
    }

    /**
     * Build Barcode (GTIN)
     *
     * @param includeSN Include string serials
     * @param includeAI Include Application codes
     * @param includeCS Include checksum
     * @return Barcode string
     * @throws java.lang.Exception
     */
    @Override
    public String buildBarcode(boolean includeSN, boolean includeAI, boolean includeCS) throws Exception
    {
        // The digits are laid out as extension digit, company prefix, then serial reference
        // without the extension digit.
        StringBuilder ret = new StringBuilder();
        StringBuilder barcode = new StringBuilder();

        // Add Extension digit
        barcode.append(getExtensionDigit());
        // Add company prefix
        barcode.append(getCompanyPrefix());
        // Add serial reference
        barcode.append(getSerialRef_NoExt());

        // The "00" application identifier goes in front of the digits and is not part of the
        // checksum input.
        if (includeAI)
        {
            ret.append("00");
        }

        ret.append(barcode);

        if (includeCS)
        {
            // The checksum is computed from the digits alone, so it is the same whether or not
            // includeAI is set.
            ret.append(EPCUtil.calculateGTINChecksum(barcode));
        }

        return ret.toString();
    }

}
