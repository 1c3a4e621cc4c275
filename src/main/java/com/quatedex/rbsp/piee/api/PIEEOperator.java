/*
 * Contract for sending message lists to a stored URL via write or read.
 */
package com.quatedex.rbsp.piee.api;

import java.util.List;

public interface PIEEOperator {
    public void connect(String url);
	public void disconnect();
	public List write(List msgUnits) throws Exception;
	public List read(List msgUnits) throws Exception;
}
