/*
 * Shared contract of SpackMessage and SubMessage: transact yields the byte form, tranparse
 * rebuilds state from stored bytes.
 */
package com.quatedex.rbsp.piee.base.spackage;

import java.io.IOException;

public interface Message {

	public static final int IntByteLength = 4;

	public byte[] transact() throws IOException;

	public void tranparse() throws IOException ;
    
    public void add(Message c);
    public void remove ( Message c );
    public Message getChild(int i);
}
