package com.beltatro.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The region methods read only in[inPos .. inPos+inAvail-1] and write to out. The return value
 * counts bytes written to out, not bytes consumed. The String overload of decode takes the whole
 * string rather than a region.
 */
public interface Encoder {

	/**
     * Encodes the specified region of the byte array and returns the number of bytes
     * produced.
     *
     *
     * @param in         byte array to use as input for encoding
     * @param inPos      starting position in <tt>in</tt> for encoding
     * @param inAvail    number of bytes, from <tt>inPos</tt>, to encode
     * @param out        OutputStream used to output encoded bytes
     * @return the number of bytes produced
     * @throws java.io.IOException
     */
    public int encode(byte[] in, int inPos, int inAvail, OutputStream out) throws IOException;


    /**
     * Decodes the specified region of the byte array and returns the number of bytes
     * produced.
     *
     * @param in        byte array to use as input for encoding
     * @param inPos     starting position in <tt>in</tt> for decoding
     * @param inAvail   number of bytes, from <tt>inPos</tt>, to decode
     * @param out       OutputStream used to output decoded bytes
     * @return the number of bytes produced
     * @throws java.io.IOException
     */
    public int decode(byte[] in, int inPos, int inAvail, OutputStream out) throws IOException;


    /**
     * Decodes the string and returns the number of bytes produced.
     * @param str    String to use as input for decoding
     * @param out    OutputStream used to output decoded bytes
     * @return the number of bytes produced
     * @throws java.io.IOException
     */
    public int decode(String str, OutputStream out) throws IOException;

}
