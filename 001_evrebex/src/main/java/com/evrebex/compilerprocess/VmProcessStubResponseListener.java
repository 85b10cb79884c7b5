package com.evrebex.compilerprocess;

import com.evrebex.dataobjects.ResultObject;

/**
 * Told of each result a VM process stub receives for a request.
 */
public interface VmProcessStubResponseListener {
	public void responseReceived(Long userId, ResultObject ro, Long reqId);
}
