/*
 * Tests NetVmProcessStub by dispatching a compile request and a run request for a sample C# file.
 * Each test first checks the synchronous "Dispatched Successfully" acknowledgement, then blocks on
 * LOCK until the listener receives the asynchronous response, records success and wakes it.
 */
package com.evrebex.adp_plugin.server.net;

import com.evrebex.compilerprocess.VmProcessStubResponseListener;
import com.evrebex.compilerprocess.VmpStubInitializer;
import com.evrebex.dataobjects.ResultObject;

import java.util.HashMap;

import junit.framework.TestCase;

public class TestNetVmProcessStub extends TestCase{

	public TestNetVmProcessStub(String name) {
		super(name);
	}
	
	NetVmProcessStub stub = null;
	/**
	 * Shared by the test thread, which waits on it, and the listener callback, which notifies it.
	 */
	Object LOCK = new Object();
	boolean success = false;
	protected void setUp() throws Exception {
		// Stubs are initialized before getInstance so the singleton is ready to register the
		// service and the listener.
		VmpStubInitializer.initAllVmStubs();
		stub = NetVmProcessStub.getInstance();
		stub.addService("net",  "vmhost.example", 108);
		stub.addVmProcessStubResponseListener (listener);
	}

	public final void testCompileCSharpFile() {
		success = false;
		try{
			ResultObject result = 
				stub.compileCSharpFile("", "HelloObj.cs", 5185l, 5770l, new Long(1));
			assertEquals("Dispatched Successfully", result.result);
			synchronized(LOCK){
				// This wait has no timeout, so the test only returns after a response arrives.
				LOCK.wait();
			}
			
			assertEquals(success, true);
		} catch (Exception e){
			e.printStackTrace();
			fail(e.getMessage());
		}
	}

	public final void testRunCSharpFile() {
		success = false;
		try{
			ResultObject result = 
				stub.runCSharpFile("", "HelloObj.cs", "netproject5770", 5770l, new Long(2));
			assertEquals("Dispatched Successfully", result.result);
			synchronized(LOCK){
				LOCK.wait();
			}
			
			assertEquals(success, true);
		} catch (Exception e){
			e.printStackTrace();
			fail(e.getMessage());
		}
	}
	
		
	VmProcessStubResponseListener listener = new VmProcessStubResponseListener(){
		
		public void responseReceived(Long userId, ResultObject result, Long reqId) {
			System.out.println("User id **** "+userId);
			System.out.println("Result **** "+result.result);
			
			// A map result counts as success only if it has the key "Status:"; any other non-null
			// result passes, and null fails.
			if(result.result instanceof HashMap){
				HashMap map = (HashMap)result.result;
				if(map.containsKey("Status:"))success = true; else success = false;	
			}
			else if(result.result != null) success = true;
			else success = false;
			
			synchronized(LOCK){
				LOCK.notifyAll();
			}
		}
	};

}
