package com.evrebex.compilerprocess;

import com.evrebex.adp_plugin.server.net.MonoVmProcessStub;
import com.evrebex.adp_plugin.server.net.NetVmProcessStub;
import com.evrebex.c_plugin.compilerprocess.CppVmProcessStub;
import com.evrebex.dataobjects.Constants;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Creates the stubs of the VM processes once: .NET ("net"), Mono ("mono_vm"), and Java and C/C++ for the
 * default JDK and each version of JDKVERSION_HOST_PORTS, attached to the host and port that setting gives;
 * the others find their VM process by multicast.
 */
public class VmpStubInitializer
{
	//vmKey -> the stubs of that key
	private static Hashtable stubs = null;

	public static synchronized void initAllVmStubs() throws Exception
	{
		if(stubs != null)
			return;
		stubs = new Hashtable();
		initStub(new NetVmProcessStub(), "net");
		initStub(new MonoVmProcessStub(), "mono_vm");
		initJavaStubs(Constants.DEFAULT_JDK);
		Iterator itr = Constants.jdkVersionPortNumbers.iterator();
		while(itr.hasNext())
		{
			String[] vhp = (String[]) itr.next();
			initJavaStubs(vhp[0]);
			Iterator s = ((Vector) stubs.get(vhp[0])).iterator();
			while(s.hasNext())
				((VMProcessStub) s.next()).addService(vhp[0], vhp[1], Integer.parseInt(vhp[2]));
		}
	}

	private static void initJavaStubs(String vmKey) throws Exception
	{
		if(!stubs.containsKey(vmKey))
		{
			initStub(new JavaVmProcessStub(), vmKey);
			initStub(new CppVmProcessStub(), vmKey);
		}
	}

	private static void initStub(VMProcessStub stub, String vmKey) throws Exception
	{
		stub.init(vmKey);
		Vector v = (Vector) stubs.get(vmKey);
		if(v == null)
			stubs.put(vmKey, v = new Vector());
		v.add(stub);
	}
}
